/*
 * Checks the rules behind the side screens. These are how long AdsManager keeps an activation and
 * when it stores one, and how CookiesConsentDialog decides a user is in the EU and what an answer
 * does to ad requests. The tests also cover when RateDialog offers again, based on the action and
 * hour stored in "gameofferrate", and how GameSettings parses stored list values. Each test gets a
 * plain new Activity, clears the static ads state on both sides, and restores the default time
 * zone it may have changed.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.DraviZo.AdsManager;
import com.DraviZo.CookiesConsentDialog;
import com.DraviZo.RateDialog;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TimeZone;

/** The rules under the side screens: activation, consent, the rate offer and settings parsing. */
@RunWith(RobolectricTestRunner.class)
public class SideRulesTest {
    /**
     * A plain Activity is enough for ads, consent, rate dialogs and settings; none of these tests
     * needs the app's own screens.
     */
    private Activity activity;
    /**
     * The default zone is captured when the instance is built, so tearDown can put it back after
     * the consent test moves it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Side.resetAds();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Side.resetAds();
        TimeZone.setDefault(zone);
    }

    /**
     * Clearing the static state forces isActivated to decide from what was stored, the way a new
     * process would.
     */
    private boolean activatedAfterRestart() {
        Side.resetAds();
        return AdsManager.isActivated(activity);
    }

    @Test
    public void activationIsStoredOnlyAfterAReadAndLastsThirtyDays() {
        // Only the second save is persisted. The stored activation still holds after 30 days and
        // is gone after 31.
        AdsManager.saveActivation(activity); // nothing read yet: this process only
        assertTrue(AdsManager.isActivated(activity));
        assertFalse(activatedAfterRestart());

        AdsManager.saveActivation(activity);
        assertTrue(activatedAfterRestart());
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        assertTrue(activatedAfterRestart());
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        assertFalse(activatedAfterRestart());

        // A malformed value under the stored key reads as not activated.
        Side.prefs("dravizo").edit().putString("prp160119", "1.x").commit();
        assertFalse(activatedAfterRestart());
    }

    @Test
    public void consentIsAskedInTheEuOnlyUntilAnsweredAndARejectionMakesRequestsNonPersonal() {
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A US SIM and a New York zone read as outside the EU. A Madrid zone reads as inside, as
        // does UTC. A French SIM reads as inside whatever the zone.
        shadowOf(phone).setSimCountryIso("us");
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertFalse(CookiesConsentDialog.isEuUser(activity));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        assertTrue(CookiesConsentDialog.isEuUser(activity));
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // too short to tell: asks
        assertTrue(CookiesConsentDialog.isEuUser(activity));
        shadowOf(phone).setSimCountryIso("fr");
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertTrue(CookiesConsentDialog.isEuUser(activity));

        // With no answer yet, the request carries no AdMob extras and the dialog asks. Accepting
        // keeps relevant ads and stops it asking again.
        assertNull(AdsManager.buildAdRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class));
        assertTrue(MenuActivity.createConsentDialog(activity).showIfRequired());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.consent_accept).performClick();
        assertFalse(CookiesConsentDialog.hasNoRelevantAds(activity));
        assertFalse(MenuActivity.createConsentDialog(activity).showIfRequired());

        // show() opens the dialog even after an answer. Rejecting puts npa "1" into requests built
        // for the activity, while the default request still has no extras.
        MenuActivity.createConsentDialog(activity).show();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.consent_reject).performClick();
        assertEquals("1", AdsManager.buildAdRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertNull(AdsManager.buildDefaultAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    /**
     * Sets the stored last action and an hour stamp hoursAgo before the current hour (hours since
     * the epoch, millis / 3600000). The five score increments match the threshold of 5 given to
     * the constructor. When the offer shows, a second call in the same session must not show it,
     * and then the chosen button is pressed.
     */
    private boolean offered(int lastAction, int hoursAgo, int which) {
        SharedPreferences rate = Side.prefs("gameofferrate");
        rate.edit().putInt("last_action", lastAction)
                .putInt("last_hours", (int) (System.currentTimeMillis() / 3600000) - hoursAgo).commit();
        RateDialog offer = new RateDialog(5);
        offer.loadState(activity);
        for (int i = 0; i < 5; i++)
            offer.incrementScore();
        boolean shown = offer.showIfNeeded(activity, R.string.rate_title, R.drawable.icon, R.string.rate_text,
                R.string.rate_yes, R.string.rate_never, R.string.rate_later);
        if (shown) {
            assertFalse(offer.showIfNeeded(activity, R.string.rate_title, R.drawable.icon, R.string.rate_text,
                    R.string.rate_yes, R.string.rate_never, R.string.rate_later));
            Side.lastAlert().getButton(which).performClick();
            Side.idle(0);
        }
        return shown;
    }

    @Test
    public void rateOfferAsksAgainOnlyMoreThan120HoursAfterLaterAndNeverAfterRateOrNever() {
        // The positive button stores action 1 and opens the market page. The negative button
        // stores action 2. Neither is offered again even 1000 hours later.
        assertTrue(offered(0, 0, DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, Side.prefs("gameofferrate").getInt("last_action", 0));
        assertEquals("market://details?id=com.dorreza.wordsearch",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(offered(1, 1000, 0));
        assertTrue(offered(0, 0, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, Side.prefs("gameofferrate").getInt("last_action", 0));
        assertFalse(offered(2, 1000, 0));
        // After action 3 the offer stays hidden at 120 hours and returns at 121.
        assertFalse(offered(3, 120, 0));
        assertTrue(offered(3, 121, DialogInterface.BUTTON_NEUTRAL));
    }

    @Test
    public void settingsParseTheStoredListValuesAndKeepTheOldValueOnABadOne() {
        // With nothing stored, these are the defaults: the player string, avatar F01, theme 3,
        // margin 0 and a font scale of 1.
        GameSettings empty = new GameSettings();
        empty.loadAll(activity);
        assertEquals(activity.getString(R.string.player), empty.playerName);
        assertEquals("F01", empty.avatarId);
        assertEquals(3, empty.theme);
        assertEquals(0, empty.gridMargin);
        assertEquals(1.0f, empty.getFontScale(), 0);

        SharedPreferences sets = Side.prefs("gamesets");
        // "5" and "21" combine into a scale of 1.33 × 1.15 ≈ 1.53. The unparsable "x" leaves theme
        // at its previous value of 3.
        sets.edit().putString("fontsize", "5").putString("fonttype", "21").putString("theme", "x").commit();
        GameSettings s = new GameSettings();
        s.applyPreference(activity, sets, "fontsize");
        s.applyPreference(activity, sets, "fonttype");
        s.applyPreference(activity, sets, "theme");
        assertEquals(3, s.theme);
        assertEquals(1.33f * 1.15f, s.getFontScale(), 0.001f);

        // Every font of the settings list is an asset the game can load.
        for (String type : activity.getResources().getStringArray(R.array.set_fonttype_values)) {
            s.fontType = Integer.parseInt(type);
            try {
                activity.getAssets().open(s.getFontFile()).close();
            } catch (java.io.IOException e) {
                throw new AssertionError("font type " + type, e);
            }
        }
    }

    @Test
    public void interstitialLoadsAtMostEveryTenSecondsAndShowsOnlyWhenReady() {
        AdsManager.InterstitialHelper ads = new AdsManager.InterstitialHelper(activity, 82);
        // showIfReady is false before any preload. After one preload and idle it shows, and
        // showing uses up the loaded ad.
        assertFalse(ads.showIfReady());
        ads.preload();
        Side.idle(0);
        assertTrue(ads.showIfReady());
        Side.idle(0);
        assertFalse(ads.isReady());
        // A second preload without advancing the clock does not load again, so the helper stays
        // not ready.
        ads.preload();
        Side.idle(0);
        assertFalse(ads.isReady());
    }
}
