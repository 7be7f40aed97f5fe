/*
 * Builds a licensing checker from the Activity, its package name, the device's ANDROID_ID, a
 * caller-supplied salt and the license key, then reacts to results sent to an inner callback. The
 * callback's a method stores today's date through DeviceUtils; its c method closes the Activity
 * unless the reason is 291 or the stored date still passes the 30-step check; its b method only
 * logs. onCreate2 must run before any callback, since the callback uses checker, and onDestroy2
 * releases the checker.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.DraviZo.DeviceUtils;

public class LicenseChecker {
    private final Activity activity;
    private final String licenseKey;
    /**
     * checker and callback stay null until onCreate2 runs.
     */
    private c.a.a.b.a.c_2 checker;
    private c.a.a.b.a.d callback;

    public LicenseChecker(Activity activity, String licenseKey) {
        this.activity = activity;
        this.licenseKey = licenseKey;
    }

    // Verbose logging is disabled.
    private void log(String msg) {
    }

    /**
     * Unlike log, this always writes to Logcat.
     */
    private void logLicense(String msg) {
        Log.d("@@@@ WORDSEARCH", "LOGLicense: " + msg);
    }

    /**
     * A stored value of zero or below counts as no approval; otherwise it is moved by
     * addToDate(lastok, 30, 0, 0) and passes while the result is on or after today's int.
     */
    private boolean isCacheValid() {
        int lastok = DeviceUtils.readStoredValue(activity);
        log("Cache Load " + lastok);
        if (lastok > 0) {
            int today = DeviceUtils.getTodayDateInt();
            int lastok_30 = DeviceUtils.addToDate(lastok, 30, 0, 0);
            log("Cache lastok_30>=today "+ lastok_30 +">="+today);
            return (lastok_30 >= today);
        }
        return false;
    }

    private void saveCache() {
        log("Cache Save OK " + DeviceUtils.getTodayDateInt());
        DeviceUtils.storeTodayValue(activity);
    }

    /**
     * Registers the callback with checker.f before returning, so the callback can use checker.
     */
    public void onCreate2(byte[] SALT) {
        log("onCreate() start");
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback = new LicenseCallback();
        checker = new c.a.a.b.a.c_2(activity, new c.a.a.b.a.k(activity, new c.a.a.b.a.a_2(SALT, activity.getPackageName(), deviceId)), licenseKey);
        checker.f(callback);
        log("onCreate() end");
    }

    /**
     * checker is still null if onCreate2 never ran, so the release is skipped then.
     */
    public void onDestroy2() {
        log("onDestroy()");
        if (checker != null) {
            checker.n();
        }
    }

    private class LicenseCallback implements c.a.a.b.a.d {
        @Override
        public void a(int policyReason) {
            log("CallBack.allow  policyReason=" + policyReason);
            saveCache();
        }

        @Override
        public void c(int policyReason) {
            log("CallBack.dontAllow  policyReason=" + policyReason);
            // Reason 291 and a recent cached approval do not close the app.
            if (policyReason == 291 || isCacheValid())
                return;

            // Reached only when neither exception applies; the toast and checker.i come before
            // finish, while the Activity is still open.
            DeviceUtils.showToast(activity, "License error");
            checker.i(activity);
            activity.finish();
        }

        @Override
        public void b(int errorCode) {
            // Errors only reach the log; the Activity stays open and the stored date is unchanged.
            logLicense("CallBack.applicationError  errorCode=" + errorCode);
        }
    }
}
