/*
 * Starts MenuActivity several times within a test and checks its startup through the
 * SharedPreferences files it writes and the window and views it builds. Those checks cover a
 * one-time migration of the "gamesets" bar options, a consent dialog that only a choice closes and
 * later starts skip, the choice carried into the banner's ad request, and the bar options applied
 * to the window. A later start sees what an earlier one stored, because preferences are only reset
 * between tests. The last test wins puzzles through GameDriver, then presses back to reach the
 * rate offer.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

/** What MenuActivity.onCreate runs before the menu shows, and the rate offer it makes when the user leaves. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    @After
    public void forgetAds() {
        Side.resetAds();
    }

    /**
     * Every test runs with a German SIM country, the setting under which the first start shows the
     * consent dialog checked below.
     */
    @Before
    public void inTheEu() {
        shadowOf((TelephonyManager) Side.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
    }

    private static MenuActivity start() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @Test
    public void firstStartMigratesSettingsAsksForConsentOnceAndTheChoiceReachesTheAdRequests() {
        MenuActivity first = start();
        SharedPreferences sets = Side.prefs("gamesets");
        // Both reads default to true, so this passes only if the first start wrote both keys as
        // false.
        assertFalse(sets.getBoolean("immersive", true) || sets.getBoolean("hidestatus", true));
        assertEquals("2", sets.getString("margingrid", null));

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("Exit App", ((Button) consent.findViewById(R.id.consent_close)).getText().toString());
        // Back must not close the dialog; rejecting closes it, keeps the menu open and stores
        // isFirstRun as false.
        consent.onBackPressed();
        assertTrue("a choice is required", consent.isShowing());
        consent.findViewById(R.id.consent_reject).performClick();
        assertFalse(consent.isShowing());
        assertFalse(first.isFinishing());
        assertFalse(Side.prefs("EUCookiesConsent").getBoolean("isFirstRun", true));

        MenuActivity second = start();
        // Robolectric counts every dialog shown during the test, so one means the second start
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The banner is the second child of the content root, and after the reject its loaded
        // request must carry npa "1" in the AdMobAdapter extras.
        ViewGroup frame = (ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        AdView banner = (AdView) frame.getChildAt(1);
        assertEquals("1", banner.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void barOptionsReachTheWindowAtTheNextStartAndTheMigrationRunsOnce() {
        start();
        // commit writes synchronously, so the next start reads these values; they must survive it,
        // which shows the migration ran on the first start only.
        Side.prefs("gamesets").edit().putBoolean("hidestatus", true).putString("margingrid", "0").commit();
        MenuActivity second = start();
        // hidestatus alone sets FLAG_FULLSCREEN and leaves the decor's system UI visibility at 0.
        assertTrue((second.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, second.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals("0", Side.prefs("gamesets").getString("margingrid", null));
        assertTrue(Side.prefs("gamesets").getBoolean("hidestatus", false));

        Side.prefs("gamesets").edit().putBoolean("immersive", true).commit();
        // With immersive also on, the next start's decor visibility reads 5894 instead of 0.
        assertEquals(5894, start().getWindow().getDecorView().getSystemUiVisibility());
    }

    /** Back on the main menu after some puzzles were won through GameActivity. */
    private static MenuActivity leaveAfter(int puzzles) {
        MenuActivity menu = start();
        for (int finished = 1; finished <= puzzles; finished++)
            new GameDriver(GameDriver.params(5, 0, 0)).win();
        // Back is sent as a full down and up pair, as a real key press delivers it.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Side.idle(0);
        return menu;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = {"com.dorreza", "com.DraviZo"}) // the game's clock follows the looper's
    public void rateOfferComesWhenTheUserLeavesAfterFiveFinishedPuzzlesAndLaterIsStoredAndCloses() {
        // Stored as false beforehand, the state the first test reaches after a choice, so no
        // consent dialog shows over the menu.
        Side.prefs("EUCookiesConsent").edit().putBoolean("isFirstRun", false).commit();
        // After four wins back closes the menu with no alert; after five it shows the rate alert
        // and the menu stays open.
        MenuActivity early = leaveAfter(4);
        assertNull(Side.lastAlert());
        assertTrue(early.isFinishing());

        MenuActivity menu = leaveAfter(5);
        AlertDialog offer = Side.lastAlert();
        assertEquals(menu.getString(R.string.rate_title), shadowOf(offer).getTitle());
        assertFalse("open until the answer", menu.isFinishing());
        // The neutral button is the later answer: it stores last_action 3 and the hour of the
        // click, then closes the menu.
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Side.idle(0);
        SharedPreferences rate = Side.prefs("gameofferrate");
        assertEquals(3, rate.getInt("last_action", 0));
        // Hours are milliseconds divided by 3,600,000, so 7,200,000 ms reads as 2.
        assertEquals(ShadowSystem.currentTimeMillis() / 3600000, rate.getInt("last_hours", 0)); // the app's clock
        assertTrue(menu.isFinishing());
    }
}
