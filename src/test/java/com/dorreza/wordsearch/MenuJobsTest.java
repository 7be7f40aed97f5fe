/*
 * Starts from a fresh install and presses each menu button through MenuDriver, which sends touches
 * to MenuActivity's view and MenuScreen. Each test checks the screen state, the preferences or the
 * activity it starts. Game results come back through onActivityResult, as they would from
 * GameActivity. Dialogs are answered through the latest alert, and other apps are faked with
 * install(), so the same button can be checked both without and with an app to launch.
 */
package com.dorreza.wordsearch;

import static com.dorreza.wordsearch.MenuScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.DraviZo.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Each menu button, from a clean install, through MenuActivity's view and MenuScreen's touch handling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest {
    /**
     * Defined here to match MenuScreen.STATE_MENU_CHALLENGE.
     */
    static final int CHALLENGE = 10; // MenuScreen.STATE_MENU_CHALLENGE
    final Context ctx = RuntimeEnvironment.getApplication();

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void choose(int item) {
        // Clicks a list item of the latest alert.
        shadowOf(dialog()).clickOnItem(item);
    }

    static void yes() {
        // Accepts the latest alert and idles so the work its click posts runs.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app with a launcher activity, whose name it returns. */
    ComponentName install(String pkg) {
        // Adds a package with one activity that has a MAIN and LAUNCHER filter, so a launch lookup
        // for the package finds it. The checked exception is rethrown as a failure.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            pm.addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return main;
    }

    @Test
    public void adventureStartsTheCurrentLevel() {
        // Advances the stored progress once before the menu reads it, so the level started is the
        // second one (hints 2000001).
        new AdventureProgress(ctx).advance();
        MenuDriver d = new MenuDriver();
        d.tap(1);
        WordGridParameters p = d.game(1);
        assertEquals("adventure", p.code);
        assertEquals(2000001, p.hints);
        assertTrue(p.isAdventure);
    }

    @Test
    public void challengeListScrollsByDraggingAndALevelOpensItsDay() {
        MenuDriver d = new MenuDriver();
        d.tap(2);
        assertEquals(CHALLENGE, d.menu.screenState);
        d.draw();
        RectF list = d.menu.layout.challengeBounds;
        float x = list.centerX() / 2;
        // Drags from the list's bottom edge to its top edge, which must scroll it (y > 0) without
        // leaving the screen.
        d.touch(MotionEvent.ACTION_DOWN, x, list.bottom - 1);
        d.touch(MotionEvent.ACTION_MOVE, x, list.top + 1);
        d.touch(MotionEvent.ACTION_UP, x, list.top + 1);
        assertTrue(d.menu.y > 0);
        assertEquals(CHALLENGE, d.menu.screenState);
        // Button 114 is in the last row, reached only by scrolling, and opens the day screen of
        // level index 15.
        d.tap(114); // the last row, reached only by the scroll
        assertEquals(STATE_MENU_DAY, d.menu.screenState);
        assertEquals(15, d.menu.levelIndex);
        d.activity.onBackPressed();
        assertEquals(CHALLENGE, d.menu.screenState);
    }

    @Test
    public void dayGamesUnlockInTurnAndNextOrRetryStartsTheNextOrSameGame() {
        MenuDriver d = new MenuDriver();
        d.tap(2);
        d.tap(100);
        // Game 2 (301) is locked until game 1 (300) is won.
        d.tap(301);
        assertNull("game 2 is locked", d.started());
        d.tap(300);
        assertEquals("L101", d.game(300).code);
        // Records a best time as a win would, then hands back a result so the menu reads it.
        WordSearchStore.recordBestTime(ctx, 1, 1, 83); // the game is won
        d.activity.onActivityResult(300, Activity.RESULT_OK, null);
        d.tap(301);
        WordGridParameters second = d.game(301);
        assertEquals("L102", second.code);

        // A replay result starts the game given by nextgame, or else the parameters given in
        // gameparams.
        d.activity.onActivityResult(301, Activity.RESULT_OK, new Intent().putExtra("replay", true).putExtra("nextgame", 3));
        assertEquals("L103", d.game(301).code);
        d.activity.onActivityResult(301, Activity.RESULT_OK, new Intent().putExtra("replay", true).putExtra("gameparams", second));
        assertEquals("L102", d.game(301).code);
    }

    @Test
    public void challengeOfTheDayStartsTodaysGame() {
        MenuDriver d = new MenuDriver();
        d.tap(2);
        d.tap(116);
        WordGridParameters p = d.game(116);
        // Today's game carries the code "day" followed by today's date.
        assertEquals("day" + DeviceUtils.getTodayDateInt(), p.code);
    }

    @Test
    public void continueStartsOnlyASavedGameAndFollowsTheLastGame() {
        MenuDriver d = new MenuDriver();
        d.tap(3);
        assertEquals(STATE_MENU_GAMES, d.menu.screenState);
        d.tap(10);
        assertNull("nothing to continue", d.started());
        // Saving without a finish leaves a game to continue. The result brings the menu back to
        // the main screen.
        new WordSearchStats().saveCategoryResult(ctx, "manual", "", "", false); // a game left unfinished
        d.activity.onActivityResult(55, Activity.RESULT_CANCELED, null);
        assertEquals(STATE_MENU_MAIN, d.menu.screenState);
        d.tap(3);
        d.tap(10);
        WordGridParameters p = d.game(10);
        assertEquals("manual", p.code);
        assertTrue(p.highlighted);
    }

    @Test
    public void twoPlayersOpensAConnectionScreen() {
        MenuDriver d = new MenuDriver();
        d.tap(3);
        d.tap(13);
        // Either of the two connect screens (4 or 5) is accepted.
        assertTrue(d.menu.screenState == 4 || d.menu.screenState == 5);
    }

    @Test
    public void onlineAppLaunchesWhenInstalledElseOffersItsStorePage() {
        MenuDriver d = new MenuDriver();
        d.tap(4);
        // Without the app installed, the button asks first and then opens its store page.
        yes();
        Intent store = shadowOf(d.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dorreza.wordsearchonline", store.getDataString());

        // Once installed, the same button launches the app's main activity directly.
        ComponentName main = install("com.dorreza.wordsearchonline");
        d.tap(4);
        assertEquals(main, shadowOf(d.activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void statisticsScrollAndItsBadgesOpenTheGamesApp() {
        MenuDriver d = new MenuDriver();
        d.tap(5);
        assertEquals(STATE_MENU_STATS, d.menu.screenState);
        d.draw();
        MenuLayout l = d.menu.layout;
        float x = d.menu.screenWidth / 4;
        // Drags from above the footer's badge area to just below the header, which must scroll the
        // stats.
        d.touch(MotionEvent.ACTION_DOWN, x, l.gplayTop - l.margin * 2);
        d.touch(MotionEvent.ACTION_MOVE, x, l.headerBounds.bottom + l.margin * 2);
        d.touch(MotionEvent.ACTION_UP, x, l.headerBounds.bottom + l.margin * 2);
        assertTrue(d.menu.statsPanel.scrollOffset > 0);
        // A tap in the badge area opens the store page without the app and launches the app once
        // it is installed.
        d.tapAt(x, l.gplayTop + l.footerBounds.height() / 2);
        Intent store = shadowOf(d.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.play.games", store.getDataString());
        ComponentName games = install("com.google.android.play.games");
        d.tapAt(x, l.gplayTop + l.footerBounds.height() / 2);
        assertEquals(games, shadowOf(d.activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void settingsReturnsToAMenuShowingTheNewValues() {
        MenuDriver d = new MenuDriver();
        d.tap(6);
        assertEquals(SettingsActivity.class.getName(), d.started().intent.getComponent().getClassName());
        // Writes the preferences as the settings screen would. The result makes the menu reload
        // them, and the theme string "1" must come back as 1 and also change the background.
        ctx.getSharedPreferences("gamesets", 0).edit().putString("theme", "1").putString("name", "Ana").commit();
        d.activity.onActivityResult(6, Activity.RESULT_OK, null);
        assertEquals(1, d.menu.settings.theme);
        assertEquals("Ana", d.menu.settings.playerName);
        assertEquals("the background follows the theme", 1, d.menu.bitmaps.backgroundStyle);
    }

    @Test
    public void subHeaderOpensHelpAndPremiumStripTheBuyScreen() {
        MenuDriver d = new MenuDriver();
        // The sub-header opens the help dialog, and the banner starts the buy activity.
        d.tap(d.menu.layout.subHeaderBounds);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        d.tap(d.menu.layout.bannerBounds);
        assertEquals(JDPInApp.JDPInAppBuyActivity.class.getName(),
                shadowOf(d.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionDialogsSaveTheChoiceAndShowItOnTheLabel() {
        MenuDriver d = new MenuDriver();
        d.tap(3);
        d.tap(11);
        assertEquals(STATE_GAME_EASY, d.menu.screenState);
        d.tap(52);
        // Size items count from 0 while the stored size counts from 1, so item 8 is stored as 9
        // and shown as "15 x 15". Mode item 2 likewise gives gameMode 3.
        choose(8); // 15 x 15
        assertEquals(9, ctx.getSharedPreferences("gamesets", 0).getInt("game_size", 0));
        assertTrue(d.menu.layout.labelFor(52).endsWith("15 x 15"));
        d.tap(50);
        choose(2); // phrases
        assertEquals(3, d.menu.settings.gameMode);
        AlertDialog modeDialog = dialog();
        d.tap(51);
        // Category (51) opens nothing in phrase mode, so the latest dialog is still the mode
        // dialog.
        assertSame("category applies only in mode 1", modeDialog, dialog());
    }

    @Test
    public void startAsksFirstOverAnUnfinishedGame() {
        MenuDriver d = new MenuDriver();
        d.tap(3);
        d.tap(11);
        d.tap(55);
        WordGridParameters p = d.game(55);
        // Default options start a 12 by 12 game with the "manual" code.
        assertEquals(12, p.gridWidth);
        assertEquals("manual", p.code);

        new WordSearchStats().saveCategoryResult(ctx, "manual", "", "", false);
        d.activity.onActivityResult(55, Activity.RESULT_CANCELED, null);
        d.tap(3);
        d.tap(11);
        d.tap(55);
        // With an unfinished game saved, Start waits for the dialog's confirmation.
        assertNull(d.started());
        yes();
        assertEquals("manual", d.game(55).code);
    }

    @Test
    public void saveAndLoadKeepOptionsInFiveSlots() {
        MenuDriver d = new MenuDriver();
        d.tap(3);
        d.tap(11);
        d.menu.settings.setGameSize(ctx, 9);
        d.draw();
        // Save and Load are not listed as buttons. They sit below the last mode button, at its
        // left and right quarters.
        RectF last = d.menu.layout.modeButtons[5].bounds;
        float y = last.bottom + last.height() * 0.6f;
        d.tapAt(last.left + last.width() / 4, y); // Save
        assertEquals(5, shadowOf(dialog()).getItems().length);
        choose(2);
        // Five slots. Slot 2 is stored under "savepars2" with game size 9 as the third field.
        assertEquals("1|91|9|2|3", ctx.getSharedPreferences("gamesets", 0).getString("savepars2", ""));
        d.menu.settings.setGameSize(ctx, 3);
        d.tapAt(last.right - last.width() / 4, y); // Load
        choose(2);
        assertEquals(9, d.menu.settings.gameSize);
    }

    @Test
    public void userWordsAreEditedThenPlayed() {
        MenuDriver d = new MenuDriver();
        d.tap(3);
        d.tap(12);
        assertEquals(STATE_MENU_MORE, d.menu.screenState);
        d.tap(203);
        // Playing with no user words shows an error toast and starts nothing.
        assertEquals(ctx.getString(R.string.userwords_msgerr), ShadowToast.getTextOfLatestToast());
        assertNull(d.started());
        d.tap(200);
        ((EditText) shadowOf(dialog()).getView()).setText("  SUNFLOWER   GARDEN ");
        yes();
        assertEquals("SUNFLOWER GARDEN", ctx.getSharedPreferences("gamesets", 0).getString("game_userwords", ""));
        d.tap(201);
        // Size item 0 is game size 1, which starts a 7-wide grid of type 3 with the words as
        // extraData.
        choose(0);
        assertEquals(1, d.menu.settings.gameSize);
        d.tap(203);
        WordGridParameters p = d.game(203);
        assertEquals(3, p.gameType);
        assertEquals("SUNFLOWER GARDEN", p.extraData);
        assertEquals(7, p.gridWidth);
    }

    @Test
    public void backAndFooterMoveBetweenScreensAndBackOnMainCloses() {
        MenuDriver d = new MenuDriver();
        d.tap(3);
        d.tap(11);
        d.activity.onBackPressed();
        // With no saved game, back from the options screen goes to the main screen. The footer
        // goes back one screen per tap, and back on the main screen finishes the activity.
        assertEquals("no saved game: back to main", STATE_MENU_MAIN, d.menu.screenState);
        d.tap(3);
        d.tap(12);
        d.tap(d.menu.layout.footerBounds);
        assertEquals(STATE_MENU_GAMES, d.menu.screenState);
        d.tap(d.menu.layout.footerBounds);
        assertEquals(STATE_MENU_MAIN, d.menu.screenState);
        assertFalse(d.activity.isFinishing());
        d.activity.onBackPressed();
        assertTrue(d.activity.isFinishing());
    }

    /** A frame of every screen, with progress, a solved game and today's game played. */
    @Test
    public void everyScreenDraws() {
        // Best times for levels 1 to 15 of group 2, one for level 1 of group 1, and today's game
        // marked finished, so the screens draw with progress. The test passes when no draw throws.
        for (int i = 1; i <= 15; i++)
            WordSearchStore.recordBestTime(ctx, 2, i, 30);
        WordSearchStore.recordBestTime(ctx, 1, 1, 83);
        new WordSearchStats().saveCategoryResult(ctx, "day" + DeviceUtils.getTodayDateInt(), "", "", true);
        MenuDriver d = new MenuDriver();
        for (int s : new int[] {STATE_MENU_MAIN, STATE_MENU_GAMES, STATE_GAME_EASY, STATE_MENU_MORE, STATE_MENU_STATS, CHALLENGE, STATE_MENU_DAY}) {
            d.menu.setScreen(s);
            d.draw();
        }
    }
}
