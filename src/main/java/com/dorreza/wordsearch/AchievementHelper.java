/*
 * Tracks achievement progress as integer counters in the "gamestats" shared preferences. It
 * combines those counters with game statistics and solved-game counts from the level store into a
 * list of displayable entries. The static methods write counters and need only a Context passed
 * in, while the instance methods read through the Context given to the constructor.
 * buildAchievementList makes each entry through buildEntry, which marks it unlocked once the value
 * reaches its target and adds a percentage text from formatPercent. Writers and readers must use
 * the same name, since the key is "achi_" plus that name.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class AchievementHelper {

    /**
     * Used by the instance methods to load strings, preferences and the level store; it must be
     * non-null before buildAchievementList is called.
     */
    Context context = null;

    AchievementHelper(Context context) {
        this.context = context;
    }

    /**
     * Adds one to the counter rather than setting it, so repeated calls keep raising the stored
     * value; readers only test whether it is at least 1.
     */
    public static void unlockAchievement(Context context, String name)
    {
        addProgress(context, name, 1);
    }

    public static void addProgress(Context context, String name, int progress)
    {
        // Stored in shared prefs as achi_xx where xx is the name passed in
        String key = "achi_" + name;
        // The counter is read with a default of 0 when the key is missing, then the sum is written
        // back and committed synchronously, so the new value is stored before the method returns;
        // a negative progress lowers it.
        SharedPreferences settings = context.getSharedPreferences("gamestats", Context.MODE_PRIVATE);
        if (settings != null) {
            int currentValue = settings.getInt(key, 0);
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(key, currentValue+progress);
                editor.commit();
            }
        }
    }

    /**
     * Expects the caller to pass the "gamestats" preferences, since that is where addProgress
     * writes; any count of 1 or more counts as unlocked.
     */
    public boolean isUnlocked(SharedPreferences settings, String name) {
        int ach = settings.getInt("achi_" + name, 0);
        return (ach >= 1);
    }

    // return as string: (25%) etc
    private String formatPercent(int value, int target) {
        // Worked cases: value 0 with target 1 gives ""; value 3 with target 10 gives 3*100/10 =
        // 30, so "(30%)"; value 12 with target 10 is not below the target and stays 100, so
        // "(100%)"; value 1 with target 250 truncates to 0 and also gives "".
        if (value == 0 && target == 1)
            return ""; // special - don't show anything

        // Starts at 100 when both are non-zero so a value at or past the target shows as complete;
        // a zero value or zero target gives 0, which is then hidden.
        int percent = (value == 0 || target == 0) ? 0 : 100;
        if (value != 0 && target != 0) {
            if (value < target)
                percent = value * 100 / target;
        }

        if (percent == 0)
            return "";
        else {
            return "(" + percent + "%)";
        }
    }

    private Achievement buildEntry(int titleId, int textId, int value, int target) {
        String title = context.getString(titleId);
        String text = context.getString(textId);

        // Unlocked means the value has reached the target, so a target of 0 would unlock even at
        // value 0.
        return new Achievement(title, text, (value>=target), formatPercent(value, target));
    }

    /**
     * Uses the raw counter, so with target 1 a single unlockAchievement call unlocks the entry and
     * shows "(100%)".
     */
    private Achievement buildEntryFromPrefs(int titleId, int textId, SharedPreferences settings, String name, int target) {
        int ach = settings.getInt("achi_" + name, 0);

        return buildEntry(titleId, textId, ach, target);
    }

    public ArrayList<Achievement> buildAchievementList(WordSearchStats stats)
    {
        // Load all the game info
        WordSearchStore store = new WordSearchStore(context);
        // Levels must be loaded before countSolvedGames is asked for the counts below.
        store.loadAllLevels();
        SharedPreferences settings = context.getSharedPreferences("gamestats", Context.MODE_PRIVATE);

        ArrayList<Achievement> ret = new ArrayList<Achievement>();

        // Each of these creates a separate Achievement obj
        ret.add(buildEntry(R.string.achi_01_title, R.string.achi_01_text, stats.gamesStarted, 1));
        ret.add(buildEntry(R.string.achi_03_title, R.string.achi_03_text, stats.gamesFinished, 1));
        ret.add(buildEntry(R.string.achi_04_title, R.string.achi_04_text, stats.gamesFinished, 10));
        ret.add(buildEntry(R.string.achi_05_title, R.string.achi_05_text, stats.gamesFinished, 25));
        ret.add(buildEntry(R.string.achi_06_title, R.string.achi_06_text, stats.gamesFinished, 100));

        ret.add(buildEntry(R.string.achi_20_title, R.string.achi_20_text, stats.getTotalFound(), 100));
        ret.add(buildEntry(R.string.achi_21_title, R.string.achi_21_text, stats.getTotalFound(), 250));
        ret.add(buildEntry(R.string.achi_22_title, R.string.achi_22_text, stats.getTotalFound(), 1000));
        ret.add(buildEntry(R.string.achi_23_title, R.string.achi_23_text, stats.getTotalFound(), 5000));

        // One entry for each argument 1 to 16, each unlocked after countSolvedGames reaches 15.
        ret.add(buildEntry(R.string.achi_30_title, R.string.achi_30_text, store.countSolvedGames(1), 15));
        ret.add(buildEntry(R.string.achi_31_title, R.string.achi_31_text, store.countSolvedGames(2), 15));
        ret.add(buildEntry(R.string.achi_32_title, R.string.achi_32_text, store.countSolvedGames(3), 15));
        ret.add(buildEntry(R.string.achi_33_title, R.string.achi_33_text, store.countSolvedGames(4), 15));

        ret.add(buildEntry(R.string.achi_34_title, R.string.achi_34_text, store.countSolvedGames(5), 15));
        ret.add(buildEntry(R.string.achi_35_title, R.string.achi_35_text, store.countSolvedGames(6), 15));
        ret.add(buildEntry(R.string.achi_36_title, R.string.achi_36_text, store.countSolvedGames(7), 15));
        ret.add(buildEntry(R.string.achi_37_title, R.string.achi_37_text, store.countSolvedGames(8), 15));

        ret.add(buildEntry(R.string.achi_38_title, R.string.achi_38_text, store.countSolvedGames(9), 15));
        ret.add(buildEntry(R.string.achi_39_title, R.string.achi_39_text, store.countSolvedGames(10), 15));
        ret.add(buildEntry(R.string.achi_40_title, R.string.achi_40_text, store.countSolvedGames(11), 15));
        ret.add(buildEntry(R.string.achi_41_title, R.string.achi_41_text, store.countSolvedGames(12), 15));

        ret.add(buildEntry(R.string.achi_42_title, R.string.achi_42_text, store.countSolvedGames(13), 15));
        ret.add(buildEntry(R.string.achi_43_title, R.string.achi_43_text, store.countSolvedGames(14), 15));
        ret.add(buildEntry(R.string.achi_44_title, R.string.achi_44_text, store.countSolvedGames(15), 15));
        ret.add(buildEntry(R.string.achi_45_title, R.string.achi_45_text, store.countSolvedGames(16), 15));

        // use prefs to get the others
        ret.add(buildEntryFromPrefs(R.string.achi_61_title, R.string.achi_61_text, settings, "help", 1));
        ret.add(buildEntryFromPrefs(R.string.achi_62_title, R.string.achi_62_text, settings, "themes", 1));
        ret.add(buildEntryFromPrefs(R.string.achi_63_title, R.string.achi_63_text, settings, "cnffonts", 1));
        ret.add(buildEntryFromPrefs(R.string.achi_65_title, R.string.achi_65_text, settings, "bluetooth", 1));

        ret.add(buildEntryFromPrefs(R.string.achi_70_title, R.string.achi_70_text, settings, "megaws1", 1));
        ret.add(buildEntryFromPrefs(R.string.achi_71_title, R.string.achi_71_text, settings, "quick1", 1));

        return ret;
    }

    /**
     * Holds the finished text for one entry; progressText is empty whenever formatPercent hides
     * the percentage.
     */
    public class Achievement {
        String title = "";
        String text = "";
        boolean unlocked = false;
        String progressText = "";

        public Achievement(String title, String text, boolean unlocked, String progressText) {
            this.title = title;
            this.text = text;
            this.unlocked = unlocked;
            this.progressText = progressText;
        }
    }
}
