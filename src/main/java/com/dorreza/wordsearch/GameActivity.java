/*
 * Hosts a word search game session on a surface view that a background thread redraws, and passes
 * lifecycle events, the back key, activity results, touches and preference changes on to that
 * session. onCreate turns the launch extras into grid parameters and builds the view, which
 * creates and starts the session. It then locks portrait orientation, attaches a bottom banner and
 * listens to the "gamesets" preferences. onResume starts a new drawing thread and onPause stops
 * and joins it, so the two calls must alternate. The game is saved in onPause when finishing and
 * again in onDestroy.
 */
package com.dorreza.wordsearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.DraviZo.AdsManager;
import com.DraviZo.InternetClient;
import com.google.android.gms.ads.AdView;

public class GameActivity extends AppCompatActivity implements
        OnSharedPreferenceChangeListener {
	GameActivity.GameView gameView;

	AdView adView = null;
	int	playerNumber = 0;

	/**
	 * Only the positive button restarts the game through tryAgain; any other button leaves it
	 * untouched.
	 */
	DialogInterface.OnClickListener confirmListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						gameView.game.tryAgain();
					}
				}
			};

	/**
	 * The positive answer builds the session's image; a negative answer does nothing.
	 */
	DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				gameView.game.buildAboutImage();
			}
		}
	};

	public void newGame() {
		gameView.game.scheduleRefresh(0);
	}

	public void showShareDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.msg_sharegame)
				.setPositiveButton(R.string.yes, shareListener)
				.setNegativeButton(R.string.no, shareListener)
				.setIcon(R.drawable.menushare2)
				.setTitle(R.string.menu_sharegame)
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is forwarded to the session whatever its request code, after the superclass
		// has seen it.
		gameView.game.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The session decides: the activity only goes back when the session returns true.
		if (gameView.game.onBackPressed())
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WordGridParameters params = null;

		int twoPlayers = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 when the key is absent, which keeps the one-player path below.
			twoPlayers = extras.getInt("twoplayers");
			boolean usegoogle = extras.getBoolean("online", false);
			if (usegoogle) {
				InternetClient.UserInfo uInfo = extras.getParcelable("userinfo");
			}
		}

		// Without extras, params stays null and playerNumber stays 0. With extras but no
		// "NewGameParams" parcel, random parameters are used.
		if (extras != null) {
			params = extras.getParcelable("NewGameParams");
			if (params == null)
				params = WordSearchStore.randomParams();

			playerNumber = params.playerNumber;
		}

		// The view must exist before the banner is attached to it and before the preference
		// listener can reach gameView.game.
		gameView = new GameView(this, params);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AppGlobal appGlobal = AppGlobal.getAppGlobal(this);
		appGlobal.setupWindow(this);

		adView = AdsManager.showBanner(this, gameView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true);

		SharedPreferences settings = getSharedPreferences("gamesets", MODE_PRIVATE);
		// From here until onDestroy unregisters it, preference changes reach
		// onSharedPreferenceChanged.
		settings.registerOnSharedPreferenceChangeListener(this);
		// Two-player setup runs only for a positive "twoplayers" extra.
		if (twoPlayers > 0) {
			appGlobal.multiplayer.initTwoPlayers(this);
		}

		appGlobal.startAnalytics(this, "WordSearch.Game");
	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		// The game is saved before the listener is removed and before the session is paused.
		gameView.game.saveGame();
		getSharedPreferences("gamesets", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		gameView.game.onPause();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();
		// The drawing thread has ended once this returns, so onDraw cannot run while the session
		// schedules its update.
		gameView.pauseLoop();
		gameView.game.scheduleUpdate();
		// A finishing game is saved before its caller gets the result and counts the saved games.
		if (isFinishing())
			gameView.game.saveGame();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.resumeLoop();
		gameView.game.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		gameView.game.onPreferenceChanged(prefs, key);
		// A theme change rebuilds the session's paints and unlocks the "themes" achievement; a
		// font type or size change unlocks "cnffonts".
		if (key.equals("theme")) {
			gameView.game.initPaint();
			AchievementHelper.unlockAchievement(gameView.context, "themes");
		}
		if (key.equals("fonttype") || key.equals("fontsize")) {
			AchievementHelper.unlockAchievement(gameView.context, "cnffonts");
		}
	}

	@Override
	protected void onStart() {

			super.onStart();

            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);


	}

	@Override
	protected void onStop() {

			super.onStop();

            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AppGlobal.getAppGlobal(this).applyImmersiveIfEnabled(this);
	}

	/**
	 * The running flag is volatile because the UI thread writes it and the drawing thread reads
	 * it.
	 */
	class GameView extends SurfaceView implements Runnable {
		Thread thread = null;
		volatile boolean running = false;
		SurfaceHolder holder = getHolder();
		GameActivity activity;
		Context context;

		private GameSession game;

		public GameView(GameActivity activity, WordGridParameters params) {
			super(activity);
			this.activity = activity;
			context = activity;
			game = new GameSession();
			game.start(activity, params);
			if (game.settings.keepScreenOn)
				this.setKeepScreenOn(true);
		}

		/**
		 * Clears the flag, then keeps joining after each interruption until the thread has ended;
		 * it relies on resumeLoop having created the thread.
		 */
		public void pauseLoop() {
			running = false;
			boolean retry = true;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void resumeLoop() {
			running = true;
			// A new Thread is made on each resume because a finished thread cannot be started
			// again.
			thread = new Thread(this);
			thread.start();
		}

		@Override
		protected void onSizeChanged(int width, int height, int oldW, int oldH) {
			game.onSizeChanged(width, height);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// While the loop is paused, touches are refused by returning false.
			if (running)
			return game.onTouch(event);
			else
				return false;
		}

		/**
		 * Each pass sleeps about 1 ms and skips drawing while the surface is invalid. Otherwise it
		 * locks the canvas and draws the session while holding the holder's monitor.
		 */
		public void run() {
			while (running) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}

				if (holder.getSurface().isValid() == false)
					continue;

				Canvas canvas = null;
				try {
					canvas = holder.lockCanvas(null);
					if (canvas != null && game != null)
						synchronized (holder) {
							game.onDraw(canvas);
						}
				} finally {
					// The finally block posts the canvas even if onDraw throws, but only if the
					// surface is still valid after drawing.
					if (canvas != null) {
						Surface surface = holder.getSurface();
						if ((surface != null) && (surface.isValid())) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
	}

}
