package com.dorreza.wordsearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.DraviZo.AdsManager;
import com.DraviZo.CookiesConsentDialog;
import com.DraviZo.DeviceUtils;
import com.google.android.gms.ads.AdView;

/**
 * The launcher. Hosts the menu surface and routes lifecycle, back, touch and activity results to
 * the MenuScreen owned by menuView, the way GameActivity hosts GameSession. It also runs the
 * start-up pieces: settings migration, window options, ads, the consent dialog and the rate
 * offer's state.
 */
public class MenuActivity extends AppCompatActivity {
	MenuActivity.MenuView menuView;

	AdView adView = null;
	/** When true and ads are shown, the main screen draws a banner button instead of its links. */
	public boolean largeAdLayout = false;

	/** The consent dialog over its layout; shown at first start and from the settings screen. */
	public static CookiesConsentDialog createConsentDialog(Activity activity) {
		return new CookiesConsentDialog(activity, R.layout.cookies_consent, R.id.consent_text,
				R.id.consent_accept, R.id.consent_reject, R.id.consent_close);
	}

	/** Opens a store page in the market app, or on the web when no market app is there. */
	static void openStorePage(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * The two Google Play badges of the stats screen (1000 and 1001): opens the Play Games app
	 * when it is installed, else its store page.
	 */
	public void onGamesButtonClick(int id) {
		if (id != 1000 && id != 1001)
			return;
		String packagename = "com.google.android.play.games";
		Intent launchIntent = DeviceUtils.isPackageInstalled(this, packagename)
				? getPackageManager().getLaunchIntentForPackage(packagename) : null;
		if (launchIntent != null)
			startActivity(launchIntent);
		else
			openStorePage(this, packagename);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		menuView.menu.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The menu moves between its own screens; only the main screen leaves the activity.
		// Leaving the app, the rate offer comes first once enough puzzles were finished; its own
		// buttons then close the activity or open the store page.
		if (menuView.menu.onBackPressed()
				&& !AppGlobal.getAppGlobal(this).rateDialog.showIfNeeded(this, R.string.rate_title, R.drawable.icon,
						R.string.rate_text, R.string.rate_yes, R.string.rate_never, R.string.rate_later))
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGlobal appGlobal = AppGlobal.getAppGlobal(this);
		AppGlobal.applyDefaultSettings(this);
		appGlobal.loadSettings(this);
		appGlobal.setupWindow(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdsManager.initializeAds(this);
		menuView = new MenuView(this);
		adView = AdsManager.showBanner(this, menuView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true);

		// Read here because no file i/o may occur while a game runs.
		appGlobal.rateDialog.loadState(this);
		createConsentDialog(this).showIfRequired();
		appGlobal.startAnalytics(this, "WordSearch.Menu");
	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();
		menuView.pauseLoop();
		menuView.menu.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		menuView.resumeLoop();
		menuView.menu.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AppGlobal.getAppGlobal(this).applyImmersiveIfEnabled(this);
	}

	class MenuView extends SurfaceView implements Runnable {
		Thread thread = null;
		volatile boolean running = false;
		SurfaceHolder holder = getHolder();

		final MenuScreen menu;

		public MenuView(MenuActivity activity) {
			super(activity);
			menu = new MenuScreen();
			menu.init(activity, activity);
		}

		/** Stops the draw loop and waits for its thread; resumeLoop must have run before. */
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

		/** A finished thread cannot be restarted, so each resume starts a new one. */
		public void resumeLoop() {
			running = true;
			thread = new Thread(this);
			thread.start();
		}

		@Override
		protected void onSizeChanged(int width, int height, int oldW, int oldH) {
			menu.onSizeChanged(width, height);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (running)
				return menu.onTouchEvent(event);
			else
				return false;
		}

		public void run() {
			while (running) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}

				Surface currentSurface = holder.getSurface();
				if (currentSurface == null || !currentSurface.isValid())
					continue;

				Canvas canvas = null;
				try {
					canvas = holder.lockCanvas(null);
					if (canvas != null)
						synchronized (holder) {
							menu.draw(canvas);
						}
				} finally {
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
