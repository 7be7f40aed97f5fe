/*
 * Checks the stored records the main menu reads, always through freshly built readers so that each
 * assertion sees what was persisted rather than what is in memory. Challenge times are written
 * with the static WordSearchStore.recordBestTime, and a new store runs loadAllLevels before locks,
 * percents and totals are queried. WordSearchStats saves the counters after each recordGame and a
 * new instance loads them back, while SaveSlots and GameSettings round-trip option slots.
 * AchievementHelper then turns the stats and the stored challenge progress into the achievement
 * list.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.DraviZo.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The records the menu reads: challenge progress, option slots, play counters and achievements. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
    /**
     * Each test expects to start with no records, for example getTodayState is 1 before any result
     * is saved.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns a store that has already read every level record, so lock, time and percent queries
     * reflect the recordBestTime calls made before it.
     */
    WordSearchStore store() {
        WordSearchStore s = new WordSearchStore(ctx);
        s.loadAllLevels();
        return s;
    }

    /**
     * Builds the smallest grid recordGame accepts, holding a code, gameType 1 and `words` empty
     * word entries. The word counter grows by the number of entries, so two 12-entry grids later
     * add up to 24.
     */
    WordSearchGrid finished(String code, int words) {
        WordSearchGrid g = new WordSearchGrid();
        g.parameters = new WordGridParameters();
        g.parameters.code = code;
        g.parameters.gameType = 1;
        g.wordEntries = new ArrayList<>();
        for (int i = 0; i < words; i++)
            g.wordEntries.add(g.new WordEntry());
        return g;
    }

    @Test
    public void eachChallengeGameIsLockedUntilTheOneBeforeHasATime() {
        // A single time for level 3 game 1 opens game 2 and nothing beyond it. Game 1 of another
        // level is open without any time, while level 0, level 17 and game 16 read as locked.
        WordSearchStore.recordBestTime(ctx, 3, 1, 50);
        WordSearchStore s = store();
        assertFalse(s.isGameLocked(3, 1));
        assertFalse(s.isGameLocked(3, 2));
        assertTrue(s.isGameLocked(3, 3));
        assertFalse("first game of another level", s.isGameLocked(4, 1));
        assertTrue(s.isGameLocked(4, 2));
        assertTrue(s.isGameLocked(0, 1));
        assertTrue(s.isGameLocked(17, 1));
        assertTrue(s.isGameLocked(3, 16));
    }

    @Test
    public void bestTimesKeepTheFastestAndALevelTotalsOnceAllAreSolved() {
        // The slower 90 does not replace 83, and 83 s shows as "01:23". The later 61 replaces it,
        // while the writes for game 16 and level 17 are dropped, since the percent still counts 1
        // of 15 solved games.
        WordSearchStore.recordBestTime(ctx, 2, 1, 83);
        WordSearchStore.recordBestTime(ctx, 2, 1, 90);
        assertEquals("01:23", store().getBestTimeText(2, 1));
        WordSearchStore.recordBestTime(ctx, 2, 1, 61);
        WordSearchStore.recordBestTime(ctx, 2, 16, 5);
        WordSearchStore.recordBestTime(ctx, 17, 1, 5);
        WordSearchStore s = store();
        assertEquals("01:01", s.getBestTimeText(2, 1));
        assertNull(s.getBestTimeText(2, 2));
        assertEquals(6, s.getPercent(2)); // 1 of 15, truncated
        assertEquals("", s.getTotalTimeText(2));
        // Once games 2 to 15 are solved, the total is 61 + 14 × 100 = 1461 s, shown as 24:21.
        // Before that, getTotalTimeText is empty.
        for (int i = 2; i <= 15; i++)
            WordSearchStore.recordBestTime(ctx, 2, i, 100);
        s = store();
        assertEquals(100, s.getPercent(2));
        assertEquals(1461, s.getTotalTime(2));
        assertEquals("24:21", s.getTotalTimeText(2));
        // The fifteen solved games of level 2 are all that is counted here, which confirms that
        // the game 16 and level 17 writes added nothing.
        assertEquals(15, s.countCompletedLevels());
    }

    @Test
    public void anAlteredLevelRecordReadsAsUnplayed() {
        WordSearchStore.recordBestTime(ctx, 1, 1, 40);
        SharedPreferences p = ctx.getSharedPreferences("challenges", 0);
        // The level is kept as one string under key L_1 in the "challenges" preferences. Editing
        // the time inside it makes loadAllLevels return -3, and the level then reads as having no
        // solved games.
        p.edit().putString("L_1", p.getString("L_1", "").replace(";40;", ";4;")).commit();
        WordSearchStore s = new WordSearchStore(ctx);
        assertEquals(-3, s.loadAllLevels());
        assertEquals(0, s.countSolvedGames(1));
        assertTrue(s.isGameLocked(1, 2));
    }

    @Test
    public void playedDaysFollowTodaysResult() {
        // Today's result is saved under "day" plus the device date number. With no result the
        // state is 1, after a false result it is 2, and after a true result it is 3.
        String today = "day" + DeviceUtils.getTodayDateInt();
        assertEquals(1, new WordSearchStore(ctx).getTodayState());
        new WordSearchStats().saveCategoryResult(ctx, today, "", "", false);
        assertEquals(2, new WordSearchStore(ctx).getTodayState());
        new WordSearchStats().saveCategoryResult(ctx, today, "", "", true);
        assertEquals(3, new WordSearchStore(ctx).getTodayState());
    }

    @Test
    public void optionSlotsSaveLoadAndDescribeTheirOptions() {
        // SaveSlots is given a real Activity because it reports through toasts, which ShadowToast
        // records.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SaveSlots slots = new SaveSlots(a);
        slots.loadSlots();
        // Descriptions number the slots from 1, so index 0 is "1 :" and index 4 later is "5 :".
        assertEquals("1 : ( empty )\n", slots.getSlotDescriptions()[0].toString());
        GameSettings saved = new GameSettings();
        saved.gameMode = 2;
        saved.gameSize = 9;
        saved.gameLevel = 3;
        slots.saveSlot(saved, 4);
        assertEquals(ctx.getString(R.string.save_load_saved), ShadowToast.getTextOfLatestToast());
        slots = new SaveSlots(a);
        slots.loadSlots();
        assertEquals("5 : Pictures | All categories | 15 x 15 | Hard | Normal\n", slots.getSlotDescriptions()[4].toString());

        GameSettings loaded = new GameSettings();
        // Loading an empty slot only shows the empty-slot toast and leaves the target as it was,
        // so gameSize keeps its default of 6.
        slots.loadSlot(loaded, 0);
        assertEquals(ctx.getString(R.string.save_load_emptyslot), ShadowToast.getTextOfLatestToast());
        assertEquals(6, loaded.gameSize);
        slots.loadSlot(loaded, 4);
        assertEquals(2, loaded.gameMode);
        assertEquals(9, loaded.gameSize);
        assertEquals(3, loaded.gameLevel);
        // A fresh GameSettings reading gameSize 9 shows that loadSlot also stored what it loaded,
        // not just filled in the object.
        loaded = new GameSettings();
        loaded.loadAll(ctx);
        assertEquals("loaded options are stored", 9, loaded.gameSize);
    }

    @Test
    public void finishedGamesAddToTheCountersAndTodaysPuzzleCountsOnce() {
        // The counts add up as follows. Four recordGame calls give 4 finished games, and the two
        // type-1 grids give 12 + 12 = 24 words. The type-2 grid gives 6 images, and the times sum
        // to 200 + 100 + 60 + 0 = 360 s, that is 06:00 and 360 / 30 = 12 s per item. Today's code
        // is recorded twice but cotdSolved is 1.
        WordSearchStats st = new WordSearchStats();
        st.incrementGamesStarted(ctx);
        String today = "day" + DeviceUtils.getTodayDateInt();
        st.recordGame(ctx, finished(today, 12), 200);
        st.recordGame(ctx, finished(today, 12), 100);
        // A grid coded L205 also sets a challenge best time, which is read back as level 2 game 5
        // with 60 s, shown as "01:00".
        WordSearchGrid pictures = finished("L205", 6);
        pictures.parameters.gameType = 2;
        st.recordGame(ctx, pictures, 60);
        WordSearchGrid adventure = finished("adventure", 0);
        // A finished adventure grid raises the restored AdventureProgress to level 1.
        adventure.parameters.isAdventure = true;
        st.recordGame(ctx, adventure, 0);

        st = new WordSearchStats();
        st.load(ctx);
        assertEquals(1, st.gamesStarted);
        assertEquals(4, st.gamesFinished);
        assertEquals(24, st.wordsFound);
        assertEquals(6, st.imagesFound);
        assertEquals(30, st.getTotalFound());
        assertEquals(360, st.totalTimeSecs);
        assertEquals("06:00", st.getTimeText());
        assertEquals(12, st.getSecondsPerItem());
        assertEquals(1, st.cotdSolved);
        assertEquals("01:00", store().getBestTimeText(2, 5));
        AdventureProgress progress = new AdventureProgress(ctx);
        progress.restoreState();
        assertEquals(1, progress.getLevel());
    }

    @Test
    public void achievementsUnlockAtTheirThresholds() {
        // These records give a complete level 1, one game of level 2 and the "help" achievement.
        // The stats show 10 finished games, 99 words and none started.
        for (int i = 1; i <= 15; i++)
            WordSearchStore.recordBestTime(ctx, 1, i, 10);
        WordSearchStore.recordBestTime(ctx, 2, 1, 10);
        AchievementHelper.unlockAchievement(ctx, "help");
        WordSearchStats st = new WordSearchStats();
        st.gamesFinished = 10;
        st.wordsFound = 99;
        ArrayList<AchievementHelper.Achievement> list = new AchievementHelper(ctx).buildAchievementList(st);
        // The list has a fixed size of 31, and the assertions below pick entries by position.
        assertEquals(31, list.size());
        assertFalse("never started", list.get(0).unlocked);
        assertEquals("", list.get(0).progressText);
        assertTrue(list.get(2).unlocked); // 10 finished
        assertEquals("(100%)", list.get(2).progressText);
        // Progress is truncated to whole percents: 10 of 25 finished games is 40%, 99 of 100 words
        // is 99%, and 1 of 15 level-2 games is 6%.
        assertFalse(list.get(3).unlocked); // 25 finished
        assertEquals("(40%)", list.get(3).progressText);
        assertFalse(list.get(5).unlocked); // 100 found
        assertEquals("(99%)", list.get(5).progressText);
        assertTrue(list.get(9).unlocked); // level 1 complete
        assertFalse(list.get(10).unlocked);
        assertEquals("(6%)", list.get(10).progressText);
        assertTrue(list.get(25).unlocked); // help read
        assertFalse(list.get(26).unlocked);
    }
}
