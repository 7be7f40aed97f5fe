package com.DraviZo;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Keeps InterstitialHelper state in step with the full-screen ad lifecycle.
 */
class FullScreenListener extends FullScreenContentCallback {
    final ShowAdTask task;

    FullScreenListener(ShowAdTask task) {
        this.task = task;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // This reload is still subject to LOAD_COOLDOWN.
        task.helper.resetState();
        task.helper.loadAd();
        if (task.finishAfterClose)
            task.activityToFinish.finish();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
        // No reload here; a later preload is needed.
        task.helper.resetState();
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        task.helper.lastShownTime = System.currentTimeMillis();
        // Cleared once shown, so isReady turns false and a new load can start during display.
        task.helper.resetState();
    }
}
