/*
 * Opens the help dialog from SettingsActivity, follows its log button to the news of the current
 * version and then to the full changelog, checking each dialog's title and page text. A separate
 * test opens the Bluetooth guide from the menu's connect screen. Side supplies the helpers for
 * clicks, the latest alert, its page text and idling, and its ad state is reset around each test.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogsTest {

    /**
     * Runs both before and after each test, so ad state from one test cannot carry into the next.
     */
    @Before
    @After
    public void forgetAds() {
        Side.resetAds();
    }

    /**
     * Checks that the button shows the expected label text, clicks it and idles so the next dialog
     * opens, then returns the newest alert.
     */
    private static AlertDialog press(AlertDialog dialog, int which, int label) {
        Button button = dialog.getButton(which);
        assertEquals(dialog.getContext().getString(label), button.getText().toString());
        button.performClick();
        Side.idle(0);
        return Side.lastAlert();
    }

    @Test
    public void helpShowsTheGuideItsLogButtonTheNewsOfThisVersionAndThenTheWholeLog() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Side.app(), SettingsActivity.class)).setup().get();
        Side.click(settings, "button_help");
        AlertDialog help = Side.lastAlert();
        assertEquals(settings.getString(R.string.about_title), shadowOf(help).getTitle());
        assertTrue(Side.page(help).contains("<div class='title'>How to play</div>"));

        // The negative button leads to the news of version 1.0 only, without the 0.9 entries.
        AlertDialog news = press(help, DialogInterface.BUTTON_NEGATIVE, R.string.helpdialog_show_log);
        assertEquals(settings.getString(R.string.changelog_title), shadowOf(news).getTitle());
        String page = Side.page(news);
        assertTrue(page.contains("<div class='subtitle'>1.0</div>") && page.contains("Puzzle of the day"));
        assertFalse(page.contains("0.9") || page.contains("Adventure mode"));

        // The full log holds both versions.
        AlertDialog full = press(news, DialogInterface.BUTTON_NEGATIVE, R.string.changelog_show_full);
        assertEquals(settings.getString(R.string.changelog_full_title), shadowOf(full).getTitle());
        page = Side.page(full);
        assertTrue(page.contains("Puzzle of the day") && page.contains("<div class='subtitle'>0.9</div>")
                && page.contains("Adventure mode"));
    }

    @Test
    public void bluetoothHelpButtonOfTheConnectScreenShowsTheBluetoothGuide() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.menuView.menu.setScreen(4); // the two-player connect screen
        Side.tap(menu.menuView.menu, 73);
        assertTrue(Side.page(Side.lastAlert()).contains("Two players over Bluetooth"));
    }
}
