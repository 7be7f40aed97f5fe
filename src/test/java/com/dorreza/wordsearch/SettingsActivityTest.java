/*
 * Drives SettingsActivity the way users reach it: from menu button 6, from the settings icon of a
 * running game's pause panel, and directly. Changes are made through the Preference objects, and
 * the tests check what lands in the "gamesets" preferences as read back by GameSettings, by the
 * app object and by a live GameSession. The extra buttons are each checked against the intent or
 * dialog they produce. open() is the single entry point, and it fails if an intent targets another
 * activity.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.TypedValue;
import android.widget.GridView;

import com.DraviZo.CookiesConsentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Running before and after each test keeps a leftover ads state from reaching these tests or
     * any that run later in the same process.
     */
    @Before
    @After
    public void forgetAds() {
        Side.resetAds();
    }

    /**
     * The class-name check catches a button that started some other screen before the whole
     * create, start and resume lifecycle is run.
     */
    private static SettingsActivity open(Intent intent) {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Walks the screen and gives every stored preference a value other than the one it shows. */
    private static void changeAll(PreferenceGroup group) {
        // Nested groups are walked recursively and each checkbox is inverted. Lists get their last
        // entry value and text fields get "Ana", so every stored value differs from what the
        // screen showed.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup)
                changeAll((PreferenceGroup) p);
            else if (p instanceof CheckBoxPreference)
                ((CheckBoxPreference) p).setChecked(!((CheckBoxPreference) p).isChecked());
            else if (p instanceof ListPreference) {
                // With the last entry values, the test below expects language 4, theme 5, font
                // type 21, font size 5, found color 6 and margin 10.
                CharSequence[] values = ((ListPreference) p).getEntryValues();
                ((ListPreference) p).setValue(values[values.length - 1].toString());
            } else if (p instanceof EditTextPreference)
                ((EditTextPreference) p).setText("Ana");
        }
    }

    @Test
    public void menuButtonSixOpensSettingsInTheSavedThemeAndEveryPreferenceLandsInGamesets() {
        // The theme is stored before the menu starts, so the settings screen applies it when it is
        // created.
        Side.prefs("gamesets").edit().putString("theme", "1").commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Side.tap(menu.menuView.menu, 6);
        // Button 6 has to start the screen for a result with request code 6.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        SettingsActivity settings = open(started.intent);

        // Theme 1 is a dark one; the app's own theme is light.
        TypedValue light = new TypedValue();
        settings.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        // A data value of 0 for isLightTheme means the resolved theme is dark.
        assertEquals(0, light.data);

        changeAll(settings.getPreferenceScreen());
        GameSettings read = new GameSettings();
        read.loadAll(settings);
        assertEquals("Ana", read.playerName);
        assertEquals(4, read.language);
        assertEquals(5, read.theme);
        assertEquals(21, read.fontType);
        assertEquals(5, read.fontSize);
        assertEquals(6, read.foundColor);
        assertEquals(10, read.gridMargin);
        // All six checkboxes read false after changeAll inverted them, so each one was shown
        // checked.
        assertFalse(read.soundsEnabled || read.wordsBackwards || read.showClock || read.animationsEnabled
                || read.gridVisible || read.keepScreenOn);
        // The migration at start switched both bar options off; the settings switched them back on.
        Side.app().loadSettings(settings);
        assertTrue(Side.app().immersiveMode && Side.app().hideStatusBar);
    }

    @Test
    public void avatarOpensThePickerAndThePickIsSaved() {
        // Pressing the avatar preference starts AvatarsListActivity for request code 1. The grid
        // item at position 3 comes back as avatar B01.
        SettingsActivity settings = open(new Intent(Side.app(), SettingsActivity.class));
        Side.click(settings, "avatar");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(AvatarsListActivity.class.getName(), pick.intent.getComponent().getClassName());

        AvatarsListActivity list = Robolectric.buildActivity(AvatarsListActivity.class, pick.intent).setup().get();
        ((GridView) list.findViewById(R.id.GridViewId)).performItemClick(null, 3, 0);
        // Robolectric does not hand a finished activity's result back by itself, so the picker's
        // code and intent are delivered to settings here.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        assertEquals("B01", Side.prefs("gamesets").getString("avatar", null));
    }

    @Test
    public void moreButtonsShareAndOpenTheStorePageBuyScreenAndPrivacyAndBackCloses() {
        SettingsActivity settings = open(new Intent(Side.app(), SettingsActivity.class));
        ShadowActivity shadow = shadowOf(settings);

        // Sharing goes through a chooser. The wrapped send intent has the app title as subject and
        // text containing the store id.
        Side.click(settings, "button_share");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.app_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dorreza.wordsearch"));

        // Rating opens the market details URI for the app's package.
        Side.click(settings, "button_rate_app");
        assertEquals("market://details?id=com.dorreza.wordsearch", shadow.getNextStartedActivity().getDataString());

        Side.click(settings, "button_buy_premium");
        assertEquals(JDPInApp.JDPInAppBuyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Privacy shows the consent dialog, and rejecting there makes hasNoRelevantAds true.
        Side.click(settings, "button_privacy");
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.consent_reject).performClick();
        assertTrue(CookiesConsentDialog.hasNoRelevantAds(settings));

        // Back finishes the settings screen.
        Side.click(settings, "button_back");
        assertTrue(settings.isFinishing());
    }

    @Test
    public void onlyBarOptionsShowTheNextStartToast() {
        SettingsActivity settings = open(new Intent(Side.app(), SettingsActivity.class));
        ((CheckBoxPreference) settings.findPreference("sounds")).setChecked(false);
        // Posted work is run before toasts are counted. A change to sounds shows no toast, and
        // turning off hidestatus shows the next-start message.
        Side.idle(0);
        assertEquals(0, ShadowToast.shownToastCount());
        ((CheckBoxPreference) settings.findPreference("hidestatus")).setChecked(false);
        Side.idle(0);
        assertEquals(settings.getString(R.string.set_showbar_msg_next), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausePanelSettingsIconOpensSettingsAndTheRunningGameFollowsAtOnce() {
        // A numbers game is running when pause-panel button 23 starts settings, this time without
        // a result code.
        GameActivity game = Side.startGame();
        GameSession s = Side.session(game);
        Side.panelButton(s, 23);
        SettingsActivity settings = open(shadowOf(game).getNextStartedActivity());

        ((ListPreference) settings.findPreference("margingrid")).setValue("10");
        ((ListPreference) settings.findPreference("fontsize")).setValue("1");
        ((ListPreference) settings.findPreference("theme")).setValue("2");
        ((ListPreference) settings.findPreference("foundcolor")).setValue("3");
        ((ListPreference) settings.findPreference("fonttype")).setValue("20");
        ((CheckBoxPreference) settings.findPreference("grid")).setChecked(false);

        // The changes reach the running session without a restart. With margin "10" the board
        // bitmap is screenWidth × 0.9 truncated, for example 1080 gives 972.
        assertEquals((int) (Side.app().screenWidth * 0.9f), s.board.getBoardBitmap().getWidth());
        assertEquals(1, s.settings.fontSize);
        assertEquals(2, s.settings.theme);
        assertEquals(3, s.settings.foundColor);
        assertEquals(20, s.settings.fontType);
        assertFalse(s.settings.gridVisible);
    }
}
