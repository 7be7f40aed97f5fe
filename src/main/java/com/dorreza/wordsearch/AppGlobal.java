/*
 * Holds process-wide state that the app's activities share: bitmap loaders and their caches, fonts
 * loaded on demand, the word-list store, screen measurements, window display settings and a
 * Firebase Analytics handle. onCreate builds the loaders, caches, multiplayer session and
 * word-list store, but kills the process first if resources are unavailable. Activities reach the
 * instance through getAppGlobal or getAppGlobalFromContext. loadSettings must run before
 * setupWindow for the stored immersive and status-bar choices to apply, since both fields start as
 * true. Bitmap getters look up a key that includes the size, load the bitmap on a miss and cache
 * only non-null results, while bitmap creation retries after out-of-memory errors and falls back
 * to a 100 by 100 placeholder.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AppGlobal extends Application {
    /**
     * Static and null until startAnalytics runs initAnalytics; every logging method returns early
     * while it is null, so events sent before that point are dropped.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    private com.DraviZo.images.BitmapLoader avatarLoader = null;
    private com.DraviZo.images.BitmapCache avatarCache = null;
    private com.DraviZo.images.BitmapLoader imageLoader = null;
    private com.DraviZo.images.BitmapCache imageCache = null;
    private com.DraviZo.images.BitmapLoader diamondLoader = null;
    private com.DraviZo.images.BitmapCache diamondCache = null;
    private com.DraviZo.images.BitmapCache scaledBitmapCache = null;
    private WordListLoader dataStore = null;
    /**
     * Zero means not measured yet: initScreenMetrics fills only fields that are still zero, while
     * updateScreenSize keeps the smallest positive value it has seen.
     */
    public float screenWidth = 0.0f;
    public float screenHeight = 0.0f;
    /**
     * Screen height minus the banner height that AdsManager reports for the activity.
     */
    public float contentHeight = 0.0f;
    public com.DraviZo.AdsManager.InterstitialHelper interstitial = null;
    public long lastInterstitialTime = 0;
    public MultiplayerSession multiplayer = null;
    /**
     * Both start as true and are overwritten from the gamesets preferences by loadSettings.
     */
    public boolean immersiveMode = true;
    public boolean hideStatusBar = true;
    public com.DraviZo.RateDialog rateDialog = new com.DraviZo.RateDialog(5);
    /**
     * Typefaces cached by getTypeface, one for each font id from 1 to 7, each read from assets on
     * its first request.
     */
    private Typeface pacificoFont = null;
    private Typeface lachataFont = null;
    private Typeface candalFont = null;
    private Typeface sourceCodeFont = null;
    private Typeface blipoFont = null;
    private Typeface telegramaFont = null;
    private Typeface asulbFont = null;

    private void enableImmersiveMode(Activity activity) {
        // Below KitKat the immersive flags are not applied at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            View decorView = activity.getWindow().getDecorView();
            // The flags are set through reflection on setSystemUiVisibility; if that fails, the
            // error is only logged and the window keeps its current flags.
            View.class.getMethod("setSystemUiVisibility", Integer.TYPE).invoke(decorView,
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
            Log.d("@@@@ WORDSEARCH", "Can't set immersive mode :" + e.toString());
        }
    }

    /**
     * Passing zero width and height makes loadScaledBitmap return the decoded bitmap at its
     * natural size, without scaling.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        return loadScaledBitmap(context, resId, 0, 0);
    }

    // Retries decoding and scaling up to 10 times, freeing memory between attempts.
    private static Bitmap loadScaledBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap = null;
        // A decoded bitmap is kept from one iteration to the next, so after a failed scale only
        // the scaling step is retried. Each failure calls System.gc and sleeps attempt * 25 ms (0,
        // 25, ... 225 ms), which adds up to at most 1125 ms over the ten attempts.
        for (int attempt = 0; attempt < 10; attempt++) {
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    if (bitmap == null) {
                        System.gc();
                        try {
                            Thread.sleep(attempt * 25);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    try {
                        Thread.sleep(attempt * 25);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                } catch (Exception e) {
                    System.gc();
                    try {
                        Thread.sleep(attempt * 25);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
            }
            // Scaling happens when either dimension is non-zero; when both are zero, the decoded
            // bitmap itself is returned.
            if (width != 0 || height != 0) {
                try {
                    return Bitmap.createScaledBitmap(bitmap, width, height, true);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    try {
                        Thread.sleep(attempt * 25);
                    } catch (InterruptedException ignored) {
                    }
                } catch (Exception e) {
                    System.gc();
                    try {
                        Thread.sleep(attempt * 25);
                    } catch (InterruptedException ignored) {
                    }
                }
            } else {
                return bitmap;
            }
        }
        // After ten failed attempts a blank 100 by 100 ARGB_8888 bitmap is returned, so callers
        // get a bitmap instead of null.
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns null when either dimension is zero. Only OutOfMemoryError leads to a retry; any
     * other exception from createBitmap reaches the caller.
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        if (width != 0 && height != 0) {
            for (int attempt = 0; attempt < 10; attempt++) {
                try {
                    return Bitmap.createBitmap(width, height, config);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    try {
                        Thread.sleep(attempt * 25);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            // After ten failures it runs garbage collection twice around a 500 ms pause, then
            // returns a 100 by 100 bitmap with the requested config.
            System.gc();
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }
            System.gc();
            return Bitmap.createBitmap(100, 100, config);
        }
        return null;
    }

    // One-time migration of the stored settings.
    public static void applyDefaultSettings(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
        // The boolean flag records that the migration has already run, so later calls return at
        // once.
        if (sharedPreferences == null || sharedPreferences.getBoolean("prp190402qz", false)) {
            return;
        }
        // On Android 8.0 (API 26) and later, immersive mode and status-bar hiding are turned off
        // in the stored settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("immersive", false);
            editor.putBoolean("hidestatus", false);
            editor.commit();
        }
        // A missing margingrid reads as "0" and is stored as "2", the same as an explicit "0"; any
        // other value is left unchanged.
        if (sharedPreferences.getString("margingrid", "0").equals("0")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("margingrid", "2");
            editor.commit();
        }
        // The done flag is written only after the other edits have been committed.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("prp190402qz", true);
        editor.commit();
    }

    private void initAnalytics() {
        try {
            // Collection is enabled and the session timeout is set to 1,800,000 ms, which is 30
            // minutes. If getInstance throws, firebaseAnalytics keeps its earlier value, and while
            // that value is null logging does nothing.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                firebaseAnalytics.setSessionTimeoutDuration(1800000L);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Both accessors cast the application object, so the manifest must declare AppGlobal as the
     * application class; otherwise the cast throws ClassCastException.
     */
    public static AppGlobal getAppGlobal(Activity activity) {
        return (AppGlobal) activity.getApplication();
    }

    public static AppGlobal getAppGlobalFromContext(Context context) {
        return (AppGlobal) context.getApplicationContext();
    }

    /**
     * Shows the help text from R.raw.help, with a negative button that opens the changelog dialog
     * built from R.raw.changelog. Each call also passes the id "help" to
     * AchievementHelper.unlockAchievement.
     */
    public static void showHelpDialog(final Activity activity) {
        com.DraviZo.PrivacyDialog privacyDialog = new com.DraviZo.PrivacyDialog(activity, R.raw.help, R.string.about_title, R.string.changelog_ok_button);
        privacyDialog.setNegativeOption(R.string.helpdialog_show_log, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                new com.DraviZo.ChangelogDialog(activity, R.raw.changelog, R.string.changelog_full_title, R.string.changelog_title, R.string.changelog_ok_button, R.string.changelog_show_full).create().show();
            }
        });
        privacyDialog.createDialog().show();
        AchievementHelper.unlockAchievement(activity, "help");
    }

    /**
     * Returns true after killing the process when getResources is null, so onCreate stops before
     * it builds the loaders.
     */
    private boolean killIfResourcesMissing() {
        if (getResources() != null) {
            return false;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        try {
            // Class.forName loads and initializes AsyncTask on the thread running onCreate; any
            // Throwable, including a missing class, is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable unused) {
        }
        if (killIfResourcesMissing()) {
            return;
        }
        // Each loader reads a different image folder name and has its own cache; scaledBitmapCache
        // serves both getScaledBitmap and getFittedBitmap.
        this.avatarLoader = new com.DraviZo.images.BitmapLoader("avatars");
        this.avatarCache = new com.DraviZo.images.BitmapCache(10, 64);
        this.imageLoader = new com.DraviZo.images.BitmapLoader("images", 1, 1, 2, 2);
        this.imageCache = new com.DraviZo.images.BitmapCache(10, 64);
        this.diamondLoader = new com.DraviZo.images.BitmapLoader("diamonds");
        this.diamondCache = new com.DraviZo.images.BitmapCache(12, 64);
        this.scaledBitmapCache = new com.DraviZo.images.BitmapCache(100, 100);
        this.multiplayer = new MultiplayerSession();
        this.dataStore = new WordListLoader();
    }

    @Override // android.app.Application
    public void onTerminate() {
        // SoundManager is released only if it was initialized.
        if (SoundManager.isInitialized()) {
            SoundManager.release();
        }
        super.onTerminate();
    }

    /**
     * Keeps the smallest positive width and height reported. For example, with a stored height of
     * 1920, a call with 1800 stores 1800, and a later call with 1920 keeps 1800. Zero or negative
     * values leave a dimension unchanged, but contentHeight is recomputed from screenHeight and
     * the current banner height on every call.
     */
    public void updateScreenSize(Activity activity, int width, int height) {
        if (width > 0) {
            float currentWidth = this.screenWidth;
            float newWidth = width;
            this.screenWidth = currentWidth != 0.0f ? Math.min(currentWidth, newWidth) : newWidth;
        }
        if (height > 0) {
            float currentHeight = this.screenHeight;
            this.screenHeight = currentHeight == 0.0f ? height : Math.min(currentHeight, height);
        }
        this.contentHeight = this.screenHeight - com.DraviZo.AdsManager.getBannerHeight(activity);
    }

    /**
     * Logs the standard select_content event with the activity's simple class name as item_id;
     * exceptions from the analytics call are swallowed.
     */
    public synchronized void logActivitySelected(Activity activity) {
        if (firebaseAnalytics == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", activity.getClass().getSimpleName());
            bundle.putString("content_type", "activity");
            firebaseAnalytics.logEvent("select_content", bundle);
        } catch (Exception unused) {
        }
    }

    /**
     * Custom event names get an A_ prefix: logEvent("level", "3") sends A_level with Value "3".
     */
    public synchronized void logEvent(String name, String value) {
        if (firebaseAnalytics == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Value", value);
            firebaseAnalytics.logEvent("A_" + name, bundle);
        } catch (Exception unused) {
        }
    }

    public synchronized void trackEvent(String name, String value) {
        // Forwards to logEvent unchanged.
        logEvent(name, value);
    }

    public synchronized void startAnalytics(Activity activity, String screenName) {
        // Initializes analytics on every call, then logs the activity as selected content.
        initAnalytics();
        logActivitySelected(activity);
    }

    public synchronized Bitmap getAvatarBitmap(Context context, String name) {
        return getAvatarBitmapOfSize(context, name, 64);
    }

    /**
     * Cache keys combine name and size, so the same avatar at sizes 64 and 128 takes two entries.
     * A null load result is not cached, so the next call tries to load it again.
     */
    public synchronized Bitmap getAvatarBitmapOfSize(Context context, String name, int size) {
        Bitmap bitmap;
        bitmap = this.avatarCache.get(name + "_" + size);
        if (bitmap == null) {
            bitmap = this.avatarLoader.load(context, name, size, size);
            if (bitmap != null) {
                this.avatarCache.put(name + "_" + size, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Same size-keyed lookup as the avatar getter, using the diamond loader and cache.
     */
    public synchronized Bitmap getDiamondBitmap(Context context, String name, int size) {
        Bitmap bitmap;
        bitmap = this.diamondCache.get(name + "_" + size);
        if (bitmap == null) {
            bitmap = this.diamondLoader.load(context, name, size, size);
            if (bitmap != null) {
                this.diamondCache.put(name + "_" + size, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Loads through loadSized with a single size instead of a width and height pair; results are
     * cached under name_size like the other getters.
     */
    public synchronized Bitmap getImageBitmap(Context context, String name, int size) {
        Bitmap bitmap;
        bitmap = this.imageCache.get(name + "_" + size);
        if (bitmap == null) {
            bitmap = this.imageLoader.loadSized(context, name, size);
            if (bitmap != null) {
                this.imageCache.put(name + "_" + size, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Returns the cached typeface for ids 1 to 7, or loads it from assets and caches it. Any other
     * id returns null, because no branch assigns loaded. If createFromAsset throws,
     * Typeface.DEFAULT is returned and nothing is cached, so the next call tries the asset again.
     */
    public Typeface getTypeface(Context context, int fontId) {
        Typeface typeface;
        if (fontId == 1 && (typeface = this.pacificoFont) != null) {
            return typeface;
        }
        if (fontId == 2 && this.lachataFont != null) {
            return this.lachataFont;
        }
        if (fontId == 3 && this.candalFont != null) {
            return this.candalFont;
        }
        if (fontId == 4 && this.sourceCodeFont != null) {
            return this.sourceCodeFont;
        }
        if (fontId == 5 && this.blipoFont != null) {
            return this.blipoFont;
        }
        if (fontId == 6 && this.telegramaFont != null) {
            return this.telegramaFont;
        }
        if (fontId == 7 && this.asulbFont != null) {
            return this.asulbFont;
        }
        Typeface loaded = null;
        try {
            if (fontId == 1) {
                loaded = Typeface.createFromAsset(context.getAssets(), "pacifico.ttf");
                this.pacificoFont = loaded;
            } else if (fontId == 2) {
                loaded = Typeface.createFromAsset(context.getAssets(), "lachatanormal.ttf");
                this.lachataFont = loaded;
            } else if (fontId == 3) {
                loaded = Typeface.createFromAsset(context.getAssets(), "candal.ttf");
                this.candalFont = loaded;
            } else if (fontId == 4) {
                loaded = Typeface.createFromAsset(context.getAssets(), "sourcecod3.ttf");
                this.sourceCodeFont = loaded;
            } else if (fontId == 5) {
                loaded = Typeface.createFromAsset(context.getAssets(), "blipo.ttf");
                this.blipoFont = loaded;
            } else if (fontId == 6) {
                loaded = Typeface.createFromAsset(context.getAssets(), "telegrama.otf");
                this.telegramaFont = loaded;
            } else if (fontId == 7) {
                loaded = Typeface.createFromAsset(context.getAssets(), "asulb.ttf");
                this.asulbFont = loaded;
            }
            return loaded;
        } catch (Exception unused) {
            return Typeface.DEFAULT;
        }
    }

    public void loadSettings(Activity activity) {
        // Reads the immersive and hidestatus flags, each defaulting to true when not stored; on
        // API 26 and later, applyDefaultSettings may already have written false for both.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            this.immersiveMode = sharedPreferences.getBoolean("immersive", true);
            this.hideStatusBar = sharedPreferences.getBoolean("hidestatus", true);
        }
    }

    public void initScreenMetrics(Activity activity) {
        // Fills only fields that are still zero, so values already narrowed by updateScreenSize
        // are kept. contentHeight is derived from screenHeight, which is why screen height is
        // filled first.
        if (this.screenWidth == 0.0f) {
            this.screenWidth = com.DraviZo.DeviceUtils.getScreenWidth(activity);
        }
        if (this.screenHeight == 0.0f) {
            this.screenHeight = com.DraviZo.DeviceUtils.getScreenHeight(activity);
        }
        if (this.contentHeight == 0.0f) {
            this.contentHeight = this.screenHeight - com.DraviZo.AdsManager.getBannerHeight(activity);
        }
    }

    /**
     * The key is resId_width_height, for example 42_300_200. A cached bitmap is reused only if it
     * is not recycled and still has exactly the requested size; otherwise it is reloaded and
     * replaces the entry. getFittedBitmap uses the same cache and key format, so either method can
     * return a bitmap the other stored.
     */
    public synchronized Bitmap getScaledBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap;
        String key = "" + resId + "_" + width + "_" + height;
        bitmap = this.scaledBitmapCache.get(key);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = loadScaledBitmap(context, resId, width, height);
            if (bitmap != null) {
                this.scaledBitmapCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Unlike getScaledBitmap, this decodes the image at its natural size and draws it stretched
     * into a new RGB_565 bitmap of the requested size, so any transparency is lost. If the decoded
     * image already has the requested size, that bitmap is cached and returned as is.
     */
    public synchronized Bitmap getFittedBitmap(Context context, int resId, int width, int height) {
        Bitmap result;
        String key = "" + resId + "_" + width + "_" + height;
        Bitmap bitmap = this.scaledBitmapCache.get(key);
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap source = loadScaledBitmap(context, resId, 0, 0);
        if (source != null && (source.getWidth() != width || source.getHeight() != height)) {
            Bitmap stretched = createBitmapSafely(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas();
            canvas.setBitmap(stretched);
            // A null source rectangle draws the whole bitmap, scaled to fill the destination
            // rectangle.
            canvas.drawBitmap(source, null, new RectF(0.0f, 0.0f, width, height), null);
            result = stretched;
        } else {
            result = source;
        }
        if (result != null) {
            this.scaledBitmapCache.put(key, result);
        }
        return result;
    }

    /**
     * Creates the store on demand if onCreate did not.
     */
    public synchronized WordListLoader getDataStore() {
        if (this.dataStore == null) {
            this.dataStore = new WordListLoader();
        }
        return this.dataStore;
    }

    /**
     * Must run before the activity sets its content view, because requestWindowFeature is only
     * accepted before content is added. Locks the screen to portrait. Immersive mode takes
     * precedence; hideStatusBar applies only when immersive mode is off or the device is older
     * than KitKat.
     */
    public void setupWindow(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.immersiveMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enableImmersiveMode(activity);
        } else if (this.hideStatusBar) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reapplies only the immersive flags, leaving orientation and window features alone, so it can
     * be called after the content view exists.
     */
    public void applyImmersiveIfEnabled(Activity activity) {
        if (this.immersiveMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enableImmersiveMode(activity);
        }
    }
}
