/*
 * Runs a purchase screen as a dialog-styled activity: the buy button calls billing.removeAds and
 * the close button finishes it. When AdsManager.isActivated reports activation, buy is disabled
 * and the text swapped; otherwise billing.startAds runs at creation. billing.pauseAds runs on
 * every destroy.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.DraviZo.AdsManager;

/**
 * Holds the in-app purchase screen.
 */
public class JDPInApp {
	public static class JDPInAppBuyActivity extends Activity {
		private AdManager billing = new AdManager();
		Context context;

		private View.OnClickListener buyListener = new View.OnClickListener() {
			public void onClick(View v) {
				billing.removeAds();
			}
		};

		private View.OnClickListener closeListener = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Results reach the superclass first, then billing.
			if (billing.onActivityResult(requestCode, resultCode, data)) {
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context = this;

			// requestWindowFeature has to run before setContentView, which throws otherwise.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The theme is set before setContentView so the layout inflates with it; below API 14
			// the manifest's theme stays.
			if (Build.VERSION.SDK_INT >= 14)
				setTheme(R.style.My_Theme_HoloDialog);

			setContentView(R.layout.inappbuy);
			Button butBuy = (Button) findViewById(R.id.But1Id);
			butBuy.setOnClickListener(buyListener);
			Button butClose = (Button) this.findViewById(R.id.But2Id);

			butClose.setOnClickListener(closeListener);

			// Once activated there is nothing to buy, so billing is never started.
			if (AdsManager.isActivated(this)) {
				butBuy.setEnabled(false);
				TextView text = (TextView) this.findViewById(R.id.Text1Id);
				text.setText(getString(R.string.buy_premium_text2));
			} else {
				billing.startAds(this, null, false);
			}
		}

		@Override
		public void onDestroy() {
			billing.pauseAds();

			super.onDestroy();
		}
	}
}
