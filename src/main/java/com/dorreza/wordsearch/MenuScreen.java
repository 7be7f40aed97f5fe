/*
 * Runs a multi-screen game menu drawn by hand on a Canvas, with one integer screenState choosing
 * which button set getButtons returns and which branch drawMenu paints. Touches go through
 * onTouchEvent: a press records the button id and touch point, and a release on the same button
 * calls handleMenuAction. That method either switches screens through setScreen, opens a dialog
 * that writes GameSettings, or builds WordGridParameters and starts GameActivity; onActivityResult
 * later reloads state or replays a game. init must run first, and onSizeChanged must run before
 * the first draw, because only it sizes the layout, loads bitmaps and creates the paints. The
 * pressed id, touch point, screen state and two-player handshake fields are shared between the
 * drawing and touch paths, and most entry points synchronize on this object.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;

import com.DraviZo.AdsManager;
import com.DraviZo.DeviceUtils;
import com.DraviZo.PrivacyDialog;
import com.DraviZo.ThemeColors;
import com.DraviZo.ui.ButtonGroup;

import java.util.Random;

/**
 * Holds every piece of menu state in public or package fields so the layout, stats view and
 * activity classes can read it directly.
 */
public class MenuScreen {

	public MenuActivity activity;
	public Context context;
	public MenuLayout layout;
	public MenuImages bitmaps;
	public StatsView statsPanel;
	/**
	 * Challenge level data: lock state, completion percent, best and total times, and today's
	 * challenge state, reloaded whenever a challenge screen opens or a challenge game returns.
	 */
	public WordSearchStore levelStore;
	/**
	 * Loaded in init, and loaded again in onActivityResult after the settings screen or a manual
	 * game, so the theme and choices drawn here match what was saved.
	 */
	public GameSettings settings;

	// Screen state
	public int screenState = STATE_MENU_MAIN;
	/**
	 * Set from challenge level buttons 100..115, so it runs 1..16; drawMenu uses it for the level
	 * title, drawButton for lock and time checks, and onActivityResult for replaying the next
	 * game.
	 */
	public int levelIndex = 1; // currently selected challenge level

	/**
	 * Copied from AppGlobal in onSizeChanged and zero until then, so drawing before the first size
	 * change fills an empty background rectangle.
	 */
	public float screenWidth, screenHeight, contentHeight;

	// Parameters held during two-player handshake
	WordGridParameters pendingParams = null;

	// Saved manual game count
	public int manualCount = 0;

	// Colors
	private int
			colStroke = 0, colFillNorm = 0, colShadowNorm = 0,
			colFillSel = 0, colShadowSel = 0, colFillAct = 0, colShadowAct = 0,
			colText = 0, colTextShadow = 0, colTextSel = 0,
			colLink = 0, colTitle = 0, colTitleShadow = 0;
	/**
	 * Filled by initPaints from theme slots 20..26; colAbout, colStatus and colChallenge color the
	 * about link, the two-player status lines and the challenge inscriptions.
	 */
	public int colCell = 0, colAbout = 0, colDivider = 0,
			colTitleAlt = 0, colStatus = 0, colGrid = 0, colChallenge = 0;
	/**
	 * Dim variant of the theme color, read from ThemeColors in initPaints.
	 */
	private int mThemeColor = 0;

	// Paints
	private Paint paintBitmap, paintIcon, paintDivider, paintFill, paintStroke, paintText, paintShadow,
			paintTitle, paintSmall, buttonTextPaint, linkPaint, backPaint,
			labelTextPaint, statusTextPaint, overlayPaint,
			paintChallengeText, paintWinBg, paintWinGradient;

	// Title text shadow offset
	private float titleShadowOffset = 0;

	// Pressed button id
	private int pressed = 0;
	/**
	 * Last touch position of the current press; a button is drawn pushed only while this point is
	 * still inside it, so sliding the finger off makes it look released.
	 */
	PointF touch = new PointF();
	/**
	 * Reused by drawChallengeProgress, which first sets it to the outer bar and then shrinks it in
	 * place to the filled part.
	 */
	RectF rectChallenge = new RectF();
	private RectF temp = new RectF();  // reusable rect for drawButton
	/**
	 * Built once on the first main-screen frame that needs the banner button and kept afterwards;
	 * null means it has not been built yet.
	 */
	RectF bottomButtonRect = null; // banner button

	// Save/Load buttons
	private ButtonGroup saveLoadBtns;

	// Screen states
	public static final int STATE_MENU_MAIN = 1;
	public static final int STATE_MENU_GAMES = 2;
	public static final int STATE_GAME_EASY = 3;
	/**
	 * These values only need to differ from one another, since every state test compares with ==;
	 * the gaps in the numbering carry no meaning in this class.
	 */
	private static final int STATE_MENU_CONNECT = 4;
	private static final int STATE_MENU_SETTINGS = 6;
	private static final int STATE_MENU_JOIN = 5;
	private static final int STATE_MENU_CHALLENGE = 10;
	public static final int STATE_MENU_DAY = 11;
	public static final int STATE_MENU_MORE = 12;
	public static final int STATE_MENU_STATS = 7;

	// Handler for stats panel buttons and save/load dialog
	final Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// what 1 comes from the stats screen's button panel and what 2 from the save/load
			// buttons, as onTouchEvent passes those codes; arg1 is the button id, and a zero or
			// negative id is not consumed, so false is returned.
			int message = msg.what;
			if (message == 1) {
				int button = msg.arg1;
				if (button > 0) {
					activity.onGamesButtonClick(button);
					return true;
				}
			} else if (message == 2) {
				int button = msg.arg1;
				if (button > 0) {
					// arg1 1 opens the save dialog and 2 the load dialog, matching the ids given
					// to the two buttons in initSaveLoadButtons.
					showSaveLoadDialog(button);
					return true;
				}
			}
			return false;
		}
	});

	// challenge scroll
	float y = 0, pdy = 0;
	/**
	 * Scroll state of the challenge list: y is the scroll offset in pixels, pdy the previous
	 * finger y, isMoving is true from a down inside the scroll area until the up, and dy is the
	 * total distance dragged during that gesture.
	 */
	boolean isMoving = false;
	float dy = 0;

	/**
	 * Does nothing; init must be called before any other method, because every other member
	 * dereferences the objects it creates.
	 */
	public MenuScreen() { }

	/**
	 * Creates the helpers in dependency order: MenuLayout takes this screen, and font size is
	 * refreshed before anything measures text. Settings are loaded from storage before the manual
	 * game count is read. Paints and bitmaps are not created here but in onSizeChanged.
	 */
	public void init(MenuActivity a, Context c) {
		activity = a;
		context = c;
		layout = new MenuLayout(this);
		layout.refreshFontSize();
		bitmaps = new MenuImages();
		statsPanel = new StatsView(this);
		levelStore = new WordSearchStore(context);
		settings = new GameSettings();
		settings.loadAll(context);
		refreshManualCount();
	}

	/**
	 * Public drawing entry point; all the work happens in the synchronized drawMenu.
	 */
	public void draw(Canvas g) {
		drawMenu(g);
	}

	/**
	 * Lifecycle hooks with nothing to do; the two-player session is polled from drawMenu instead.
	 */
	public void onResume() { }
	public void onPause() { }

	// ============================================================
	// handleMenuAction
	// ============================================================

	private void handleMenuAction(int buttonid) {
		// Id 0 means no button was hit. Every launch inside this method uses the button id as its
		// request code, which lets onActivityResult tell a manual game (10), a new game (55), a
		// join (77), user words (203) or a challenge game (300..314) apart.
		if (buttonid == 0) return;
		// Every nonzero button press is sent to analytics with its id as a string, before any
		// action runs.
		AppGlobal.getAppGlobal(activity).trackEvent("Menu.doButton", ""+buttonid);
		Intent intent = null;
		switch (buttonid) {
			case 1: {
				// Adventure progress is restored from storage and turned into the next game's
				// parameters; a null result starts nothing.
				AdventureProgress progress = new AdventureProgress(context);
				progress.restoreState();
				WordGridParameters params = WordSearchStore.adventureParams(progress);
				if (params != null) {
					params.language = WordGridParameters.resolveLanguage(settings.language);
					params.resetCategory();
					params.isAdventure = true;
					params.isComplete = true;
					// A category whose code has been solved at least once starts with highlighting
					// on; the same rule is applied to challenge, daily and replayed games.
					if (WordSearchStats.getCategoryCorrect(context, params.code) >= 1)
						params.highlighted = true;
					intent = new Intent(context, GameActivity.class)
							.putExtra("NewGameParams", params);
				}
				break;
			}
			case 2:
				setScreen(STATE_MENU_CHALLENGE);
				break;
			case 3:
				setScreen(STATE_MENU_GAMES);
				break;
			case 4:
				// Hands off to the separate online app, or offers to install it.
				launchOnlineApp();
				break;
			case 5:
				setScreen(STATE_MENU_STATS);
				break;
			case 6:
				intent = new Intent(context, SettingsActivity.class);
				break;
			case 10: {
				// Resuming needs at least one saved manual game; with manualCount 0 the button is
				// drawn grayed and a tap here starts nothing. The game is identified only by the
				// code "manual".
				if (manualCount > 0) {
					intent = new Intent(context, GameActivity.class);
					WordGridParameters params = new WordGridParameters();
					params.highlighted = true;
					params.code = "manual";
					intent.putExtra("NewGameParams", params);
				}
				break;
			}
			case 11:
				setScreen(STATE_GAME_EASY);
				break;
			case 12:
				setScreen(STATE_MENU_MORE);
				break;
			case 13: {
				AppGlobal global = AppGlobal.getAppGlobal(activity);
				// Asks the session to connect first, then shows the join screen if already
				// connected, or else the connect screen, whose drawing switches to join once the
				// link comes up.
				global.multiplayer.connect(activity);
				if (global.multiplayer.isConnected()) {
					setScreen(STATE_MENU_JOIN);
				} else {
					setScreen(STATE_MENU_CONNECT);
				}
				break;
			}
			case 50:
			case 80:
				// Ids 50..54 and 80..84 are the same five choices for one and two players;
				// showSingleChoice maps each pair, and 201/202 for size and level, back to the
				// same GameSettings setter.
				showChoiceDialog(buttonid, R.string.menu_pla1mew_mode, settings.gameMode, R.array.game_mode_names, R.array.game_mode_codes);
				break;
			case 51:
			case 81:
				// Category only applies to game mode 1; in other modes the button is drawn grayed
				// and the tap is ignored here.
				if (settings.gameMode == 1)
					showChoiceDialog(buttonid, R.string.menu_pla1mew_category, settings.gameCategory, R.array.game_category_names, R.array.game_category_codes);
				break;
			case 52:
			case 82:
			case 201:
				showChoiceDialog(buttonid, R.string.menu_pla1mew_size, settings.gameSize, R.array.game_size_names, R.array.game_size_codes);
				break;
			case 53:
			case 83:
			case 202:
				showChoiceDialog(buttonid, R.string.menu_pla1mew_level, settings.gameLevel, R.array.game_level_names, R.array.game_level_codes);
				break;
			case 54:
			case 84:
				showChoiceDialog(buttonid, R.string.menu_pla1mew_density, settings.gameDensity, R.array.game_density_names, R.array.game_density_codes);
				break;
			case 55:
				// With exactly one saved manual game the player is asked before it is replaced;
				// newGameListener starts the game only on yes. The early return skips the launch
				// at the end of this method.
				if (manualCount == 1) {
					new AlertDialog.Builder(context)
							.setMessage(R.string.msg_existinggame)
							.setPositiveButton(R.string.yes, newGameListener)
							.setNegativeButton(R.string.no, newGameListener)
							.show();
					return;
				}
				intent = new Intent(context, GameActivity.class);
				// Parameters are built from the current settings, so the last choices made in the
				// choice dialogs take effect.
				intent.putExtra("NewGameParams", new WordGridParameters(context, settings));
				break;
			// Two-player connection buttons
			case 70:
				AppGlobal.getAppGlobal(activity).multiplayer.startHosting(activity);
				break;
			case 71:
				AppGlobal.getAppGlobal(activity).multiplayer.chooseDevice(activity);
				break;
			case 72:
				AppGlobal.getAppGlobal(activity).multiplayer.requestDiscoverable(activity);
				break;
			case 73:
				// Shows the help text stored in a raw resource in the app's privacy-style dialog.
				new PrivacyDialog(context, R.raw.helpbt, R.string.about_title, R.string.changelog_ok_button).createDialog().show();
				break;
			case 76:
				setScreen(STATE_MENU_SETTINGS);
				break;
			case 77: {
				AppGlobal global = AppGlobal.getAppGlobal(activity);
				// The host's offer has the form "OK.<versionCode>.<game data>". For example
				// "OK.57.abc" on a device whose version code is 57 gives versionEnd 5, version 57,
				// and leaves "abc" to be parsed; any other prefix or a version mismatch shows the
				// join error toast.
				String data = global.multiplayer.newGameData;
				boolean dataValid = false;
				if (!TextUtils.isEmpty(data)) {
					String prefix = data.substring(0, 3);
					if (prefix.equals("OK.")) {
						int versionEnd = data.indexOf('.', 3);
						int version = Integer.parseInt(data.substring(3, versionEnd));
						int versioncode = DeviceUtils.getVersionCode(context);
						if (version == versioncode) {
							dataValid = true;
							data = data.substring(versionEnd+1);
						}
					}
				}
				if (dataValid) {
					// The join is sent before the game starts, so the host sees joinReceived on
					// its settings screen and launches its own copy as player 1.
					global.multiplayer.sendJoin();
					pendingParams = new WordGridParameters();
					pendingParams.loadFrom(data);
					intent = new Intent(context, GameActivity.class);
					if (pendingParams != null) {
						// The joining side is player number 2; the host side uses 1 when its
						// join arrives.
						pendingParams.playerNumber = 2;
						intent.putExtra("NewGameParams", pendingParams);
					}
				} else {
					DeviceUtils.showToastFromResource(activity, R.string.bt_error_join);
				}
				break;
			}
			case 78:
				AppGlobal.getAppGlobal(activity).multiplayer.closeConnection();
				setScreen(STATE_MENU_MAIN);
				break;
			// Host side: both numbers lie in 10000..99999, because nextInt(90000) gives 0..89999.
			// The offer uses the same "OK.<version>." prefix that case 77 checks. No game starts
			// here; pendingParams is kept until the join arrives in drawMenu.
			case 85: {
				Random rand = new Random();
				pendingParams = new WordGridParameters(context, settings);
				pendingParams.seed = 10000 + rand.nextInt(90000);
				pendingParams.hints = 10000 + rand.nextInt(90000);
				AppGlobal global = AppGlobal.getAppGlobal(activity);
				global.multiplayer.sendNewGame("OK."+ DeviceUtils.getVersionCode(context) +"."+ pendingParams.toSaveString());
				break;
			}
			case 200:
				// Opens the word editor with this screen, which gives it access to settings.
				UserWordsEditor.show(this);
				break;
			case 203: {
				String userWords = settings.userWords;
				// The user's word list is checked before anything is built; an invalid list only
				// shows a toast.
				if (!WordListLoader.isValidEntry(userWords)) {
					DeviceUtils.showToastFromResource(activity, R.string.userwords_msgerr);
					break;
				}
				intent = new Intent(context, GameActivity.class);
				WordGridParameters params = new WordGridParameters(context, settings);
				// Marks a user-made game: game type 3 with category 91, the raw word list carried
				// in extraData, and the code "usermade".
				params.gameType = 3;
				params.category = 91;
				params.extraData = userWords;
				params.code = "usermade";
				intent.putExtra("NewGameParams", params);
				break;
			}
			case 9998:
				// Id 9998 opens the general help dialog.
				AppGlobal.showHelpDialog(activity);
				break;
			default:
				break;
		}
		// Challenge level buttons
		if (buttonid >= 100 && buttonid <= 115) {
			// Level buttons 100..115 give levels 1..16; for example id 103 sets levelIndex 4.
			// setScreen then reloads all levels before the level's game buttons are drawn.
			levelIndex = (buttonid - 100) + 1; // 1-based
			setScreen(STATE_MENU_DAY);
		}
		// Games of a challenge level
		if (buttonid >= 300 && buttonid <= 314) {
			// Ids 300..314 map to games 1..15 of the current levelIndex; a locked game starts
			// nothing.
			int gameIndex = buttonid - 300 + 1; // 1-based
			// For example id 305 asks for game 6 of the current level; a null preset starts
			// nothing, just like a locked game.
			if (!levelStore.isGameLocked(levelIndex, gameIndex)) {
				WordGridParameters params = WordSearchStore.presetParams(levelIndex, gameIndex);
				if (params != null) {
					params.language = WordGridParameters.resolveLanguage(settings.language);
					params.resetCategory();
					if (WordSearchStats.getCategoryCorrect(context, params.code) >= 1)
						params.highlighted = true;
					intent = new Intent(context, GameActivity.class)
							.putExtra("NewGameParams", params);
				}
			}
		} else if (buttonid == 116) {
			// Challenge of the day
			WordGridParameters params = WordSearchStore.dayParams(DeviceUtils.getTodayDateInt());
			if (params != null) {
				params.language = WordGridParameters.resolveLanguage(settings.language);
				params.resetCategory();
				if (WordSearchStats.getCategoryCorrect(context, params.code) >= 1)
					params.highlighted = true;
				intent = new Intent(context, GameActivity.class)
						.putExtra("NewGameParams", params);
			}
		}
		// Only one intent can be set per call, because each branch above assigns it at most once
		// and the switch ids never fall into the ranges checked after it.
		if (intent != null)
			activity.startActivityForResult(intent, buttonid);
	}

	/**
	 * Only the positive button starts the game; the negative button just lets the dialog close. It
	 * uses request code 55, the same as the direct new-game path, so onActivityResult treats both
	 * the same way.
	 */
	DialogInterface.OnClickListener newGameListener
			= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				Intent intent = new Intent(context, GameActivity.class);
				intent.putExtra("NewGameParams", new WordGridParameters(context, settings));
				activity.startActivityForResult(intent, 55);
			}
		}
	};

	/**
	 * If the online app's package is installed, its launcher intent is started, and any failure is
	 * shown as a toast. Otherwise a dialog offers the store page: the market: scheme is tried
	 * first, and the web store page is used when no activity handles it.
	 */
	private void launchOnlineApp() {
		String packagename = "com.dorreza.wordsearchonline";
		if (DeviceUtils.isPackageInstalled(context, packagename)) {
			try {
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
				activity.startActivity(launchIntent);
			} catch (Exception e) {
				DeviceUtils.showToast(activity, e.getLocalizedMessage());
			}
		} else {
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorreza.wordsearchonline")));
						} catch (ActivityNotFoundException anfe) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorreza.wordsearchonline")));
						}
					}
				}
			};
			new AlertDialog.Builder(activity)
					.setTitle(R.string.onlinetitle)
					.setIcon(R.drawable.icowso)
					.setMessage(R.string.onlinequestion)
					.setPositiveButton(R.string.onlineyes, ocl)
					.setNegativeButton(R.string.onlineno, ocl)
					.show();
		}
	}

	/**
	 * The names array gives the row labels and the codes array the stored values. The current
	 * value is looked up in the codes, and a value that is not found preselects the first row
	 * rather than none.
	 */
	private void showChoiceDialog(int choice_type, int title_id, int initial_selection, int array_names_id, int array_codes_id) {
		CharSequence[] arrayc = context.getResources().getTextArray(array_names_id);
		int selected = DeviceUtils.getIndexForValue(context, initial_selection, array_codes_id);
		if (selected < 0) selected = 0;
		String title = context.getResources().getString(title_id);
		showSingleChoice(title, arrayc, selected, choice_type, array_codes_id);
	}

	/**
	 * A null label array shows nothing. On API 14 and above the dialog is wrapped in the holo
	 * dialog theme. A tap converts the row index back to its code through arrayId, and dialogid
	 * picks the setter; an id with no case changes nothing, but the dialog still closes.
	 */
	private void showSingleChoice(String title, CharSequence[] arrayc, int selected, final int dialogid, final int arrayId) {
		if (arrayc == null) return;

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Context ctwl = new ContextThemeWrapper(context, R.style.My_Theme_HoloDialog);
			builder = new AlertDialog.Builder(ctwl);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setTitle(title);
		builder.setSingleChoiceItems(arrayc, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				int ch = DeviceUtils.getIntFromArray(context, item, arrayId);
				switch (dialogid) {
					case 50: case 80: settings.setGameMode(context, ch); break;
					case 51: case 81: settings.setGameCategory(context, ch); break;
					case 52: case 82: case 201: settings.setGameSize(context, ch); break;
					case 53: case 83: case 202: settings.setGameLevel(context, ch); break;
					case 54: case 84: settings.setGameDensity(context, ch); break;
				}
				dialog.dismiss();
			}});
		builder.show();
	}

	// ============================================================
	// drawMenu
	// ============================================================

	private synchronized void drawMenu(Canvas g) {
		// The whole frame is repainted: background color, background bitmap, then the current
		// screen's branch. Button draw states are 0 invisible, 1 grayed, 3 normal and 4 pressed.
		// The method is synchronized with the touch and screen-change methods, so a frame never
		// sees a half-changed screen or press.
		g.drawRect(0, 0, screenWidth, screenHeight, paintWinBg);
		g.drawBitmap(bitmaps.background, 0, 0, null);
		float margin = layout.margin;

		// Pressed id, touch point and button set are read once, at the start of the frame.
		int pressedId = getPressedButton();
		PointF touch = getTouchPoint();
		MenuLayout.MenuButton[] btns = getButtons();

		if (screenState == STATE_MENU_MAIN) {
			if (btns != null) {
				for (int i=0; i<btns.length; i++) {
					RectF thert = btns[i].bounds;
					int bst = 3;
					if ((pressedId==btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
					Bitmap icon = null;
					switch (btns[i].id) {
						case 1: { icon = bitmaps.adventureIcon; break; }
						case 2: { icon = bitmaps.challengesIcon; break; }
						case 3: { icon = bitmaps.onePlayerIcon; break; }
						case 4: { icon = bitmaps.onlineIcon; break; }
						case 5: { icon = bitmaps.statsIcon; break; }
						case 6: { icon = bitmaps.configIcon; break; }
					}
					if (icon != null) {
						// The icon is inset from the left by the same gap as from the top, so it
						// sits in a square at the button's left end; a 100 px tall button with a
						// 60 px icon gives ldx 20, and a pressed button moves it further by
						// margin/2.
						float ldx = (btns[i].bounds.height() - icon.getHeight()) / 2.0f;
						float left = btns[i].bounds.left + ldx;
						float top = btns[i].bounds.top + ldx;
						if (bst==4) {
							left += margin/2; top+= margin/2;
						}
						g.drawBitmap(icon, left, top, paintBitmap);
					}
				}
			}

			// Draw title bar at top of header panel
			float txtx = layout.headerBounds.centerX();
			// Baseline for vertical centering: ascent is negative, so with ascent -30 and descent
			// 10 the baseline lands 10 px below the header's center.
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.app_title), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			// The shadow pass is drawn second, on top of the colored pass, offset up and left by
			// titleShadowOffset.
			g.drawText(context.getResources().getString(R.string.app_title), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);

			// Either a banner button at the bottom, or the "more" / about / premium links
			if (activity.largeAdLayout && ! AdsManager.isActivated(activity)) {
				// With the large ad layout and no premium, a banner-sized button sits 50 px above
				// the screen bottom, copied from the last main button. It is drawn with id -1, so
				// drawButton gives it no label.
				if (bottomButtonRect == null) {
					float h = btns[1].bounds.top - btns[0].bounds.bottom;
					RectF rt = new RectF(btns[btns.length-1].bounds);
					bottomButtonRect = rt;
					rt.offsetTo(rt.left, screenHeight - 50 - rt.height());
				}
				drawButton(g, bottomButtonRect, -1, 0, 3);
			} else {
				// Without the banner button, the "more" link is centered in the sub-header, the
				// about text is right-aligned below it, and a bracketed premium link sits in the
				// banner area unless premium is active; onTouchEvent handles taps on the
				// sub-header and banner areas.
				float left = layout.subHeaderBounds.centerX();
				float top = layout.subHeaderBounds.centerY() - (linkPaint.descent() + linkPaint.ascent()) / 2;
				g.drawText(context.getResources().getString(R.string.menu_more), left, top, linkPaint);
				left = layout.subHeaderBounds.right;
				top = layout.subHeaderBounds.bottom + 0.5f*layout.subHeaderBounds.height();
				paintSmall.setTextAlign(Paint.Align.RIGHT);
				paintSmall.setColor(colAbout);
				g.drawText(context.getResources().getString(R.string.about_title), left, top, paintSmall);
				// Premium link in the banner area
				if (!AdsManager.isActivated(activity)) {
					paintSmall.setTextAlign(Paint.Align.LEFT);
					left = layout.bannerBounds.left;
					top = layout.bannerBounds.centerY() - (paintSmall.descent() + paintSmall.ascent()) / 2;
					g.drawText("[ "+context.getResources().getString(R.string.menu_premium)+" ]", left, top, paintSmall);
				}
			}

		} else if (screenState == STATE_MENU_GAMES) {
			if (btns != null) {
				for (int i=0; i<btns.length; i++) {
					RectF thert = btns[i].bounds;
					int bst = 3;
					// The resume button is grayed when no manual game is saved, and a grayed
					// button never gets the pressed look, because of the bst==3 test below.
					if ((btns[i].id == 10) && (manualCount == 0))
						bst = 1; // grayed
					if ((bst==3) && (pressedId==btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
				}
			}
			// Draw title bar at top of header panel
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.menu_pla1_title), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(R.string.menu_pla1_title), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);

		} else if (screenState == STATE_GAME_EASY) {
			// The save/load buttons are built on the first frame of this screen or the two-player
			// settings screen, as they are positioned under the mode buttons; onTouchEvent checks
			// for null because a touch can come before that frame.
			if (saveLoadBtns == null)
				initSaveLoadButtons();
			saveLoadBtns.draw(g);
			if (btns != null) {
				for (int i=0; i<btns.length; i++) {
					RectF thert = btns[i].bounds;
					int bst = 3;
					// Category is grayed unless game mode 1 is selected, matching
					// handleMenuAction, which ignores it then.
					if ((btns[i].id == 51) && (settings.gameMode != 1))
						bst = 1; // grayed
					if ((bst==3) && (pressedId==btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
				}
			}
			// Draw title bar at top of header panel
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.menu_pla1mew_title), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(R.string.menu_pla1mew_title), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);

		} else if (screenState == STATE_MENU_CONNECT) {
			if (btns != null) {
				AppGlobal global = AppGlobal.getAppGlobal(activity);
				// Bluetooth state is polled every frame, so the three button states follow it
				// without any callback.
				boolean bluetoothEnabled = global.multiplayer.isBluetoothEnabled();
				// Once Bluetooth is on, enabling it is grayed and choose-device and discoverable
				// become active; before that it is the reverse.
				setButtonState(btns, 70, (bluetoothEnabled)? 1 : 3);
				setButtonState(btns, 71, (bluetoothEnabled)? 3 : 1);
				setButtonState(btns, 72, (bluetoothEnabled)? 3 : 1);
				// Once the link to the other device is up, the screen switches to join and this
				// frame ends without drawing.
				if (global.multiplayer.isConnected()) {
					setScreen(STATE_MENU_JOIN);
					return;
				}
				for (int i = 0; i < btns.length; i++) {
					RectF thert = btns[i].bounds;
					// Here the stored visibility is the draw state, so the values set by
					// setButtonState take effect, including 0 for hidden.
					int bst = btns[i].visibility;
					if ((bst == 3) && (pressedId == btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
				}
			}
			// Draw title bar at top of header panel
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.menu_menupla2), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(R.string.menu_menupla2), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);

		} else if (screenState == STATE_MENU_JOIN) {
			if (btns != null) {
				AppGlobal global = AppGlobal.getAppGlobal(activity);
				// Incoming data and any new-game offer are polled every frame; once an offer is
				// present, hosting (76) is grayed and joining (77) becomes active.
				global.multiplayer.readData();
				global.multiplayer.readNewGame();
				boolean hasGame = global.multiplayer.hasNewGame();
				setButtonState(btns, 76, (hasGame)? 1 : 3);
				setButtonState(btns, 77, (hasGame)? 3 : 1);
				for (int i = 0; i < btns.length; i++) {
					RectF thert = btns[i].bounds;
					int bst = btns[i].visibility;
					if ((bst == 3) && (pressedId == btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
				}
				String connmsg = context.getString(R.string.menu_btconnectedto)+" : "+global.multiplayer.getPeerName();
				float msgx = btns[0].bounds.centerX();
				float msgy = btns[1].bounds.bottom + 0.5f * btns[1].bounds.height();
				g.drawText(connmsg, msgx, msgy, statusTextPaint);
				if (hasGame) {
					float gamey = msgy + 0.5f * btns[1].bounds.height();
					g.drawText(context.getString(R.string.menu_btconnectedgame)+" : OK", msgx, gamey, statusTextPaint);
				}
			}
			// Draw title bar at top of header panel
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.menu_menupla2), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(R.string.menu_menupla2), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);

		} else if (screenState == STATE_MENU_SETTINGS) {
			if (saveLoadBtns == null)
				initSaveLoadButtons();
			saveLoadBtns.draw(g);
			AppGlobal global = AppGlobal.getAppGlobal(activity);
			global.multiplayer.readData();
			MultiplayerSession ms = global.multiplayer;
			// The opponent's name and avatar received by the session are copied into settings
			// every frame.
			settings.opponentName = ms.opponentName;
			settings.opponentAvatar = ms.opponentAvatar;
			// While an offer is out and no join has arrived, every game choice and the start
			// button are grayed, so the offered parameters cannot change.
			boolean waiting = ms.newGameSent;
			if (btns != null) {
				setButtonState(btns, 80, (waiting)? 1 : 3);
				setButtonState(btns, 81, (waiting)? 1 : 3);
				setButtonState(btns, 82, (waiting)? 1 : 3);
				setButtonState(btns, 83, (waiting)? 1 : 3);
				setButtonState(btns, 84, (waiting)? 1 : 3);
				setButtonState(btns, 85, (waiting)? 1 : 3);
			}
			// The join is read before the check below, so it is handled in the same frame in which
			// it arrives.
			global.multiplayer.readJoin();
			// When the join arrives the host starts the game once as player 1 with request code 85,
			// which onActivityResult routes back to the join screen. The frame ends without
			// drawing the menu.
			if (global.multiplayer.joinReceived) {
				Intent intent = new Intent(context, GameActivity.class);
				if (pendingParams != null) {
					pendingParams.playerNumber = 1;
					intent.putExtra("NewGameParams", pendingParams);
					activity.startActivityForResult(intent, 85);
					global.multiplayer.joinReceived = false; // started once, not again each frame
				}
				return;
			}
			if (btns != null) {
				for (int i = 0; i < btns.length; i++) {
					RectF thert = btns[i].bounds;
					int bst = btns[i].visibility;
					if ((btns[i].id == 81) && (settings.gameMode != 1))
						bst = 1; // grayed
					if ((bst == 3) && (pressedId == btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
					if (waiting) {
						// Shows the peer's name between ellipses, half a button height below the
						// last button.
						String waitmsg = "... "+context.getString(R.string.menu_btwaiting)+" "+global.multiplayer.getPeerName()+" ...";
						g.drawText(waitmsg, btns[0].bounds.centerX(), btns[btns.length-1].bounds.bottom+0.5f * btns[btns.length-1].bounds.height(), statusTextPaint);
					}
				}
			}
			// Draw title bar at top of header panel
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.menu_menupla2), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(R.string.menu_menupla2), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);

		} else if (screenState == STATE_MENU_STATS) {
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			// The stats panel is drawn over the title bar but under the title text; the button
			// panel is drawn last, on top of everything.
			statsPanel.draw(g);

			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.stats_title), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(R.string.stats_title), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);
			layout.buttonPanel.draw(g);

		} else if (screenState == STATE_MENU_CHALLENGE) {
			if (btns != null) {
				for (int i = 0; i < btns.length; i++) {
					// The clip starts at the first button and is restored just before the last
					// one, so every button but the last is clipped to the scrolling area, and the
					// last is drawn fixed and unscrolled.
					if (i==0) {
						g.save();
						g.clipRect(layout.challengeBounds);
					}
					else if (i==(btns.length-1))
						g.restore();
					// Each scrolled button is shifted up by y. For example, fullBounds 500..600
					// with y 150 in an area 400..800 gives bounds 350..450 and touchBounds
					// 400..450, the visible part used for hit testing.
					if (i!=(btns.length-1)) {
						// visible part of the scrolled button, clamped to the scroll area
						btns[i].touchBounds.set(btns[i].fullBounds.left, Math.max(btns[i].fullBounds.top-y, layout.challengeBounds.top), btns[i].fullBounds.right, Math.max(btns[i].fullBounds.bottom-y, layout.challengeBounds.top));
						btns[i].touchBounds.set(btns[i].fullBounds.left, Math.min(btns[i].touchBounds.top, layout.challengeBounds.bottom), btns[i].fullBounds.right, Math.min(btns[i].touchBounds.bottom, layout.challengeBounds.bottom));
						btns[i].bounds.set(btns[i].fullBounds.left, btns[i].fullBounds.top-y, btns[i].fullBounds.right, btns[i].fullBounds.bottom-y);
					}

					RectF thert = btns[i].bounds;
					int bst = 3;
					if ((pressedId == btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
				}
			}
			// Dividers are inset by 80% of the first button's left edge, or 20 px without buttons.
			// The top divider appears only once the list is scrolled, and the bottom one always.
			float dm = 20; if (btns!=null) dm = 0.8f*(btns[0].bounds.left);
			if (y>0) g.drawRect(dm, layout.challengeBounds.top-2, screenWidth-dm, layout.challengeBounds.top, paintDivider);
			g.drawRect(dm, layout.challengeBounds.bottom, screenWidth-dm, layout.challengeBounds.bottom+2, paintDivider);

			// Draw title bar at top of header panel
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.menu_challenges), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(R.string.menu_challenges), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);

		} else if (screenState == STATE_MENU_DAY) {
			if (btns != null) {
				for (int i=0; i<btns.length; i++) {
					RectF thert = btns[i].bounds;
					int bst = 3;
					if ((pressedId==btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
				}
			}
			// Draw title bar at top of header panel; level titles are consecutive string resources
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			// For example, levelIndex 3 reads the resource id menu_challenges1 + 2.
			g.drawText(context.getResources().getString(levelIndex + R.string.menu_challenges1 - 1), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(levelIndex + R.string.menu_challenges1 - 1), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);

		} else if (screenState == STATE_MENU_MORE) {
			if (btns != null) {
				for (int i=0; i<btns.length; i++) {
					RectF thert = btns[i].bounds;
					int bst = 3;
					if ((pressedId==btns[i].id) && thert.contains(touch.x, touch.y))
						bst = 4;
					drawButton(g, thert, btns[i].id, btns[i].state, bst);
				}
			}
			// Draw title bar at top of header panel
			float txtx = layout.headerBounds.centerX();
			float txty = layout.headerBounds.centerY() - (paintTitle.descent()+paintTitle.ascent())/2;
			g.drawBitmap(bitmaps.titleBar, layout.headerBounds.centerX() - bitmaps.titleBar.getWidth()/2, 0, paintBitmap);
			paintTitle.setColor(colTitle);
			g.drawText(context.getResources().getString(R.string.menu_plaUnew_title), txtx, txty, paintTitle);
			paintTitle.setColor(colTitleShadow);
			g.drawText(context.getResources().getString(R.string.menu_plaUnew_title), txtx - titleShadowOffset, txty-titleShadowOffset, paintTitle);
			float left = layout.footerBounds.left;
			float top = layout.footerBounds.centerY() - (backPaint.descent() + backPaint.ascent()) / 2;
			g.drawText(context.getResources().getString(R.string.menu_back), left, top, backPaint);
		}
	}

	// ============================================================
	// drawButton
	// ============================================================

	private void drawButton(Canvas g, RectF bounds, int bid, int style, int bst) {
		// State 1 draws a flat body, state 3 a body with an outline shadow offset by a quarter
		// margin, and state 4 draws the body at the shadow's position so it looks pushed in; style
		// 4 (link) draws no body at all. Extra content is then added by id: level progress bars,
		// the daily challenge, or the times of challenge games.
		if (bst==0) return; // invisible

		float delta = layout.margin;

		// Draw lock overlay for locked challenge games
		if ((bid >= 300) && (bid <= 314) &&
				levelStore.isGameLocked(levelIndex, bid - 300 + 1)) {
			// Any locked challenge game gets the lock bitmap near its bottom, drawn before the
			// body, and is forced to the grayed state, which also selects the grayed text color
			// below.
			Bitmap im = bitmaps.lockIcon;
			g.drawBitmap(im, bounds.centerX() - im.getWidth()/2, bounds.bottom - 1.1f*im.getHeight(), paintIcon);
			bst = 1;
		}

		int c1 = colFillNorm;
		int c2 = colShadowNorm;
		// c1 becomes the outline color and c2 the fill color, each picked from the normal, grayed
		// or pressed theme pair.
		if (bst==1) {
			c1 = colFillSel;
			c2 = colShadowSel;
		} else if (bst == 4) {
			c1 = colFillAct;
			c2 = colShadowAct;
		}

		paintStroke.setColor(c1);
		paintFill.setColor(c2);

		if (style != 4) {
			if (bst==1) {
				g.drawRoundRect(bounds, delta, delta, paintFill);
				g.drawRoundRect(bounds, delta, delta, paintStroke);
			} else if (bst == 3) {
				// Normal: the shadow outline in the theme stroke color is drawn a quarter margin
				// down and right, then the body in place.
				temp.set(bounds);
				temp.offset(delta/4, delta/4);
				g.drawRoundRect(temp, delta, delta, paintShadow);
				g.drawRoundRect(bounds, delta, delta, paintFill);
				g.drawRoundRect(bounds, delta, delta, paintStroke);
			} else if (bst == 4) {
				// Pressed: no shadow; the body itself is drawn at the shadow offset.
				temp.set(bounds);
				temp.offset(delta/4, delta/4);
				g.drawRoundRect(temp, delta, delta, paintFill);
				g.drawRoundRect(temp, delta, delta, paintStroke);
			}
		}

		Paint wordingPaint = buttonTextPaint;
		// The label starts centered, then the pressed state moves it by the same quarter margin as
		// the body.
		float ty = bounds.centerY() - (wordingPaint.descent()+wordingPaint.ascent())/2;
		float tx = bounds.centerX();
		if (bst==4) {
			tx += delta/4;
			ty += delta/4;
		}

		// Draw challenge progress bars on challenge level buttons
		String inscr = "";
		if ((bid >= 100) && (bid <= 115)) {
			// Level buttons move their label up by 15% of the height to leave room for the
			// progress bar at the bottom.
			ty -= bounds.height()*0.15f;
			float dx = (bst==4)? delta/4 : 0;
			float dy = (bst==4)? delta/4 : 0;
			drawChallengeProgress(g, bid, bounds, dx, dy);
		} else if (bid == 116) {
			// Challenge of the day
			ty -= bounds.height()*0.15f;
			// With today's state 1 or 2 the icon switches between two bitmaps on even and odd epoch
			// seconds, so repeated redraws animate it; with 3 the time until midnight is added.
			int todayState = levelStore.getTodayState();
			Bitmap bm = null;
			boolean evenSecond = false;
			if (todayState == 1) {
				// Switches bitmaps on every whole epoch second; for example, 1000500 ms is second
				// 1000, which is even, so cotd1Icon is shown.
				evenSecond = ((System.currentTimeMillis()/1000L) % 2 == 0);
				bm = evenSecond? bitmaps.cotd1Icon : bitmaps.cotd2Icon;
				inscr = context.getString(R.string.menu_challenge_cotd_1);

			} else if (todayState == 2 ) {
				evenSecond = ((System.currentTimeMillis()/1000L) % 2 == 0);
				bm = evenSecond? bitmaps.cotd1Icon : bitmaps.cotd2Icon;
				inscr = context.getString(R.string.menu_challenge_cotd_2);

			} else if (todayState == 3 ) {
				bm = bitmaps.cotd3Icon;
				// In state 3 the inscription ends with the time left until midnight, as given by
				// the level store.
				inscr = context.getString(R.string.menu_challenge_cotd_3)+" "+levelStore.getTimeUntilMidnight();
			}
			float dx = (bst==4)? delta/4 : 0;
			float dy = (bst==4)? delta/4 : 0;
			g.drawBitmap(bm, (bounds.left+bm.getWidth()/3) + dx, (bounds.centerY()-bm.getHeight()/2) + dy, paintIcon);
			wordingPaint.setColor(colChallenge);
			// wordingPaint is buttonTextPaint itself, so size, color and alignment set here carry
			// into later calls; the style branch below resets size and alignment for every style
			// but 4, which sets only alignment.
			wordingPaint.setTextSize(0.75f*layout.fontSize);
			wordingPaint.setTextAlign(Paint.Align.CENTER);
			g.drawText(inscr, bounds.centerX() + bm.getWidth()/2 + dx, dy + bounds.bottom - (bounds.height()*0.1f), wordingPaint);
			tx = tx + bm.getWidth()/2;
		}
		// Drawing solved challenge games
		else if ((bid >= 300) && (bid <= 314)) {
			ty -= bounds.height()*0.15f;
			int gameIndex = bid - 300 + 1;
			float dx = (bst==4)? delta/4 : 0;
			float dy = (bst==4)? delta/4 : 0;
			// A solved game's time is shown under the label with a check mark, only when unlocked
			// and not empty.
			if (!levelStore.isGameLocked(levelIndex, gameIndex)) {
				// An empty best time means the game has not been solved, and nothing is drawn.
				inscr = levelStore.getBestTimeText(levelIndex, gameIndex);
				if (!TextUtils.isEmpty(inscr)) {
					// The check mark is prefixed before the time.
					inscr = "\u2714 "+inscr;

					wordingPaint.setColor(colChallenge);
					wordingPaint.setTextSize(1.0f*layout.fontSize);
					wordingPaint.setTextAlign(Paint.Align.CENTER);
					g.drawText(inscr, tx + dx, dy + bounds.bottom - (bounds.height()*0.15f), wordingPaint);
				}
			}
		}

		// Style 0 centers the label, style 1 starts it one button height from the left to clear a
		// square icon, style 4 underlines it, style 5 puts a caption under an icon, and any other
		// style draws small left-aligned text two margins in.
		if (style == 0) {
			// Centered (default)
			wordingPaint.setTextSize(1.2f*layout.fontSize);
			wordingPaint.setTextAlign(Paint.Align.CENTER);
		} else if (style == 1) {
			// Left of icons
			wordingPaint.setTextSize(1.2f*layout.fontSize);
			wordingPaint.setTextAlign(Paint.Align.LEFT);
			tx = bounds.left + bounds.height();
			if (bst==4) tx += delta/4;
		} else if (style == 4) {
			// Link
			wordingPaint.setUnderlineText(true);
			wordingPaint.setTextAlign(Paint.Align.CENTER);
		} else if (style == 5) {
			// Icons
			wordingPaint.setTextSize(0.75f * layout.fontSize);
			wordingPaint.setTextAlign(Paint.Align.CENTER);
			// descent + ascent is negative, so the caption baseline is lifted above the bottom by
			// roughly the text height.
			ty = bounds.bottom + (wordingPaint.descent() + wordingPaint.ascent());
		} else {
			wordingPaint.setTextSize(0.85f*layout.fontSize);
			wordingPaint.setTextAlign(Paint.Align.LEFT);
			tx = bounds.left + delta*2;
		}
		// Only positive ids have labels, so the banner button (id -1) draws an empty string.
		String label = (bid > 0)? layout.labelFor(bid) : "";

		if (style == 5) {
			Bitmap icon = layout.loadIcon(this, bid);
			float left = bounds.left + (bounds.width() - icon.getWidth()) / 2;
			// The icon is centered across the button and placed at a quarter of the spare height;
			// a 120 px tall button with a 64 px icon puts it 14 px down, leaving room for the
			// caption.
			float top = bounds.top + (bounds.height() - icon.getHeight()) / 4;
			if (bst == 4) {
				left += delta / 4;
				top += delta / 4;
			}
			g.drawBitmap(icon, left, top, paintIcon);
			wordingPaint.setColor(colText);
			g.drawText(label, tx, ty, wordingPaint);
			wordingPaint.setColor(colTextShadow);
			g.drawText(label, tx - 1, ty - 1, wordingPaint);
		} else if (bst==1) {
			wordingPaint.setColor(colTextSel);
			g.drawText(label, tx, ty, wordingPaint);
		} else {
			wordingPaint.setColor(colText);
			g.drawText(label, tx, ty, wordingPaint);
			wordingPaint.setColor(colTextShadow);
			g.drawText(label, tx - 1, ty - 1, wordingPaint);
		}
		// Underline is turned off again so the next button drawn with the shared paint is not
		// underlined.
		if (style == 4) {
			wordingPaint.setUnderlineText(false);
		}
	}

	// ============================================================
	// drawChallengeProgress
	// ============================================================

	/**
	 * Draw challenge progress bar
	 * @param g Graphics
	 * @param bid challenge level button id
	 * @param rect rectangle to fit progress bar into
	 * @param ddx x shift
	 * @param ddy y shift
	 */
	private void drawChallengeProgress(Canvas g, int bid, RectF rect, float ddx, float ddy) {
		// The bar is inset by 3.3% of the width on each side and sits 7.5% of the height above the
		// bottom, 35% of the height tall; a 300 by 100 button gives insets of 9.9 px and a bar
		// from bottom-42.5 to bottom-7.5. The corner radius is at least 1, the inner margin at
		// least 3 and the stroke at least 1.
		float dx = rect.width() * 0.033f;
		float dy = rect.height() * 0.075f;
		float arc = screenWidth * 0.01f;
		if (arc <= 1.01) arc = 1;
		float lw = rect.width();
		float lh = rect.height() * 0.35f;
		float hmarg = dy/2; // inner margin of the filled bar
		if (hmarg <= 3.01) hmarg = 3;
		float strokeWidth = layout.spacing / 2;
		if (strokeWidth <= 1.1f) strokeWidth = 1;
		int index = (bid - 100) + 1; // 1-based
		// Percent complete for level index; the total time text is fetched only for a fully
		// completed level.
		int percent = levelStore.getPercent(index);
		String timetext = (percent==100)? levelStore.getTotalTimeText(index) : "";

		rectChallenge.set(rect.left + dx, rect.bottom - dy - lh, rect.right - dx, rect.bottom - dy);
		rectChallenge.offset(ddx, ddy);
		// The empty bar is filled with a gray-to-white vertical gradient; the shader is cleared
		// afterwards so the outline is drawn in a flat color.
		LinearGradient gradient = new LinearGradient(0, rectChallenge.top, 0, rectChallenge.bottom, 0xffa0a0a0, 0xffffffff, Shader.TileMode.CLAMP);
		paintWinGradient.setShader(gradient);
		paintWinGradient.setStyle(Paint.Style.FILL);
		g.drawRoundRect(rectChallenge, arc, arc, paintWinGradient);
		paintWinGradient.setShader(null);

		paintWinGradient.setStyle(Paint.Style.STROKE);
		paintWinGradient.setStrokeWidth(strokeWidth);
		paintWinGradient.setColor(0xff101010);
		g.drawRoundRect(rectChallenge, arc, arc, paintWinGradient);

		if (percent > 0) {
			// The filled part is inset by the inner margin and, below 100%, cut to the percent; an
			// inner width of 200 px at 40% gives 80 px.
			rectChallenge.left += hmarg; rectChallenge.top += hmarg; rectChallenge.right -= hmarg; rectChallenge.bottom -= hmarg;
			if (percent !=100) rectChallenge.right = rectChallenge.left + rectChallenge.width()*percent / 100.0f;
			gradient = new LinearGradient(0, rectChallenge.top, 0, rectChallenge.bottom, 0xff71e200, 0xff4b8b35, Shader.TileMode.MIRROR);
			paintWinGradient.setShader(gradient);
			paintWinGradient.setStyle(Paint.Style.FILL);
			g.drawRoundRect(rectChallenge, arc, arc, paintWinGradient);
			paintWinGradient.setShader(null);

			paintWinGradient.setStyle(Paint.Style.STROKE);
			paintWinGradient.setStrokeWidth(strokeWidth);
			paintWinGradient.setColor(0xff7c874a);
			g.drawRoundRect(rectChallenge, arc, arc, paintWinGradient);
		}

		// Draw text
		paintChallengeText.setTextSize(percent==100? 0.85f*layout.fontSize : 0.7f*layout.fontSize);
		paintChallengeText.setTextAlign(Paint.Align.LEFT);
		paintChallengeText.setColor(0xff404040);
		paintChallengeText.setFakeBoldText(percent==100);
		float txty = rectChallenge.centerY() - (paintChallengeText.descent()+paintChallengeText.ascent())/2;
		float txtx = rectChallenge.left + hmarg * 2;
		String txt = (percent==0)? context.getString(R.string.challenge_unstarted) : (percent==100)? context.getString(R.string.challenge_allcompleted)+" : "+timetext : context.getString(R.string.challenge_completed)+" : "+percent+" %";
		g.drawText(txt, txtx, txty, paintChallengeText);
	}

	// ============================================================
	// Sync wrappers
	// ============================================================

	private synchronized int getPressedButton() {
		// The pressed id and touch point are written by touch handling and read by drawMenu; these
		// accessors synchronize on this object so both sides see consistent values.
		return pressed;
	}

	private synchronized void setPressedButton(int id) {
		pressed = id;
	}

	private synchronized PointF getTouchPoint() {
		// Returns the shared PointF itself, which setTouchPoint updates in place.
		return touch;
	}

	private synchronized void setTouchPoint(float x, float y) {
		touch.x = x; touch.y = y;
	}

	// ============================================================
	// Save/Load
	// ============================================================

	private void initSaveLoadButtons() {
		// Builds two text buttons for saving and loading the settings, which report ids 1 and 2 as
		// arg1 of message 2. Both sit under the last mode button, each 0.6 of its height tall with
		// a gap of half that. With the last button at 50..450 x 840..900: margin 60, dm2 30, save
		// 50..235 x 930..990, load 265..450.
		AppGlobal global = AppGlobal.getAppGlobal(activity);
		saveLoadBtns = new ButtonGroup();
		// Built with the current theme; initPaints later calls setTheme on the same group when the
		// theme changes.
		saveLoadBtns.init(activity, 2, settings.theme);
		saveLoadBtns.setFont(global.getTypeface(activity, 2), 0.75f*layout.fontSize);

		MenuLayout.MenuButton[] modeBtns = layout.modeButtons;
		RectF lastRect = modeBtns[modeBtns.length-1].bounds;
		float margin = 0.6f*lastRect.height();
		float dm2 = margin / 2;
		RectF rsave = new RectF(lastRect.left, lastRect.bottom + dm2, lastRect.centerX()-dm2/2, lastRect.bottom + dm2 + margin);
		RectF rload = new RectF(rsave.right + dm2, rsave.top, lastRect.right, rsave.bottom);
		saveLoadBtns.addTextButton(1, rsave, activity.getString(R.string.save_load_but_save)+" \u25BC");
		saveLoadBtns.addTextButton(2, rload, activity.getString(R.string.save_load_but_load)+" \u25BC");
	}

	/**
	 * Slots are reloaded from storage every time the dialog opens, and no row is preselected. Mode
	 * 1 writes the current settings into the tapped slot, and any other mode loads the slot into
	 * settings; Cancel does nothing.
	 */
	private void showSaveLoadDialog(final int mode) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Context ctwl = new ContextThemeWrapper(context, R.style.My_Theme_HoloDialog);
			builder = new AlertDialog.Builder(ctwl);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		final SaveSlots slots = new SaveSlots(activity);
		slots.loadSlots();
		builder.setTitle(activity.getString(mode==1? R.string.save_load_title_save : R.string.save_load_title_load));
		builder.setNegativeButton(R.string.layout_usernewedit_butcancel, null);
		builder.setSingleChoiceItems(slots.getSlotDescriptions(), -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (mode==1) {
					slots.saveSlot(settings, item);
				} else {
					slots.loadSlot(settings, item);
				}
				dialog.dismiss();
			}});
		builder.show();
	}

	// ============================================================
	// Screen transitions
	// ============================================================

	public void setButtonState(MenuLayout.MenuButton[] btns, int mb, int st) {
		// Changes only the first button with a matching id; a null array, or an id that is not
		// present, leaves everything unchanged.
		if (btns == null) return;
		for (int i=0; i<btns.length; i++) {
			if (btns[i].id == mb) {
				btns[i].visibility = st;
				break;
			}
		}
	}

	/**
	 * Maps the screen state to its layout button array; the stats screen and any unknown state get
	 * null, which the drawing code guards against.
	 */
	public synchronized MenuLayout.MenuButton[] getButtons() {
		switch (screenState) {
			case STATE_MENU_MAIN: return layout.mainButtons;
			case STATE_MENU_GAMES: return layout.playButtons;
			case STATE_GAME_EASY: return layout.modeButtons;
			case STATE_MENU_CONNECT: return layout.toolButtons;
			case STATE_MENU_JOIN: return layout.joinButtons;
			case STATE_MENU_SETTINGS: return layout.settingsButtons;
			case STATE_MENU_CHALLENGE: return layout.challengeButtons;
			case STATE_MENU_DAY: return layout.levelButtons;
			case STATE_MENU_MORE: return layout.newGameButtons;
		}
		return null;
	}

	public void initPaints() {
		// Theme slots 1..13 are the button and title colors, 20..26 the public extra colors, and
		// 30 the window background. Every paint is recreated, so this must run after layout
		// sizing, because stroke widths and text sizes come from layout.spacing and
		// layout.fontSize.
		colStroke = ThemeColors.getColor(settings.theme, 1);
		colFillNorm = ThemeColors.getColor(settings.theme, 2);
		colShadowNorm = ThemeColors.getColor(settings.theme, 3);
		colFillSel = ThemeColors.getColor(settings.theme, 4);
		colShadowSel = ThemeColors.getColor(settings.theme, 5);
		colFillAct = ThemeColors.getColor(settings.theme, 6);
		colShadowAct = ThemeColors.getColor(settings.theme, 7);
		colText = ThemeColors.getColor(settings.theme, 8);
		colTextShadow = ThemeColors.getColor(settings.theme, 9);
		colTextSel = ThemeColors.getColor(settings.theme, 10);
		colLink = ThemeColors.getColor(settings.theme, 11);
		colTitle = ThemeColors.getColor(settings.theme, 12);
		colTitleShadow = ThemeColors.getColor(settings.theme, 13);
		colCell = ThemeColors.getColor(settings.theme, 20);
		colAbout = ThemeColors.getColor(settings.theme, 21);
		colDivider = ThemeColors.getColor(settings.theme, 22);
		colTitleAlt = ThemeColors.getColor(settings.theme, 23);
		colStatus = ThemeColors.getColor(settings.theme, 24);
		colGrid = ThemeColors.getColor(settings.theme, 25);
		colChallenge = ThemeColors.getColor(settings.theme, 26);
		mThemeColor = ThemeColors.getDimColor(settings.theme);
		paintWinBg = new Paint();
		paintWinBg.setColor(ThemeColors.getColor(settings.theme, 30));
		paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);
		paintBitmap.setDither(true);
		// Bitmaps drawn with this paint, such as the title bar and main icons, are drawn at alpha
		// 160 of 255.
		paintBitmap.setAlpha(160);
		paintIcon = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintIcon.setDither(true);
		paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintDivider.setDither(true);
		paintDivider.setColor(0xaa505050);
		paintDivider.setStyle(Paint.Style.FILL_AND_STROKE);
		paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintFill.setDither(true);
		paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintStroke.setDither(true);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(layout.spacing);
		paintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintShadow.setDither(true);
		paintShadow.setStyle(Paint.Style.STROKE);
		paintShadow.setColor(colStroke);
		paintShadow.setStrokeWidth(layout.spacing);
		AppGlobal global = AppGlobal.getAppGlobal(activity);
		Typeface tffeature = global.getTypeface(context, 2);
		Typeface tftitle = global.getTypeface(context, 1);
		buttonTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		buttonTextPaint.setDither(true);
		buttonTextPaint.setTextSize(1.2f*layout.fontSize);
		buttonTextPaint.setTextAlign(Paint.Align.CENTER);
		buttonTextPaint.setTypeface(tffeature);
		labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelTextPaint.setDither(true);
		labelTextPaint.setTextSize(1.2f*layout.fontSize);
		labelTextPaint.setTextAlign(Paint.Align.CENTER);
		linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linkPaint.setDither(true);
		linkPaint.setColor(colLink);
		linkPaint.setTextSize(0.7f*layout.fontSize);
		linkPaint.setTextAlign(Paint.Align.CENTER);
		linkPaint.setTypeface(tffeature);
		linkPaint.setUnderlineText(true);
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setDither(true);
		backPaint.setColor(colLink);
		backPaint.setTextSize(1.0f*layout.fontSize);
		backPaint.setTextAlign(Paint.Align.LEFT);
		backPaint.setTypeface(tffeature);
		backPaint.setUnderlineText(true);
		paintChallengeText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintChallengeText.setDither(true);
		paintChallengeText.setColor(colLink);
		paintChallengeText.setTextSize(1.0f*layout.fontSize);
		paintChallengeText.setTextAlign(Paint.Align.CENTER);
		paintChallengeText.setTypeface(tffeature);
		paintTitle = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintTitle.setDither(true);
		paintTitle.setTextSize(2.9f*layout.fontSize);
		paintTitle.setTextAlign(Paint.Align.CENTER);
		paintTitle.setTypeface(tftitle);
		paintTitle.setStyle(Paint.Style.FILL);

		paintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintSmall.setDither(true);
		paintSmall.setTextSize(0.7f*layout.fontSize);
		paintSmall.setTextAlign(Paint.Align.RIGHT);
		paintSmall.setTypeface(tffeature);
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setDither(true);
		paintText.setTextSize(1.0f*layout.fontSize);
		overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlayPaint.setDither(true);
		overlayPaint.setColor(0x50808080);
		statusTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		statusTextPaint.setDither(true);
		statusTextPaint.setColor(colStatus);
		statusTextPaint.setTextSize(1.0f*layout.fontSize);
		statusTextPaint.setTypeface(tffeature);
		statusTextPaint.setTextAlign(Paint.Align.CENTER);
		paintWinGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintWinGradient.setDither(true);
		// An existing save/load group is re-themed in place rather than rebuilt, so its positions
		// stay the same.
		if (saveLoadBtns != null)
			saveLoadBtns.setTheme(settings.theme);
	}

	// ============================================================
	// onActivityResult
	// ============================================================

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// While the connect screen is shown, every result goes to the connection object and
		// nothing below runs.
		if (screenState == STATE_MENU_CONNECT) {
			AppGlobal global = AppGlobal.getAppGlobal(activity);
			global.multiplayer.connection.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// A game may have saved or ended the manual game, and the settings screen may have changed
		// the theme or the player's name.
		if (requestCode == 6 || requestCode == 10 || requestCode == 55) {
			// Order matters: the settings carry the theme, the manual count gates buttons, and the
			// bitmaps and paints are rebuilt from the reloaded theme.
			settings.loadAll(context);
			refreshManualCount();
			bitmaps.load(layout, (int) screenWidth, (int) screenHeight);
			initPaints();
		}
		// Manual and new games return to the main menu; the host's game (85) and the joiner's game
		// (77) return to the join screen, whose setScreen resets the session and sends name and
		// avatar again.
		if (requestCode == 10 || requestCode == 55)
			setScreen(STATE_MENU_MAIN);
		if (requestCode == 85 || requestCode == 77)
			setScreen(STATE_MENU_JOIN);
		// Finishing a challenge game can unlock the next one, so the levels are reloaded before
		// the buttons are drawn again.
		if ((requestCode >= 300) && (requestCode <= 314)) // refresh locked games
			levelStore.loadAllLevels();

		// Replays run only for RESULT_OK; cancelled games stop after the screen updates above.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (data != null) {
			boolean replay = data.getBooleanExtra("replay", false);
			// A positive "nextgame" starts that preset of the current level; otherwise the
			// returned "gameparams" are reused with the current language. The same request code is
			// used, so this handling repeats when the next game ends; for example, game 305
			// returning nextgame 7 starts preset 7 under code 305.
			if (replay) {
				int game = data.getIntExtra("nextgame", 0);
				WordGridParameters params;
				if (game > 0) {
					params = WordSearchStore.presetParams(levelIndex, game);
					if (params != null) {
						params.language = WordGridParameters.resolveLanguage(settings.language);
						params.resetCategory();
						if (WordSearchStats.getCategoryCorrect(context, params.code) >= 1)
							params.highlighted = true;
					}
				} else {
					params = data.getParcelableExtra("gameparams");
					params.language = WordGridParameters.resolveLanguage(settings.language);
				}
				if (params != null) {
					Intent intent = new Intent(context, GameActivity.class);
					intent.putExtra("NewGameParams", params);
					activity.startActivityForResult(intent, requestCode);
				}
			}
		}
	}

	/**
	 * Returns true only when already on the main menu, meaning nothing was done here. The
	 * two-player settings screen cancels the offered game before going back to join; the mode
	 * screen goes to the main menu when there is no manual game, and to the games screen
	 * otherwise.
	 */
	public boolean onBackPressed() {
		if (screenState == STATE_GAME_EASY) {
			int screen = (manualCount <= 0)? STATE_MENU_MAIN : STATE_MENU_GAMES;
			setScreen(screen);
			return false;
		}
		if (screenState == STATE_MENU_MORE) {
			setScreen(STATE_MENU_GAMES);
			return false;
		}
		if (screenState == STATE_MENU_SETTINGS) {
			AppGlobal global = AppGlobal.getAppGlobal(activity);
			global.multiplayer.cancelGame();
			setScreen(STATE_MENU_JOIN);
			return false;
		}
		if (screenState == STATE_MENU_DAY) {
			setScreen(STATE_MENU_CHALLENGE);
			return false;
		}
		if (screenState == STATE_MENU_JOIN || screenState == STATE_MENU_CONNECT) {
			setScreen(STATE_MENU_GAMES);
			return false;
		}
		if (screenState != STATE_MENU_MAIN) {
			setScreen(STATE_MENU_MAIN);
			return false;
		}
		return true;
	}

	// ============================================================
	// onSizeChanged
	// ============================================================

	public synchronized void onSizeChanged(int w, int h) {
		// AppGlobal is updated first and its sizes are copied, then layout, bitmaps and paints are
		// rebuilt in that order, each depending on the previous. The title shadow offset is
		// width/180 with a floor of 2: 720 px gives 4, and 300 px gives 1.67, which becomes 2.
		AppGlobal global = AppGlobal.getAppGlobal(activity);
		global.updateScreenSize(activity, w, h);
		screenWidth = global.screenWidth;
		screenHeight = global.screenHeight;
		contentHeight = global.contentHeight;
		titleShadowOffset = w / 180.0f;
		if (titleShadowOffset <=2) titleShadowOffset = 2;
		layout.layout(w, h);
		bitmaps.load(layout, w, h);
		initPaints();
	}

	// ============================================================
	// onTouchEvent
	// ============================================================

	public synchronized boolean onTouchEvent(MotionEvent event) {
		// On the stats screen the panel gets the event first, then the button panel, which reports
		// presses as message 1.
		if (screenState == STATE_MENU_STATS) {
			if (statsPanel.handleTouch(event)) return true;
			if (layout.buttonPanel.onTouch(event, messageHandler, 1)) return true;
		}
		if (screenState == STATE_GAME_EASY || screenState == STATE_MENU_SETTINGS) {
			// The save/load buttons report presses as message 2 and get the event before the menu
			// buttons.
			if (saveLoadBtns != null && saveLoadBtns.onTouch(event, messageHandler, 2))
				return true;
		}

		if (screenState == STATE_MENU_CHALLENGE) {
			// A scroll gesture starts only when the down is inside the challenge area; dy restarts
			// at 0 for each gesture.
			if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getY() >= layout.challengeBounds.top) && (event.getY() <= layout.challengeBounds.bottom)) {
				pdy = event.getY();
				isMoving = true;
				dy = 0;
			}
			else if ((event.getAction() == MotionEvent.ACTION_MOVE) && isMoving) {
				dy += Math.abs(pdy - event.getY());
				// Dragging up increases y, and y is clamped to 0..(content height - visible
				// height); 1500 px of content in a 1000 px area allows at most 500.
				y += (pdy - event.getY())*1.0f;
				if (y < 0) y = 0;
				else if (y > (layout.challengeHeight - layout.challengeBounds.height())) y = layout.challengeHeight - layout.challengeBounds.height();
				pdy = event.getY();
				// Once the finger has travelled more than one margin, any pending press is
				// cancelled, so a scroll never triggers a button on release.
				if (dy > layout.margin && getPressedButton() > 0) setPressedButton(0);
			}
			else if ((event.getAction() == MotionEvent.ACTION_UP) && isMoving) {
				isMoving = false;
				if (dy > layout.margin && getPressedButton() > 0) setPressedButton(0);
				dy = 0;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			// These x and y are locals; the field y holding the scroll offset is not changed here.
			float y = event.getY();
			int bt = layout.hitTest(getButtons(), x, y);
			// A new press is recorded only when none is pending, so a second finger cannot replace
			// the first press.
			if ((getPressedButton() == 0) && (bt > 0)) {
				setPressedButton(bt);
				setTouchPoint(x, y);
				return true;
			} else if (bt==0) {
				if ((screenState == STATE_MENU_MAIN) && layout.subHeaderBounds.contains(x, y)) {
					AppGlobal.showHelpDialog(activity);
					return true;
				}
				if (screenState == STATE_MENU_MAIN && ! AdsManager.isActivated(activity) && layout.bannerBounds.contains(x, y)) {
					Intent intent = new Intent(context, JDPInApp.JDPInAppBuyActivity.class);
					activity.startActivity(intent);
					return true;
				}
				if ((screenState != STATE_MENU_MAIN) && layout.footerBounds.contains(x, y)) {
					onBackPressed();
					return true;
				}
			}
		}
		else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (getPressedButton() != 0)) {
			// While a press is pending, the touch point follows the finger so drawMenu can show
			// the button released when the finger leaves it.
			setTouchPoint(event.getX(), event.getY());
			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			int bt0 = getPressedButton();
			if (bt0 != 0) {
				int bt = layout.hitTest(getButtons(), x, y);
				// The action runs only when the release lands on the same button as the press; the
				// press is cleared in every case.
				if (bt==bt0) handleMenuAction(bt0);
			}
			setPressedButton(0);
			return true;
		}
		// Other events are consumed only while a challenge scroll is in progress.
		return (screenState == STATE_MENU_CHALLENGE && isMoving);
	}

	// ============================================================
	// setScreen
	// ============================================================

	public synchronized void setScreen(int state) {
		// Entering main resets the two-player session. Entering join also resets it, then sends
		// this player's name and avatar as "NAME:" and "AVATAR:" lines. Stats and challenge
		// screens reload their data before the next frame draws them.
		screenState = state;
		if (state==STATE_MENU_MAIN) {
			AppGlobal.getAppGlobal(activity).multiplayer.reset();
		} else if (state == STATE_MENU_JOIN) {
			AppGlobal global = AppGlobal.getAppGlobal(activity);
			global.multiplayer.reset();
			global.multiplayer.sendData("NAME:"+settings.playerName);
			global.multiplayer.sendData("AVATAR:"+settings.avatarId);
		} else if (state == STATE_MENU_STATS) {
			statsPanel.reload();
		} else if (state == STATE_MENU_CHALLENGE || state == STATE_MENU_DAY) {
			levelStore.loadAllLevels();
		}
	}

	public void refreshManualCount() {
		// Counts correct results recorded under the "manual" category; this count grays the resume
		// button and decides whether a new game asks for confirmation.
		manualCount = WordSearchStats.getCategoryCorrect(context, "manual");
	}

}
