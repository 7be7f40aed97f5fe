/* Stand-in for Firebase Analytics (analytics service, not rebuilt): events are written to the
 * log while collection is enabled. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean enabled = true;
    private long sessionTimeout = 1800000L;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Session timeout in milliseconds. */
    public void setSessionTimeoutDuration(long timeout) {
        sessionTimeout = timeout;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled)
            Log.d("FirebaseAnalytics", name + " " + params);
    }
}
