/*
 * Checks where ads appear and how often: the menu and game views get a loaded banner pinned under
 * them, a panel button shows an interstitial at most once per ten seconds and still acts, and an
 * activated app gets neither. forgetAds clears Side's ad state before and after each test, so one
 * test's interstitial time cannot leak into the next.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.DraviZo.AdsManager;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Banner and interstitial through the ad stand-ins, and no ads once activated. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    @After
    public void forgetAds() {
        Side.resetAds();
    }

    /**
     * The activity's single content child: the banner frame when a banner is shown, else the main
     * view itself.
     */
    private static View content(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void assertBannerUnder(Activity a, View main) {
        RelativeLayout frame = (RelativeLayout) content(a);
        assertSame(main, frame.getChildAt(0));
        AdView banner = (AdView) frame.getChildAt(1);
        // getRules holds 0 for an unset rule, so a nonzero ALIGN_PARENT_BOTTOM entry means the
        // banner is pinned to the bottom.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertNotEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(banner.getLoadedRequest() != null);
    }

    /** Pauses the game and lets the panel lay out (and preload its interstitial). */
    private static void pause(GameActivity game, GameSession s) {
        game.onBackPressed();
        Side.idle(100);
        assertEquals(3, s.state.getState());
    }

    @Test
    public void menuAndGameShowTheBannerUnderTheirView() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertBannerUnder(menu, menu.menuView);
        GameActivity game = Side.startGame();
        assertBannerUnder(game, game.gameView);
    }

    @Test
    public void panelActionsShowAnInterstitialAtMostEveryTenSecondsAndStillAct() {
        GameActivity game = Side.startGame();
        GameSession s = Side.session(game);
        AppGlobal g = Side.app();
        pause(game, s);
        assertTrue(g.interstitial.isReady());
        Side.panelButton(s, 5); // continue
        // The advert records its time and uses up the preloaded interstitial; the continue itself
        // lands only after the 250 ms idle, back in state 1.
        long shown = g.lastInterstitialTime;
        assertNotEquals(0, shown);
        assertFalse(g.interstitial.isReady());
        Side.idle(250);
        assertEquals(1, s.state.getState());

        pause(game, s);
        // A freshly preloaded interstitial, so only the recent lastInterstitialTime can hold the
        // ad back: the press continues at once and the ad stays ready.
        g.interstitial = new AdsManager.InterstitialHelper(game, 82);
        g.interstitial.preload();
        Side.idle(0);
        Side.panelButton(s, 5);
        assertEquals(1, s.state.getState());
        assertEquals(shown, g.lastInterstitialTime);
        assertTrue(g.interstitial.isReady());

        pause(game, s);
        // Moving the last show back 10000 ms lets the ten-second gap pass, so this press shows the
        // ad again.
        g.lastInterstitialTime -= 10000;
        Side.panelButton(s, 5);
        assertFalse(g.interstitial.isReady());
        Side.idle(250);
        assertEquals(1, s.state.getState());
    }

    @Test
    public void noBannerAndNoInterstitialOnceActivated() {
        // Saved before the game starts, so its view becomes the content child with no banner
        // frame.
        AdsManager.saveActivation(Robolectric.buildActivity(Activity.class).get());
        GameActivity game = Side.startGame();
        assertSame(game.gameView, content(game));
        GameSession s = Side.session(game);
        pause(game, s);
        assertNull(Side.app().interstitial);
        Side.panelButton(s, 5);
        assertEquals(1, s.state.getState());
        assertEquals(0, Side.app().lastInterstitialTime);
    }
}
