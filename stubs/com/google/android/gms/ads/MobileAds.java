/* Stand-in for Google Mobile Ads' MobileAds entry point (ad service, not rebuilt): initialize
 * reports completion with no adapters. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static boolean appMuted;

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        // Unlike the real SDK, which reports a status for each ad adapter, this
                        // stub always reports an empty map.
                        return Collections.emptyMap();
                    }
                });
            }
        });
    }
}
