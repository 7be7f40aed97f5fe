/*
 * Builds the game's settings screen from an XML preference layout stored in the "gamesets"
 * preferences file, with a theme chosen from the saved settings before the screen is created.
 * onCreate loads GameSettings, applies one of eight preference styles according to the stored
 * theme and API level, then attaches a static click listener, each holding the activity, to each
 * action entry. The avatar entry starts a picker for result with request code 1, and
 * onActivityResult saves the returned avatar through GameSettings. The activity listens for
 * preference changes between onCreate and onDestroy, adding a derived "reverse" value for themes 4
 * and 5 and showing a toast for bar-related keys.
 */
package com.dorreza.wordsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.DraviZo.ShareHelper;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned to this in onCreate and used later by onActivityResult to save the chosen avatar.
     */
    Context context;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the request code AvatarClickListener passes when it opens the avatar picker,
        // so other results are ignored here.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String Avatar = bundle.getString("avatar");
                // A missing or empty avatar string leaves the stored avatar unchanged.
                if (Avatar != null && !Avatar.equals(""))   {
                    GameSettings settings = new GameSettings();
                    settings.setAvatar(context, Avatar);
                }
        }

        }
    }



    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Window win = getWindow();

        ((AppGlobal) getApplicationContext()).logActivitySelected(this);

        // Settings are read first because the stored theme decides which style is applied before
        // the preference screen is inflated.
        GameSettings settings = new GameSettings();
        settings.loadAll(win.getContext());

        // The Theme must be set before super.OnCreate is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (settings.theme == 1) {
                setTheme(R.style.My_Theme_Preferences1H);
            } else if (settings.theme == 2) {
                setTheme(R.style.My_Theme_Preferences2H);
            } else if (settings.theme == 3) {
                setTheme(R.style.My_Theme_Preferences3H);
            }
            else {
                // Any theme value other than 1, 2 or 3, such as 4 or 5, falls back to style 2.
                setTheme(R.style.My_Theme_Preferences2H);
            }
        } else {
            if (settings.theme == 1) {
                setTheme(R.style.My_Theme_Preferences1);
            } else if (settings.theme == 2) {
                setTheme(R.style.My_Theme_Preferences2);
            } else if (settings.theme == 3) {
                setTheme(R.style.My_Theme_Preferences3);
            }
            else {
                setTheme(R.style.My_Theme_Preferences2);
            }
        }


        super.onCreate(savedInstanceState);
        // Naming the preferences file must come before addPreferencesFromResource, so the XML
        // entries read and write "gamesets" rather than the default preferences file that other
        // code would not see.
        getPreferenceManager().setSharedPreferencesName("gamesets");
        addPreferencesFromResource(R.xml.settings);
        Preference avatar = findPreference("avatar");
        avatar.setOnPreferenceClickListener(new AvatarClickListener(SettingsActivity.this, settings));

        // Set up a listener whenever a Preference changes its value
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);


        // listener for the "help" option
        Preference helppref = findPreference("button_help");
        helppref.setOnPreferenceClickListener( new HelpClickListener(this));

        Preference sharepref = findPreference("button_share");
        sharepref.setOnPreferenceClickListener( new ShareClickListener(this));

        Preference ratepref = findPreference("button_rate_app");
        ratepref.setOnPreferenceClickListener( new RateAppClickListener(this));

        Preference purchasepref = (Preference) findPreference("button_buy_premium");
        purchasepref. setOnPreferenceClickListener( new BuyPremiumClickListener(this));

        Preference privacypref = findPreference("button_privacy");
        privacypref. setOnPreferenceClickListener( new PrivacyClickListener(this));

        Preference backpref = findPreference("button_back");
        // The back entry's title is built at runtime: with a menu_back string of "Back" it reads
        // "< BACK".
        String backstring = "< " + getString(R.string.menu_back).toUpperCase();
        backpref.setTitle(backstring);
        backpref.setOnPreferenceClickListener( new BackClickListener(this));


    }

    /**
     * Unregistering here pairs with the registration in onCreate, so a destroyed activity gets no
     * more change callbacks.
     */
    @Override
    protected void onDestroy() {
        // Unregister the preference change listener
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        if (key.equals("theme")) {
            // themes 4 and 5 also set the matching "reverse" value
            int theme = Integer.parseInt(sharedPreferences.getString("theme", "1"));
            if (theme == 4) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("reverse", "reverso8");
                // commit writes synchronously and fires this callback again with key "reverse",
                // which matches neither check, so no loop follows.
                editor.commit();
            }
            else if (theme == 5) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("reverse", "reverso9");
                editor.commit();
            }
        }

        // The same toast is shown for any of the three bar and status-bar keys.
        if (key.equals("barmode") || key.equals("immersive") || key.equals("hidestatus")) {
            com.DraviZo.DeviceUtils.showToastFromResource(this, R.string.set_showbar_msg_next);
        }
    }

    /** The screen's click listeners each act on the settings activity. */
    abstract static class ActivityClickListener implements Preference.OnPreferenceClickListener {
        final Activity activity;

        /**
         * Keeps the activity so the subclasses can start activities, show dialogs or finish it.
         */
        ActivityClickListener(Activity activity) {
            this.activity = activity;
        }
    }

    /** Opens the avatar picker; its pick comes back to onActivityResult as request 1. */
    static class AvatarClickListener extends ActivityClickListener {
        AvatarClickListener(Activity activity, GameSettings settings) {
            super(activity);
        }

        public boolean onPreferenceClick(Preference preference) {
            // Request code 1 must match the check in onActivityResult, or the picked avatar would
            // never be stored.
            activity.startActivityForResult(new Intent(activity, AvatarsListActivity.class), 1);
            return true;
        }
    }

    static class HelpClickListener extends ActivityClickListener {
        HelpClickListener(Activity activity) {
            super(activity);
        }

        public boolean onPreferenceClick(Preference preference) {
            // Returning true marks the click as handled, as every listener here does.
            AppGlobal.showHelpDialog(activity);
            return true;
        }
    }

    static class ShareClickListener extends ActivityClickListener {
        ShareClickListener(Activity activity) {
            super(activity);
        }

        public boolean onPreferenceClick(Preference preference) {
            // Shares using the app's package name together with the title, message and
            // button-label string resources.
            ShareHelper.shareApp(activity, R.string.app_title, R.string.msg_share_text1, R.string.but_send_share, activity.getPackageName());
            return true;
        }
    }

    static class RateAppClickListener extends ActivityClickListener {
        RateAppClickListener(Activity activity) {
            super(activity);
        }

        public boolean onPreferenceClick(Preference preference) {
            // Opens the store page for this app's own package name.
            MenuActivity.openStorePage(activity, activity.getPackageName());
            return true;
        }
    }

    static class BuyPremiumClickListener extends ActivityClickListener {
        BuyPremiumClickListener(Activity activity) {
            super(activity);
        }

        public boolean onPreferenceClick(Preference preference) {
            // Opens the in-app purchase screen as a separate activity; this screen stays
            // underneath it.
            activity.startActivity(new Intent(activity, JDPInApp.JDPInAppBuyActivity.class));
            return true;
        }
    }

    /** Shows the ads consent dialog again, so the choice can be changed from here. */
    static class PrivacyClickListener extends ActivityClickListener {
        PrivacyClickListener(Activity activity) {
            super(activity);
        }

        public boolean onPreferenceClick(Preference preference) {
            // The dialog is created anew on each click and shown on top of this activity.
            MenuActivity.createConsentDialog(activity).show();
            return true;
        }
    }

    static class BackClickListener extends ActivityClickListener {
        BackClickListener(Activity activity) {
            super(activity);
        }

        public boolean onPreferenceClick(Preference preference) {
            // Finishing the settings activity returns to whatever screen started it, just like the
            // system back button.
            activity.finish();
            return true;
        }
    }
}
