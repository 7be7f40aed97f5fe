package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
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
import org.robolectric.shadows.ShadowDialog;

/** What MenuActivity.onCreate runs before the menu shows, and the rate offer it makes later. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    @After
    public void forgetAds() {
        Side.resetAds();
    }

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
        assertFalse(sets.getBoolean("immersive", true) || sets.getBoolean("hidestatus", true));
        assertEquals("2", sets.getString("margingrid", null));

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("Exit App", ((Button) consent.findViewById(R.id.consent_close)).getText().toString());
        consent.findViewById(R.id.consent_reject).performClick();
        assertFalse(consent.isShowing());
        assertFalse(first.isFinishing());
        assertFalse(Side.prefs("EUCookiesConsent").getBoolean("isFirstRun", true));

        MenuActivity second = start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ViewGroup frame = (ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        AdView banner = (AdView) frame.getChildAt(1);
        assertEquals("1", banner.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void barOptionsReachTheWindowAtTheNextStartAndTheMigrationRunsOnce() {
        start();
        Side.prefs("gamesets").edit().putBoolean("hidestatus", true).putString("margingrid", "0").commit();
        MenuActivity second = start();
        assertTrue((second.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, second.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals("0", Side.prefs("gamesets").getString("margingrid", null));
        assertTrue(Side.prefs("gamesets").getBoolean("hidestatus", false));

        Side.prefs("gamesets").edit().putBoolean("immersive", true).commit();
        assertEquals(5894, start().getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void rateOfferComesWhenAGameReturnsAfterFiveFinishedPuzzlesAndLaterIsStored() {
        Side.prefs("EUCookiesConsent").edit().putBoolean("isFirstRun", false).commit();
        MenuActivity menu = start();
        for (int finished = 1; finished <= 5; finished++) {
            assertNull(Side.lastAlert());
            Side.app().bitmapPool.incrementScore(); // what a finished puzzle does
            menu.onActivityResult(10, Activity.RESULT_CANCELED, null);
        }
        AlertDialog offer = Side.lastAlert();
        assertEquals(menu.getString(R.string.rate_title), shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Side.idle(0);
        SharedPreferences rate = Side.prefs("gameofferrate");
        assertEquals(3, rate.getInt("last_action", 0));
        assertEquals(System.currentTimeMillis() / 3600000, rate.getInt("last_hours", 0), 1);
    }
}
