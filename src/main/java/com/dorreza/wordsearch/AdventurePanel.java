/*
 * Draws the overlay panel over a game session and turns touches on it into game actions, with a
 * standard layout and an adventure layout. initPaints builds the paints, then updateLayout sizes
 * the panel from the screen metrics, rebuilds three button groups and sets ready; until then draw
 * paints nothing. On each call, draw and handleTouch read the session state and use the finish
 * group in state 11 and the pause group otherwise. Button touches go to the handler, which may
 * show an interstitial advert before running the button's action. draw, handleTouch and
 * updateLayout hold this object's lock, so a layout rebuild never overlaps a draw or a touch.
 */
package com.dorreza.wordsearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.DraviZo.AdsManager;
import com.DraviZo.ui.ButtonGroup;
import com.DraviZo.ui.PanelLayout;

public class AdventurePanel {

	/**
	 * Every value the panel shows or acts on comes from this session: its journal, board, state,
	 * settings, activity and context.
	 */
	private GameSession screen;
	private Paint bitmapPaint;
	private Paint grayscalePaint;
	private Paint panelPaint;
	private Paint whitePaint;
	private Paint borderPaint;
	private Paint shadePaint;
	private Paint titlePaint;
	private Paint titleOutlinePaint;
	private Paint buttonPaint;
	private Paint buttonOutlinePaint;
	private Paint hintPaint;
	private Paint accentPaint;
	private Paint outlinePaint;
	private Paint progressPaint;
	private Paint infoPaint;

	/**
	 * Cleared at the start of updateLayout and set at its end. draw returns early while it is
	 * false.
	 */
	private volatile boolean ready = false;
	private ButtonGroup finishButtons = new ButtonGroup();
	private ButtonGroup pauseButtons = new ButtonGroup();
	private ButtonGroup menuButtons = new ButtonGroup();

	/**
	 * panelRect is the inner area. frameRect grows it by padding on each side, and outerRect grows
	 * the frame again for the shade behind it.
	 */
	private float cornerRadius = 0f;
	private RectF panelRect = new RectF();
	private RectF frameRect = new RectF();
	private RectF outerRect = new RectF();

	/**
	 * Set in updateLayout to 1.2 times the measured title glyph height. draw steps its text rows
	 * by this amount.
	 */
	private float lineHeight = 0f;
	private float padding = 0f;
	private float buttonGap = 0f;

	/**
	 * Both strings are built in updateLayout, so draw does no string work for them.
	 */
	private String bestTimeText = "";
	private String scoreText = "";

	private boolean adventureMode = false;
	/**
	 * These bitmaps are loaded on the first adventure draw and then kept. draw loads them only
	 * while worldBackground is still null.
	 */
	private Bitmap worldBackground = null;
	private Bitmap manBitmap = null;
	private Bitmap stepsBitmap = null;
	private Bitmap towerBitmap = null;

	public AdventurePanel(GameSession screen) {
		this.screen = screen;
	}

	// Draw text over its outline
	private void drawTitleText(Canvas canvas, float x, float y, String text) {
		canvas.drawText(text, x, y, titleOutlinePaint);
		canvas.drawText(text, x, y, titlePaint);
	}

	private void drawHintText(Canvas canvas, float x, float y, String text) {
		canvas.drawText(text, x, y, hintPaint);
	}

	@SuppressWarnings("SameParameterValue")
	private void drawButtonText(Canvas canvas, float x, float y, String text) {
		// As with the title, the stroke goes down first so the filled glyphs cover its inner half.
		canvas.drawText(text, x, y, buttonOutlinePaint);
		canvas.drawText(text, x, y, buttonPaint);
	}

	private int getWorldBackgroundRes() {
		// The grid size picks one of ten backgrounds in turn. For example, 1 gives (0 % 10) = 0
		// and back0, 12 gives 11 % 10 = 1 and back1, and 10 gives back9. A size of 0 gives -1 in
		// Java, which falls to default and back0.
		int level = screen.journal.getGridSize();
		switch ((level - 1) % 10) {
			case 1:
				return R.drawable.adventure_back1;
			case 2:
				return R.drawable.adventure_back2;
			case 3:
				return R.drawable.adventure_back3;
			case 4:
				return R.drawable.adventure_back4;
			case 5:
				return R.drawable.adventure_back5;
			case 6:
				return R.drawable.adventure_back6;
			case 7:
				return R.drawable.adventure_back7;
			case 8:
				return R.drawable.adventure_back8;
			case 9:
				return R.drawable.adventure_back9;
			case 0:
			default:
				return R.drawable.adventure_back0;
		}
	}

	public synchronized void draw(Canvas canvas) {
		// Skipping the draw before updateLayout finishes keeps it from using rects and buttons
		// that are not built yet.
		if (! ready) return;

		final int state = screen.state.getState();
		final float middleX = panelRect.centerX();
		float middleY = panelRect.top + lineHeight;

		// The layers run from back to front. The shade comes first, then the white frame and its
		// border stroke, and last the panel fill, which leaves the frame showing as a band one
		// padding wide.
		canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, shadePaint);
		canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, whitePaint);
		canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, borderPaint);
		canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, panelPaint);

		if (adventureMode){ // adventure game
			// For example, with contentHeight 1600 and a panel 880 wide, journeyLine is 160. The
			// steps bar is then 836 - 320 = 516 wide and about 52 high, so man, steps and tower
			// fit in 95% of the panel width.
			if (worldBackground == null) { // initialize the adventure bitmaps
				AppGlobal appGlobal = AppGlobal.getAppGlobal(screen.activity);
				float journeyLine = appGlobal.contentHeight * 0.1f;
				float barSizeX = panelRect.width() * 0.95f -journeyLine -journeyLine;
				float barSizeY = journeyLine * 0.33f;

				// The background is scaled to exactly the panel size, so it is drawn at the
				// panel's top-left corner with no further scaling.
				worldBackground = appGlobal.getScaledBitmap(screen.context, getWorldBackgroundRes(), (int)panelRect.width(), (int)panelRect.height());
				manBitmap = appGlobal.getScaledBitmap(screen.context, R.drawable.adventure_man, (int)journeyLine, (int)journeyLine);
				stepsBitmap = appGlobal.getScaledBitmap(screen.context, R.drawable.adventure_steps, (int)barSizeX, (int)barSizeY);
				towerBitmap = appGlobal.getScaledBitmap(screen.context, R.drawable.adventure_tower, (int)journeyLine, (int)journeyLine);
			}
			if (worldBackground != null) {
				canvas.drawBitmap(worldBackground, panelRect.left, panelRect.top, null);
			}
			
			drawTitleText(canvas, middleX, middleY, screen.context.getString(R.string.adventure_world) + "   "+screen.journal.getGridSize());

			// Draw the image of a man at the side of the panel
			float xx = panelRect.left;
			// The journey row starts one and a half lines below the title baseline.
			float yy = middleY + lineHeight * 1.5f;
			if (worldBackground != null) {
				canvas.drawBitmap(manBitmap, xx, yy, bitmapPaint);
				// xx moves right past the man, so the bar, steps and tower follow in one row. The
				// steps image is drawn after the bar and over it, and both are aligned to the
				// bottom of the man.
				xx += manBitmap.getWidth();
				// Draw the completion progress bar
				drawProgressBar(canvas, new RectF(xx, yy + manBitmap.getHeight() - stepsBitmap.getHeight(), xx+stepsBitmap.getWidth(), yy + manBitmap.getHeight()), 0, 0);
				canvas.drawBitmap(stepsBitmap, xx, yy + manBitmap.getHeight() - stepsBitmap.getHeight(), bitmapPaint);
				xx += stepsBitmap.getWidth();
				canvas.drawBitmap(towerBitmap, xx, yy, bitmapPaint);
			}

			// Draw the pause text
			if (state != 11 && screen.board.hasFoundWords()) {
				// This hint is drawn only outside state 11 and only once the board has found
				// words. It sits three lines below the top of the journey row.
				drawHintText(canvas, middleX, yy + lineHeight * 3, screen.context.getString(R.string.msg_pause_tit));
			}

		} else { // standard game

			// Three title lines go one lineHeight apart, then a gap of 1.5 lines before the score,
			// and the best-time hint sits one line below the score.
			if (state == 11) {
				drawTitleText(canvas, middleX, middleY, screen.context.getString(R.string.finish_msg1));
				middleY += lineHeight;
				drawTitleText(canvas, middleX, middleY, screen.context.getString(R.string.finish_msg2));
				middleY += lineHeight;
				drawTitleText(canvas, middleX, middleY, screen.context.getString(screen.board.isPictureMode()? R.string.finish_msg3g : R.string.finish_msg3));
				middleY = middleY + lineHeight + lineHeight / 2;
				drawButtonText(canvas, middleX, middleY, scoreText);
				drawHintText(canvas, middleX, middleY + lineHeight, bestTimeText);
			} else {
				// In every other state the single title moves down one row.
				middleY += lineHeight;
				drawTitleText(canvas, middleX, middleY, screen.context.getString(R.string.msg_pause_tit));
			}
		}

		// Draw the appropriate buttons
		if (state == 11) {
			// These are the same groups handleTouch uses for the same state, so the buttons drawn
			// are the ones that answer touches.
			finishButtons.draw(canvas);
		} else {
			pauseButtons.draw(canvas);
		}

		// The menu icons are drawn in every state.
		menuButtons.draw(canvas);
	}


	public void initPaints() {
		Typeface buttonFont;
		Typeface titleFont;
		AppGlobal appGlobal = AppGlobal.getAppGlobal(screen.activity);
		// Both typefaces come from AppGlobal by index. The title outline paints share titleFont,
		// and the button and hint paints share buttonFont.
		buttonFont = appGlobal.getTypeface(screen.context, 6);
		titleFont = appGlobal.getTypeface(screen.context, 5);

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setDither(true);

		grayscalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		grayscalePaint.setDither(true);
		ColorMatrix grayscaleMatrix = new ColorMatrix();
		// A saturation of 0 makes the colour filter draw bitmaps in grayscale.
		grayscaleMatrix.setSaturation(0);
		ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(grayscaleMatrix);
		grayscalePaint.setColorFilter(grayscaleFilter);

		panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		panelPaint.setDither(true);
		panelPaint.setColor(0xffe9dfad);
		panelPaint.setStyle(Paint.Style.FILL);

		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setDither(true);
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setColor(0xffffffff);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setDither(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f);
		borderPaint.setColor(0xf0202020);

		shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadePaint.setDither(true);
		shadePaint.setStyle(Paint.Style.FILL);
		shadePaint.setColor(0x80202020);

		accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		accentPaint.setDither(true);
		accentPaint.setColor(0xff265900);
		accentPaint.setStyle(Paint.Style.FILL);

		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setDither(true);
		outlinePaint.setColor(0xa0202020);
		outlinePaint.setStyle(Paint.Style.STROKE);
		// The text sizes and stroke widths scale with R.dimen.font_size: 1.6 times for titles, 2.1
		// times for button text, 1.0 times for hints, and strokes of 0.5 times (0.1 times for
		// outlinePaint).
		outlinePaint.setStrokeWidth(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.1f);

		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setDither(true);
		titlePaint.setColor(0xfffedf00);
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTypeface(titleFont);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.6f);

		titleOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titleOutlinePaint.setDither(true);
		titleOutlinePaint.setColor(0xff936400);
		titleOutlinePaint.setStyle(Paint.Style.STROKE);
		titleOutlinePaint.setTypeface(titleFont);
		titleOutlinePaint.setTextAlign(Paint.Align.CENTER);
		titleOutlinePaint.setStrokeWidth(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.5f);
		titleOutlinePaint.setTextSize(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.6f);

		buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		buttonPaint.setDither(true);
		buttonPaint.setColor(0xfffceb7b);
		buttonPaint.setStyle(Paint.Style.FILL);
		buttonPaint.setTypeface(buttonFont);
		buttonPaint.setTextAlign(Paint.Align.CENTER);
		buttonPaint.setTextSize(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 2.1f);

		buttonOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		buttonOutlinePaint.setDither(true);
		buttonOutlinePaint.setColor(0xff936400);
		buttonOutlinePaint.setStyle(Paint.Style.STROKE);
		buttonOutlinePaint.setTypeface(buttonFont);
		buttonOutlinePaint.setTextAlign(Paint.Align.CENTER);
		buttonOutlinePaint.setStrokeWidth(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.5f);
		buttonOutlinePaint.setTextSize(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 2.1f);

		hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hintPaint.setDither(true);
		hintPaint.setColor(0xff936400);
		hintPaint.setStyle(Paint.Style.FILL);
		hintPaint.setTypeface(buttonFont);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		hintPaint.setTextSize(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.0f);

		infoPaint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
		infoPaint.setDither(true);
		infoPaint.setColor(0xff404040);
		// infoPaint uses a fixed 30 px size that does not follow font_size.
		infoPaint.setTextSize(30.0f);

		progressPaint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
		// progressPaint gets its shader, style and colour inside drawProgressBar on each use.
		// ready is left false after this method, so updateLayout must run before anything is
		// drawn.
		progressPaint.setDither(true);
		// End Paints
		ready = false;
	}

	public boolean handleTouch(MotionEvent event) {
		int state;
		synchronized (this) {
			// The state is read under the lock, the same lock draw holds, so the group chosen here
			// matches the one drawn.
			state = screen.state.getState();
			int action = event.getAction();
			// Touches are consumed only in states 11 and 3. Every other state returns false, so
			// the event passes on.
			if (state == 11 || state == 3) {
				if (action == MotionEvent.ACTION_DOWN) {
					float x = event.getX();
					float y = event.getY();
					// Only ACTION_DOWN is tested against panelRect. Move and up events outside the
					// panel still go to the button groups below.
					if (!panelRect.contains(x, y)) {
						// Treat a touch outside the panel like the close button
						if (state == 11) {
							screen.state.finish();
						} else if (state == 3) {
							screen.state.start();
						}
						return true;
					}
				}
				// The menu icons get the first chance at the event in both states.
				if (menuButtons.onTouch(event, handler, 1)) {
					return true;
				}
				if (state == 11) {
					return finishButtons.onTouch(event, handler, 1);
				} else {
					return pauseButtons.onTouch(event, handler, 1);
				}
			}
			return false;
		}
	}

	public synchronized void updateLayout() {
		// Clearing ready first makes draw skip while the groups and rects below are being rebuilt.
		ready = false;
		
		final AppGlobal appGlobal = AppGlobal.getAppGlobal(screen.activity);
		// The interstitial is created only once, while it is null and AdsManager.isActivated
		// returns false. Later calls only preload it again if it is not ready.
		if (appGlobal.interstitial == null && ! AdsManager.isActivated(screen.activity)) {
			appGlobal.interstitial = new AdsManager.InterstitialHelper(screen.activity, 82);
			if (screen.settings != null) appGlobal.interstitial.setSoundEnabled(screen.settings.soundsEnabled);
		}
		if (appGlobal.interstitial != null && !appGlobal.interstitial.isReady()) {
			appGlobal.interstitial.preload();
		}

		final String bestTime = screen.getBestTime();
		// With no best time the hint text is empty, so draw shows nothing on that line.
		if (TextUtils.isEmpty(bestTime)) {
			bestTimeText = "";
		} else {
			bestTimeText = screen.context.getString(R.string.best_time) + " : "+bestTime;
		}

		this.scoreText = screen.getGameText();
		adventureMode = screen.isAdventureGame();
		// hasNextLevel is always false in adventure mode, so only the standard game gets the third
		// "next" row.
		final boolean hasNextLevel = (adventureMode) ? false : screen.hasNextLevel();
		
		// The standard finish panel has two text rows, plus a third "next" row when a next level
		// exists.
		int buttonCount = (hasNextLevel) ? 3 : 2;
		int r; // Row counter

		if (adventureMode) { // adventure game
			// Adventure mode changes the title colours and the 2.0 times size set by initPaints.
			// initPaints must therefore run first, and lineHeight below is measured after this
			// change.
			titlePaint.setColor(0xffffffff);
			titleOutlinePaint.setColor(0x60808080);
			titlePaint.setTextSize(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 2.0f);
			titleOutlinePaint.setTextSize(screen.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 2.0f);
		}

		// The metrics are refreshed before their fields are read.
		appGlobal.initScreenMetrics(screen.activity);
		final float screenWidth = appGlobal.screenWidth;
		final float height = appGlobal.screenHeight;
		final float contentHeight = appGlobal.contentHeight;

		// For example, with a screen 1000 wide, padding is 20 and panelRect.right is 1000 - 120 =
		// 880, which is 88% of the width.
		padding = screenWidth * 0.02f;
		buttonGap = contentHeight * 0.015f;

		// Each text button row is 7% of the full screen height.
		final float buttonHeight = height * 0.07f;
		// Measure text bounds - use largest ascender and descender for a title
		Rect bounds = new Rect();
		titlePaint.getTextBounds("ÁQj", 0, 3, bounds);
		lineHeight = bounds.height() * 1.2f;

		panelRect.left = 0;
		panelRect.right = screenWidth - padding * 3 * 2;
		panelRect.top = 0;
		// For example, with lineHeight 60, buttonHeight 140, padding 20 and three buttons, the
		// height is 300 + 560 + 160 = 1020.
		panelRect.bottom = panelRect.top + lineHeight * 5 + (buttonCount + 1) * buttonHeight + padding * 8;
		cornerRadius = padding;

		PanelLayout.position(panelRect, screenWidth, contentHeight);

		// The frame and outer rects are copied after PanelLayout.position, so they follow wherever
		// panelRect ends up.
		frameRect.set(panelRect);
		frameRect.left -= padding;
		frameRect.right += padding;
		frameRect.top -= padding;
		frameRect.bottom += padding;

		outerRect.set(frameRect);
		// The outer rect grows half a padding on the right and bottom but only a quarter on the
		// left and top, so the shade shows more on those two sides.
		outerRect.left -= padding / 4;
		outerRect.right += padding / 2;
		outerRect.top -= padding / 4;
		outerRect.bottom += padding / 2;

		final Typeface buttonFont = appGlobal.getTypeface(screen.context, 2);

		// Sized for the close button plus one button per row: close, next, retry and quit when
		// there is a next level, otherwise three.
		finishButtons.init(screen.context, (hasNextLevel) ? 4 : 3, (adventureMode) ? 2 : 4);

		// In adventure mode the group gets backColor. In the standard game it gets buttonColor
		// instead.
		if (adventureMode) {
			finishButtons.backColor = 0xb02a2a2a;
		} else {
			finishButtons.buttonColor = 0xff3899b5;
		}
		int iconSize = (int) (buttonHeight * 1.0f);
		float buttonSize = iconSize;

		Bitmap iconSource = appGlobal.getScaledBitmap(screen.context, R.drawable.icoclose, iconSize, iconSize);
		// The close icon is a square of buttonSize in the frame's top-right corner.
		finishButtons.addImageButton(1, new RectF(frameRect.right - buttonSize, frameRect.top, frameRect.right, frameRect.top + buttonSize), iconSource);
		finishButtons.setFont(buttonFont, screen.layout.fontSize * 1.2f );

		if (adventureMode) {
			// ------- Next world -------
			r = 2;
			// The adventure finish panel has one action row with id 4. The handler sends id 4 to
			// replayGame in adventure mode.
			finishButtons.addTextButton(4, new RectF(panelRect.left + padding, panelRect.bottom - (buttonGap + buttonHeight) * r, panelRect.right - padding, panelRect.bottom - (buttonGap + buttonHeight) * r + buttonHeight), screen.context.getString(R.string.adventure_next));
		} else {
			if (hasNextLevel) {
				r = 3;
				// A row's top is bottom - (gap + height) * r. With gap 24 and height 140, row 3
				// spans from bottom - 492 to bottom - 352, and row 1 ends 24 above the panel
				// bottom.
				finishButtons.addTextButton(4, new RectF(panelRect.left + padding, panelRect.bottom - (buttonGap + buttonHeight) * r, panelRect.right - padding, panelRect.bottom - (buttonGap + buttonHeight) * r + buttonHeight), screen.context.getString(R.string.finish_next));
			}
			// ------- Retry or another game -------
			r = 2;
			// The same id 2 is labelled retry when a next level exists and "another" when it does
			// not.
			finishButtons.addTextButton(2, new RectF(panelRect.left + padding, panelRect.bottom - (buttonGap + buttonHeight) * r, panelRect.right - padding, panelRect.bottom - (buttonGap + buttonHeight) * r + buttonHeight), screen.context.getString((hasNextLevel) ? R.string.finish_retry : R.string.finish_another));
		}

		// ------- Quit game -------
		r = 1;
		finishButtons.addTextButton(3, new RectF(panelRect.left + padding, panelRect.bottom - (buttonGap + buttonHeight) * r, panelRect.right - padding, panelRect.bottom - (buttonGap + buttonHeight) * r + buttonHeight), screen.context.getString(R.string.finish_quit));

		// Update the state of button 2
		if (screen.state.moves > 0) {
			// Either of these two checks alone is enough to disable id 2, and neither one enables
			// it again.
			finishButtons.setState(2, ButtonGroup.STATE_DISABLED);
		}
		if (screen.board.isDayPuzzle()) {
			finishButtons.setState(2, ButtonGroup.STATE_DISABLED);
		}

		// Init the Pause & Menu buttons
		pauseButtons.init(screen.context, 3, (adventureMode) ? 2 : 4);

		// The pause group holds three buttons: close, resume (id 5) and quit (id 3).
		if (adventureMode) {
			pauseButtons.backColor = 0xb02a2a2a;
		} else {
			pauseButtons.buttonColor = 0xff3899b5;
		}

		iconSource = appGlobal.getScaledBitmap(screen.context, R.drawable.icoclose, iconSize, iconSize);
		// The pause close icon uses the finish close icon's rect, so it stays in the same place
		// between states.
		pauseButtons.addImageButton(1, new RectF(frameRect.right - buttonSize, frameRect.top, frameRect.right, frameRect.top + buttonSize), iconSource);
		pauseButtons.setFont(buttonFont, screen.layout.fontSize * 1.2f);
		// ------- Return to game -------
		r = 2;
		pauseButtons.addTextButton(5, new RectF(panelRect.left + padding, panelRect.bottom - (buttonGap + buttonHeight) * r, panelRect.right - padding, panelRect.bottom - (buttonGap + buttonHeight) * r + buttonHeight), screen.context.getString(R.string.msg_pause_but));
		// ------- Quit / Finish -------
		r = 1;
		pauseButtons.addTextButton(3, new RectF(panelRect.left + padding, panelRect.bottom - (buttonGap + buttonHeight) * r, panelRect.right - padding, panelRect.bottom - (buttonGap + buttonHeight) * r + buttonHeight), screen.context.getString(R.string.finish_quit));
		// The menu icons go one row above the highest text row: row 4 when a next level adds the
		// "next" row, otherwise row 3.
		buttonCount = (hasNextLevel) ? 4 : 3;

		// -------Init the Menu buttons -------
		menuButtons.init(screen.context, 4, (adventureMode) ? 2 : 4);

		// The menu group holds four icon buttons, ids 20 to 23.
		if (adventureMode) {
			menuButtons.backColor = 0xb02a2a2a;
		} else {
			menuButtons.buttonColor = 0xff3899b5;
		}

		// Graphics for menu buttons (icons only)
		float spreadSize = buttonSize * 1.5f;
		// With buttonCount 3, the icons' top sits at bottom - 3 * (height + gap), which is the top
		// of the third row.
		float iconTop =  panelRect.bottom - (buttonHeight + buttonGap) * buttonCount;
		// The icons are placed from right to left, starting two paddings inside the frame. Their
		// right edges step 1.5 icon sizes apart, leaving half an icon of space between them.
		float iconRight = frameRect.right - (padding * 2);

		menuButtons.addImageButton(23, new RectF(iconRight - buttonSize, iconTop, iconRight, iconTop + buttonSize), appGlobal.getScaledBitmap(screen.context, R.drawable.butsettings, iconSize, iconSize));
		iconRight -= spreadSize;
		menuButtons.addImageButton(21, new RectF(iconRight - buttonSize, iconTop, iconRight, iconTop + buttonSize), appGlobal.getScaledBitmap(screen.context, R.drawable.butshare, iconSize, iconSize));
		iconRight -= spreadSize;
		menuButtons.addImageButton(22, new RectF(iconRight - buttonSize, iconTop, iconRight, iconTop + buttonSize), appGlobal.getScaledBitmap(screen.context, R.drawable.buthelp, iconSize, iconSize));
		iconRight -= spreadSize;
		menuButtons.addImageButton(20, new RectF(iconRight - buttonSize, iconTop, iconRight, iconTop + buttonSize), appGlobal.getScaledBitmap(screen.context, R.drawable.buttheme, iconSize, iconSize));

		// ready is set only after every group is complete.
		ready = true;
	}

	/**
	 * drawProgressBar reuses this rect and resets it before each of its three rounded rectangles.
	 */
	RectF barRect = new RectF();

	/**
	 * The handler uses the Looper of the thread that constructs this panel, so the actions below
	 * run on that thread.
	 */
	final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The ids tested below are the ones the button groups were built with in updateLayout.
			// Ids 11 to 15 are the reposts of ids 1 to 5.
			if (msg.what == 1) {

				// Only ids 1..19 may show an advert; the menu icons (20..23) never do. When one is
				// shown, the same action is reposted 200 ms later as id + 10 and handled below.
				// Because lastInterstitialTime was just reset, the repost cannot trigger another advert
				// within 10 s.
				if (msg.arg1 > 0 && msg.arg1 < 20) { // Show Adverts
					final AppGlobal appGlobal = AppGlobal.getAppGlobal(screen.activity);
					// A lastInterstitialTime of 0 means no advert has been shown yet.
					boolean showNow = appGlobal.lastInterstitialTime == 0 || System.currentTimeMillis() - appGlobal.lastInterstitialTime >= 10000; // not within 10 seconds of the last advert
					// An advert is tried only when enough time has passed, AdsManager.isActivated
					// returns false and an interstitial exists. If showIfReady returns false, the
					// action runs at once below.
					if (showNow && !AdsManager.isActivated(screen.activity) && appGlobal.interstitial != null) {
						if (screen.settings != null) appGlobal.interstitial.setSoundEnabled(screen.settings.soundsEnabled);
						boolean advertWasShown = appGlobal.interstitial.showIfReady();
						if (advertWasShown) {
							appGlobal.lastInterstitialTime = System.currentTimeMillis();
							Message newMsg = new Message();
							newMsg.obj = new PointF();
							newMsg.what = 1;
							newMsg.arg1 = msg.arg1 + 10;
							// The repost has the same what and the id plus 10. This return skips
							// the action for now, and the delayed message runs it.
							handler.sendMessageDelayed(newMsg, 200);
							return true;
						}
					}
				}

				final int state = screen.state.getState();

				// resetTimer runs first. Then state 3 goes back to start, and any other state
				// calls finish.
				if (msg.arg1 == 1 || msg.arg1 == 11) { // Close the panel
					screen.panel.resetTimer();
					if (state == 3) {
						screen.state.start();
					} else {
						screen.state.finish();
					}
					return true;

				} else if (msg.arg1 == 3 || msg.arg1 == 13) { // Exit
					screen.finishActivity();
					return true;

				} else if (msg.arg1 == 2 || msg.arg1 == 12) { // Retry
					screen.tryAgain();
					return true;

				} else if (msg.arg1 == 4 || msg.arg1 == 14) { // Next game
					// In adventure mode the "next" id replays, which loads the next world. The
					// standard game goes to nextGame.
					if (adventureMode) {
						screen.replayGame();
					} else {
						screen.nextGame();
					}
					return true;

				} else if (msg.arg1 == 5 || msg.arg1 == 15) { // Stop pause, continue game
					screen.panel.resetTimer();
					screen.state.start();
					return true;

				} else if (msg.arg1 == 20) { // change theme
					// A fresh GameSettings is loaded from the activity first, so cycleTheme works
					// on the stored settings.
					GameSettings settings = new GameSettings();
					settings.loadAll(screen.activity);
					settings.cycleTheme(screen.activity);
					return true;

				} else if (msg.arg1 == 21) { // share
					screen.activity.showShareDialog();
					return true;

				} else if (msg.arg1 == 22) { // help
					AppGlobal.showHelpDialog(screen.activity);
					return true;

				} else if (msg.arg1 == 23) { // game settings
					// Opens SettingsActivity on top of the current activity.
					Intent settingsIntent = new Intent(screen.activity, SettingsActivity.class);
					screen.activity.startActivity(settingsIntent);
					return true;

				}
			}
			// Messages whose what is not 1, and ids not listed above, are not handled here.
			return false;
		}
	});

	public void drawProgressBar(Canvas canvas, RectF target, float shiftX, float shiftY) {
		// The corner radius is 1% of the panel width, with a floor of 1 px.
		float rRadius = panelRect.width() * 0.01f; if (rRadius <= 1.01) rRadius = 1.0f;
		float bHeight = target.width();
		// This local padding is 0 and hides the field, so barRect starts equal to target.
		float padding = 0;
		float height = target.height();
		float smallpadding = 3.0f;
		float bPadding = padding;
		float pPadding = bPadding + smallpadding;

		// Both values are read as percentages, where 100 fills the inner width.
		float progressValue = screen.journal.getFraction();
		float lastProgressValue = screen.journal.getNextFraction();
		// A next value at or below the current one is drawn as a full bar. For example, current 40
		// and next 30 draws next as 100.
		if (lastProgressValue <= progressValue) lastProgressValue = 100;

		barRect.set(target.left + padding, target.bottom - padding - height, target.right - padding, target.bottom - padding);
		barRect.offset(shiftX, shiftY);
		// The track is a vertical gradient fill with a 1 px dark stroke over it. The shader is
		// cleared before the stroke so the stroke colour takes effect.
		android.graphics.LinearGradient gradient = new android.graphics.LinearGradient(0, barRect.top, 0, barRect.bottom, 0xbfa0a0a0, 0xbfffffff, Shader.TileMode.CLAMP);
		progressPaint.setShader(gradient);
		progressPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(barRect, rRadius, rRadius, progressPaint);

		progressPaint.setShader(null);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(1.0f);
		progressPaint.setColor(0xbf101010);
		canvas.drawRoundRect(barRect, rRadius, rRadius, progressPaint);

		// The next-fraction bar is drawn only in state 11, and before the current bar so the
		// current bar covers its left part.
		if (lastProgressValue > 0 && screen.state.getState() == 11) { // Don't show the last progress if it's zero
			barRect.set(target.left + padding, target.bottom - padding - height, target.right - padding, target.bottom - padding);
			barRect.offset(shiftX, shiftY);
			// Both fill bars are inset 3 px on every side from the track.
			barRect.left += pPadding; barRect.top += pPadding; barRect.right -= pPadding; barRect.bottom -= pPadding;
			if (lastProgressValue < 100) { // Scale the progress bar if it's not full
				// For example, an inner width of 510 and a value of 70 gives a right edge 357 px
				// past the left. Values of 100 or more keep the full inner width.
				barRect.right = barRect.left + barRect.width() * lastProgressValue /100;
			}
			android.graphics.LinearGradient lastGradient = new android.graphics.LinearGradient(0, barRect.top, 0, barRect.bottom, 0xf0b6ff00, 0xf0b6ff00, Shader.TileMode.MIRROR);
			progressPaint.setShader(lastGradient);
			progressPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(barRect, rRadius, rRadius, progressPaint);

			progressPaint.setShader(null);
			progressPaint.setStyle(Paint.Style.STROKE);
			progressPaint.setStrokeWidth(1.0f);
			progressPaint.setColor(0xff267f00);
			canvas.drawRoundRect(barRect, rRadius, rRadius, progressPaint);

		}

		// The current bar is drawn last, on top. A value of 0 or less draws no fill, leaving just
		// the track.
		if (progressValue > 0) { // Don't show the progress if it's zero
			barRect.set(target.left + padding, target.bottom - padding - height, target.right - padding, target.bottom - padding);
			barRect.offset(shiftX, shiftY);
			barRect.left += pPadding; barRect.top += pPadding; barRect.right -= pPadding; barRect.bottom -= pPadding;
			if (progressValue < 100) { // Scale the progress bar if it's not full
				// For example, an inner width of 510 and a value of 40 ends the bar 204 px past
				// its left edge.
				barRect.right = barRect.left + barRect.width() * progressValue /100;
			}
			android.graphics.LinearGradient pGradient = new android.graphics.LinearGradient(0, barRect.top, 0, barRect.bottom, 0xf071e200, 0xf04b8b35, Shader.TileMode.MIRROR);
			progressPaint.setShader(pGradient);
			progressPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(barRect, rRadius, rRadius, progressPaint);

			progressPaint.setShader(null);
			progressPaint.setStyle(Paint.Style.STROKE);
			progressPaint.setStrokeWidth(1.0f);
			progressPaint.setColor(0xff7c874a);
			canvas.drawRoundRect(barRect, rRadius, rRadius, progressPaint);

		}
	}
}
