package com.DraviZo;

import android.app.Activity;
import android.util.Log;

import com.DraviZo.AdsManager.InterstitialHelper;

/**
 * Posted to the main thread by showLoadedAd. It shows the helper's current ad with a
 * FullScreenListener attached.
 */
class ShowAdTask implements Runnable {
    final InterstitialHelper helper;
    final boolean finishAfterClose;
    final Activity activityToFinish;

    ShowAdTask(InterstitialHelper helper, boolean finishAfterClose, Activity activityToFinish) {
        this.helper = helper;
        this.finishAfterClose = finishAfterClose;
        this.activityToFinish = activityToFinish;
    }

    public void run() {
        try {
            // The callback is set before show so dismissal and failure reach the helper. If the ad
            // was cleared after scheduling, the exception is only logged.
            helper.interstitialAd.setFullScreenContentCallback(new FullScreenListener(this));
            helper.interstitialAd.show(helper.activity);
        } catch (Exception ex) {
            Log.d("@@@@@Inter", "error : " + ex.getLocalizedMessage());
        }
    }
}
