/*
 * Tracks best solve times for 16 levels of 15 games each, stored per level as a checksummed,
 * semicolon-separated string in the "challenges" SharedPreferences file, and builds
 * WordGridParameters for preset, daily, adventure and free games. loadLevel parses a stored string
 * into a LevelProgress, whose recomputeTotals caches the per-game texts, total time and percentage
 * that the public getters return; saveLevel writes the same layout back. recordBestTime and
 * bestTimeText each work on a fresh store, so they do not update the cached progress of any other
 * instance. Preset specs come from fixed per-group tables, while daily and adventure specs are
 * rolled from java.util.Random seeded by the day or level, so the same day, or the same level and
 * mode, always gives the same spec.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.DraviZo.DelayGate;
import com.DraviZo.DeviceUtils;

import java.util.Random;

/**
 * An instance reads storage only when loadLevel or loadAllLevels runs; until then every level
 * reports zero progress. The daily getters work separately from the level data, through
 * refreshDaily.
 */
public class WordSearchStore {

    /**
     * Level numbers run 1..NUM_LEVELS, and the range checks in this class use this value.
     */
    private static final int	NUM_LEVELS = 16;
    /**
     * Games per level. This also fixes the stored field count and the 15 levels per group in the
     * tables below.
     */
    private static final int	GAMES_PER_LEVEL = 15;

    /**
     * Indexed by the level number itself, so the array has NUM_LEVELS + 1 slots and slot 0 is
     * never loaded, since loadLevel rejects level 0. The constructor fills every slot, so getters
     * and countCompletedLevels never meet a null entry.
     */
    private LevelProgress [] progress = new LevelProgress[NUM_LEVELS + 1];

    /**
     * Used to open the "challenges" preferences and passed to WordSearchStats when the daily state
     * is refreshed.
     */
    private Context				context;

    /**
     * Null until the first refreshDaily call creates it; after that it throttles how often the
     * daily values are recomputed.
     */
    DelayGate					refreshTimer = null;
    /**
     * These three hold the last values computed by refreshDaily. Each public getter calls
     * refreshDaily before reading its field, and the first call always computes, so callers do not
     * see these starting values.
     */
    private	String				dayLabel = "";
    private	String				timeUntilMidnight = "";
    private int					todayState = 1;

	private final int		 	levelBase = 1;
	
    /**
     * Allocates an empty LevelProgress for every slot, 0 through NUM_LEVELS, without touching
     * storage.
     */
    public WordSearchStore(Context ctx) {
        context = ctx;
        for (int i=0;i<=NUM_LEVELS;i++)
        	progress[i] = new LevelProgress();
    }

    /**
     * Best times per game for one level, where a time of 0 means the game is not solved yet. The
     * totals are derived, so recomputeTotals must run after bestTimes changes.
     */
    private class LevelProgress {
    	/**
    	 * Indexed by game number minus 1. Values go through formatTime, which reads them as
    	 * seconds; only values above 0 count as solved.
    	 */
    	int[]  bestTimes = new int[GAMES_PER_LEVEL];
    	/**
    	 * Null for each game whose time is 0, otherwise the formatTime text; getBestTimeText
    	 * returns these entries as they are.
    	 */
    	String[] timeTexts = new String[GAMES_PER_LEVEL];
    	/**
    	 * Stays 0 unless all games are solved, so a nonzero total also means the level is
    	 * complete.
    	 */
    	int totalTime = 0;
    	String totalTimeText = "";
    	int percent = 0;
    	/**
    	 * Empty when no game is solved, because formatPercent returns "" for a zero count.
    	 */
    	String percentText = "";
    	
    	/**
    	 * A total time only counts once every game has a time; otherwise it stays 0 and progress
    	 * shows as a percentage. Example: 7 of 15 found gives percent 46 and text "46.67%".
    	 */
    	public synchronized void recomputeTotals() {
    		// Starts from 0 on each call, so repeated calls do not add the same times twice.
    		totalTime = 0;
    		int ct = 0;
    		for (int i=0;i<GAMES_PER_LEVEL;i++) {
    			if (bestTimes[i] > 0) {
    				totalTime += bestTimes[i];
    				++ct;
    				timeTexts[i] = formatTime(bestTimes[i]);
    			} else {
    				timeTexts[i] = null;
    			}
    		}
    		// Only a full count of GAMES_PER_LEVEL solved games produces a total; with 14 of 15
    		// solved, the partial sum is thrown away in the else branch.
    		if (ct == GAMES_PER_LEVEL) {
				totalTimeText = formatTime(totalTime);
				percent = 100;
				percentText = "100%";
    		} else {
    			totalTime = 0;
    			totalTimeText = "";
    			// percentOf truncates while formatPercent rounds to two decimals, so 14 of 15
    			// gives percent 93 and text "93.33%".
    			percent = percentOf(ct,GAMES_PER_LEVEL);
    			percentText = formatPercent(ct,GAMES_PER_LEVEL);
    		}
    	}
    	
    	/**
    	 * loadLevel calls this before reading storage, so a level with no stored string, or one
    	 * rejected by the checksum, field count or version check, ends up with all times 0 and
    	 * empty texts.
    	 */
    	public synchronized void reset() {
    		for (int i=0;i<GAMES_PER_LEVEL;i++) {
    			bestTimes[i] = 0;
    			timeTexts[i] = null;
    		}
			totalTime = 0;
			totalTimeText = "";
			percent = 0;
			percentText = "";
    	}

    	/**
    	 * Counts directly from bestTimes, so the result is current even if recomputeTotals has not
    	 * run since the times changed.
    	 */
    	public int countFound() {
    		int ct = 0;
    		for (int i=0;i<GAMES_PER_LEVEL;i++) {
    			if (bestTimes[i] > 0)
    				++ct;
    		}
    		return ct;

    	}

    	/**
    	 * Game is 1-based, 1..GAMES_PER_LEVEL; any other value falls outside the array.
    	 */
    	boolean isFound(int game) {
    		int i = game-1;
    		return (bestTimes[i] > 0);
    	}
    }
    
    /**
     * Returns "" instead of "0.00%" when nothing is solved. Example: 1 of 15 gives 6.666...,
     * printed as "6.67%"; String.format here uses the default locale, so the decimal mark follows
     * it.
     */
    private String formatPercent(int num, int denom) {
    	if (num==0 || denom == 0)
    		return "";
    	float ratio = ((float) num) / ((float) denom);
    	float percent = 100f * ratio;
    	return String.format("%.02f%%", percent);
    }
    
    /**
     * Clamps to 100 once num reaches denom and truncates otherwise: 1 of 15 gives 6, not 7.
     */
    private static int percentOf(int num, int denom) {
    	if (num==0 || denom == 0)
    		return 0;
    	if (num >= denom)
    		return 100;
    	return (int)(((float) num) / ((float) denom) * 100);
    }
    
    /**
     * Returns 0 both on success and when nothing is stored, -99 for a level outside 1..NUM_LEVELS,
     * -3 when the checksum step returns null, -2 for too few fields or a version other than 1, and
     * -4 for any exception inside the try block. loadAllLevels stops at the first nonzero code.
     */
    private synchronized int loadLevel(int level) {
		if (level <= 0 || level > NUM_LEVELS) {
			return -99;
		}
		progress[level].reset();
		
		// The file name and the "L_" key must match saveLevel.
		SharedPreferences settings = context.getSharedPreferences("challenges", Context.MODE_PRIVATE);
		// The key is "L" plus the level number, for example "L7"; an absent key reads as "" and
		// leaves the level at its reset state.
		String encoded = settings.getString("L_"+level,"");
		if (TextUtils.isEmpty(encoded))
			return 0;		// not set in preferences yet, so use defaults for this level.

		try {
			String decoded = DeviceUtils.removeChecksum(encoded);
			if (decoded == null)
				return -3;
			// saveLevel writes a trailing ';', and String.split drops trailing empty strings, so a
			// stored level yields exactly 16 fields: the version and 15 times. Fields beyond these
			// are ignored.
			String [] fields = decoded.split(";");
			if (fields.length < GAMES_PER_LEVEL+1)
				return -2;
	
			int idx = 0;
			// Field 0 is the format version; only version 1, the one saveLevel writes, is
			// accepted.
			int version = Integer.parseInt(fields[idx]);
			idx++;
			if (version != 1)
				return -2;
	
			// idx stays one ahead of i because field 0 was the version, so game i reads field i +
			// 1.
			for (int i=0;i<GAMES_PER_LEVEL;i++) {
				progress[level].bestTimes[i] = Integer.parseInt(fields[idx]);
				idx++;
			}
			// Rebuilds the cached texts, total and percent from the times just parsed; without it
			// the getters would still show the reset values.
			progress[level].recomputeTotals();
		} catch (Throwable e) {
 			Log.d("@@@@ WORDSEARCH", "Load err :" + e.toString() + " | " + e.getLocalizedMessage());
 			return -4;
		}
		
		return 0;
	}

    // "55:23"
    // "2:22:10"
    public static String formatTime(int time) { 
    	// Time is in seconds, and hours appear from 60 minutes on. Examples: 83 gives "01:23",
    	// 3600 gives "1:00:00" and 3661 gives "1:01:01".
    	int hrs = 0;
    	int mins = time/60;
    	int secs = time%60;
    	if (mins >= 60) {
    		hrs = mins/60;
    		mins -= hrs*60;
    	}
    	if (hrs > 0) {
    		return String.format("%d:%02d:%02d", hrs,mins,secs);
    	}
    	return String.format("%02d:%02d", mins,secs);
    }
    
    /**
     * Writes "1;" followed by each best time and ';', so 15 times give 16 fields ending in ';',
     * then stores the checksummed string under the same "L" key loadLevel reads. Returns -99 out
     * of range and 0 otherwise.
     */
    private synchronized int saveLevel(int level) {
		if (level <= 0 || level > NUM_LEVELS) {
			return -99;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(1); 
		sb.append(';');
		for (int i=0;i<GAMES_PER_LEVEL;i++) {
			sb.append(progress[level].bestTimes[i]); // int
			sb.append(';');
		}
		// DeviceUtils.addChecksum here and removeChecksum in loadLevel must stay a matching pair
		// for a saved level to load back.
		String encoded = DeviceUtils.addChecksum(sb.toString());
		SharedPreferences settings = context.getSharedPreferences("challenges", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("L_"+level, encoded);
		// commit writes synchronously, so the value is stored before saveLevel returns.
		editor.commit();
		return 0;		
	}
	
    /**
     * Loads the level into a throwaway store and saves only when the game had no time or the new
     * time is strictly faster, so ties leave storage untouched. A time of 0 is stored as 0 and
     * still counts as not found.
     */
    public static void recordBestTime(Context ctx, int lvl,int game,int time) {
    	// The range check runs before the store is built, so invalid input neither reads nor
    	// writes preferences.
    	if (lvl <= 0 || lvl > NUM_LEVELS || game <= 0 || game > GAMES_PER_LEVEL)
    		return;		// invalid
    	
    	WordSearchStore store = new WordSearchStore(ctx);
    	store.loadLevel(lvl);
    	// Example: stored 95 and new 80 saves 80; stored 95 and new 120 leaves storage as it was.
    	if (store.progress[lvl].bestTimes[game-1] == 0 ||
    		time < store.progress[lvl].bestTimes[game-1]) {
        	store.progress[lvl].bestTimes[game-1] = time;
    		store.saveLevel(lvl);
    	}
    }
    
    /**
     * Recomputes the daily fields on the first call and afterwards only once the gate reports that
     * 1000 has elapsed since its last start; in between, calls return at once and the getters read
     * the cached values.
     */
    private void refreshDaily() {
    	if (refreshTimer != null && !refreshTimer.hasElapsed(1000))
    		return;
    	if (refreshTimer == null)
    		refreshTimer = new DelayGate();
    	// Restarting before the work begins makes the next interval count from this refresh.
    	refreshTimer.start();

    	int dateToday = DeviceUtils.getTodayDateInt();
		dayLabel = DeviceUtils.formatDate(dateToday);

		// The key "day" plus today's date has the same form as the code dayParams gives that day's
		// game; todayState is the WordSearchStats result for that key plus 1.
		todayState = WordSearchStats.getCategoryCorrect(context, "day"+dateToday) + 1;
		timeUntilMidnight = DeviceUtils.getTimeUntilMidnight();
	}

    /**
     * Holder for one table row or rolled spec; the params builders copy its fields into
     * WordGridParameters.
     */
    private static class LevelSpec {
        int levelId;
        int wordCount;
        int gameType;
        int category;
        int variant;
        int width;
        int height;
        int seed;
        int flag;

        /**
         * Argument order matters because every table row below is positional. The params builders
         * pass seed on as hints.
         */
        LevelSpec(int levelId, int wordCount, int gameType, int category, int variant,
                  int width, int height, int seed, int flag) {
            this.levelId = levelId;
            this.wordCount = wordCount;
            this.gameType = gameType;
            this.category = category;
            this.variant = variant;
            this.width = width;
            this.height = height;
            this.seed = seed;
            this.flag = flag;
        }
    }

    /**
     * Groups 1 to 16 each map to their own table; any other group returns null, and presetParams
     * then returns null too.
     */
    private static LevelSpec specFor(int group, int level) {
        switch (group) {
            case 1:
                return specGroup1(level);
            case 2:
                return specGroup2(level);
            case 3:
                return specGroup3(level);
            case 4:
                return specGroup4(level);
            case 5:
                return specGroup5(level);
            case 6:
                return specGroup6(level);
            case 7:
                return specGroup7(level);
            case 8:
                return specGroup8(level);
            case 9:
                return specGroup9(level);
            case 10:
                return specGroup10(level);
            case 11:
                return specGroup11(level);
            case 12:
                return specGroup12(level);
            case 13:
                return specGroup13(level);
            case 14:
                return specGroup14(level);
            case 15:
                return specGroup15(level);
            case 16:
                return specGroup16(level);
        }
        return null;
    }

    /**
     * Each table row gives levelId, wordCount, gameType, category, variant, width, height, seed
     * and flag. levelId is group times 100 plus level, so group 16 level 3 is 1603 and
     * presetParams names it "L1603". Levels outside 1..15 return null. In every table, rows with a
     * game type other than 1 have category 0.
     */
    private static LevelSpec specGroup16(int level) {
        switch (level) {
            case 1: return new LevelSpec(1601, 24, 1, 8, 3, 13, 13, 16201, 0);
            case 2: return new LevelSpec(1602, 35, 3, 0, 3, 13, 13, 16202, 0);
            case 3: return new LevelSpec(1603, 24, 1, 9, 3, 14, 14, 16203, 0);
            case 4: return new LevelSpec(1604, 27, 1, 91, 3, 14, 14, 16204, 0);
            case 5: return new LevelSpec(1605, 27, 1, 1, 3, 15, 15, 16205, 0);
            case 6: return new LevelSpec(1606, 27, 1, 11, 3, 15, 15, 16206, 0);
            case 7: return new LevelSpec(1607, 30, 1, 6, 3, 16, 16, 16207, 0);
            case 8: return new LevelSpec(1608, 30, 1, 4, 3, 16, 16, 16208, 0);
            case 9: return new LevelSpec(1609, 33, 1, 12, 3, 17, 17, 16209, 0);
            case 10: return new LevelSpec(1610, 36, 1, 10, 3, 17, 17, 16210, 0);
            case 11: return new LevelSpec(1611, 12, 4, 0, 3, 14, 14, 16211, 0);
            case 12: return new LevelSpec(1612, 39, 1, 5, 3, 18, 18, 16212, 0);
            case 13: return new LevelSpec(1613, 42, 1, 7, 3, 18, 18, 16213, 0);
            case 14: return new LevelSpec(1614, 45, 1, 3, 3, 18, 18, 16214, 0);
            case 15: return new LevelSpec(1615, 45, 1, 91, 3, 19, 19, 16215, 0);
            default: return null;
        }
    }

    /**
     * Every row in this group uses variant 3, as group 16 does.
     */
    private static LevelSpec specGroup15(int level) {
        switch (level) {
            case 1: return new LevelSpec(1501, 21, 1, 1, 3, 10, 10, 15201, 0);
            case 2: return new LevelSpec(1502, 24, 1, 5, 3, 11, 11, 15202, 0);
            case 3: return new LevelSpec(1503, 24, 1, 91, 3, 12, 12, 15203, 0);
            case 4: return new LevelSpec(1504, 27, 1, 6, 3, 13, 13, 15204, 0);
            case 5: return new LevelSpec(1505, 27, 1, 10, 3, 13, 13, 15205, 0);
            case 6: return new LevelSpec(1506, 30, 1, 3, 3, 13, 13, 15206, 0);
            case 7: return new LevelSpec(1507, 30, 1, 9, 3, 13, 13, 15207, 0);
            case 8: return new LevelSpec(1508, 18, 5, 0, 3, 14, 14, 15208, 0);
            case 9: return new LevelSpec(1509, 30, 1, 7, 3, 14, 14, 15209, 0);
            case 10: return new LevelSpec(1510, 36, 1, 91, 3, 15, 15, 15210, 0);
            case 11: return new LevelSpec(1511, 36, 1, 1, 3, 16, 16, 15211, 0);
            case 12: return new LevelSpec(1512, 36, 1, 11, 3, 16, 16, 15212, 0);
            case 13: return new LevelSpec(1513, 39, 1, 12, 3, 17, 17, 15213, 0);
            case 14: return new LevelSpec(1514, 39, 1, 2, 3, 17, 17, 15214, 0);
            case 15: return new LevelSpec(1515, 42, 1, 93, 3, 18, 18, 15215, 0);
            default: return null;
        }
    }

    /**
     * Groups 13 and 14 keep variant 2 on every row.
     */
    private static LevelSpec specGroup14(int level) {
        switch (level) {
            case 1: return new LevelSpec(1401, 18, 1, 94, 2, 11, 11, 14201, 0);
            case 2: return new LevelSpec(1402, 21, 1, 11, 2, 12, 12, 14202, 0);
            case 3: return new LevelSpec(1403, 21, 1, 91, 2, 13, 13, 14203, 0);
            case 4: return new LevelSpec(1404, 24, 2, 0, 2, 13, 13, 14204, 0);
            case 5: return new LevelSpec(1405, 24, 1, 7, 2, 14, 14, 14205, 0);
            case 6: return new LevelSpec(1406, 24, 1, 1, 2, 14, 14, 14206, 0);
            case 7: return new LevelSpec(1407, 27, 1, 6, 2, 15, 15, 14207, 0);
            case 8: return new LevelSpec(1408, 27, 1, 3, 2, 15, 15, 14208, 0);
            case 9: return new LevelSpec(1409, 27, 1, 5, 2, 16, 16, 14209, 0);
            case 10: return new LevelSpec(1410, 27, 1, 92, 2, 16, 16, 14210, 0);
            case 11: return new LevelSpec(1411, 12, 6, 0, 2, 16, 16, 14211, 0);
            case 12: return new LevelSpec(1412, 30, 1, 8, 2, 16, 16, 14212, 0);
            case 13: return new LevelSpec(1413, 36, 1, 12, 2, 17, 17, 14213, 0);
            case 14: return new LevelSpec(1414, 36, 1, 2, 2, 17, 17, 14214, 0);
            case 15: return new LevelSpec(1415, 39, 1, 4, 2, 18, 18, 14215, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup13(int level) {
        switch (level) {
            case 1: return new LevelSpec(1301, 18, 1, 12, 2, 11, 11, 13201, 0);
            case 2: return new LevelSpec(1302, 18, 1, 6, 2, 12, 12, 13202, 0);
            case 3: return new LevelSpec(1303, 21, 1, 3, 2, 13, 13, 13203, 0);
            case 4: return new LevelSpec(1304, 21, 1, 9, 2, 13, 13, 13204, 0);
            case 5: return new LevelSpec(1305, 25, 3, 0, 2, 14, 14, 13205, 0);
            case 6: return new LevelSpec(1306, 24, 1, 93, 2, 14, 14, 13206, 0);
            case 7: return new LevelSpec(1307, 24, 1, 7, 2, 14, 14, 13207, 0);
            case 8: return new LevelSpec(1308, 24, 1, 2, 2, 15, 15, 13208, 0);
            case 9: return new LevelSpec(1309, 27, 1, 5, 2, 15, 15, 13209, 0);
            case 10: return new LevelSpec(1310, 27, 1, 9, 2, 15, 15, 13210, 0);
            case 11: return new LevelSpec(1311, 30, 1, 1, 2, 16, 16, 13211, 0);
            case 12: return new LevelSpec(1312, 30, 1, 91, 2, 16, 16, 13212, 0);
            case 13: return new LevelSpec(1313, 33, 1, 8, 2, 17, 17, 13213, 0);
            case 14: return new LevelSpec(1314, 33, 1, 4, 2, 17, 17, 13214, 0);
            case 15: return new LevelSpec(1315, 39, 1, 10, 2, 17, 17, 13215, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup12(int level) {
        switch (level) {
            case 1: return new LevelSpec(1201, 30, 1, 91, 2, 16, 16, 11201, 0);
            case 2: return new LevelSpec(1202, 30, 1, 5, 3, 17, 17, 11202, 0);
            case 3: return new LevelSpec(1203, 30, 1, 90, 2, 16, 16, 11203, 0);
            case 4: return new LevelSpec(1204, 28, 3, 0, 3, 14, 14, 11204, 0);
            case 5: return new LevelSpec(1205, 28, 2, 0, 2, 16, 16, 11205, 0);
            case 6: return new LevelSpec(1206, 30, 1, 8, 3, 16, 16, 11206, 0);
            case 7: return new LevelSpec(1207, 12, 4, 0, 3, 12, 12, 11207, 0);
            case 8: return new LevelSpec(1208, 30, 1, 4, 3, 16, 16, 11208, 0);
            case 9: return new LevelSpec(1209, 33, 1, 8, 3, 17, 17, 11209, 0);
            // This row and group 8 level 10 are the only 20x20 preset grids, each with 45 words
            // and variant 0.
            case 10: return new LevelSpec(1210, 45, 1, 92, 0, 20, 20, 11210, 0);
            case 11: return new LevelSpec(1211, 12, 6, 0, 3, 11, 11, 11211, 0);
            case 12: return new LevelSpec(1212, 36, 1, 1, 3, 18, 18, 11212, 0);
            case 13: return new LevelSpec(1213, 39, 1, 7, 3, 18, 18, 11213, 0);
            case 14: return new LevelSpec(1214, 39, 1, 90, 3, 19, 19, 11214, 0);
            case 15: return new LevelSpec(1215, 45, 1, 91, 3, 19, 19, 11215, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup11(int level) {
        switch (level) {
            case 1: return new LevelSpec(1101, 18, 1, 2, 2, 11, 11, 11101, 0);
            case 2: return new LevelSpec(1102, 18, 1, 1, 2, 14, 14, 11102, 0);
            case 3: return new LevelSpec(1103, 18, 3, 0, 2, 13, 13, 11103, 0);
            case 4: return new LevelSpec(1104, 12, 6, 0, 2, 10, 10, 11104, 0);
            case 5: return new LevelSpec(1105, 21, 1, 7, 2, 14, 14, 11105, 0);
            case 6: return new LevelSpec(1106, 21, 1, 91, 2, 14, 14, 11106, 0);
            case 7: return new LevelSpec(1107, 21, 1, 8, 2, 13, 13, 11107, 0);
            case 8: return new LevelSpec(1108, 21, 1, 90, 2, 13, 13, 11108, 0);
            case 9: return new LevelSpec(1109, 21, 2, 0, 2, 14, 14, 11109, 0);
            case 10: return new LevelSpec(1110, 21, 1, 6, 2, 14, 14, 11110, 0);
            case 11: return new LevelSpec(1111, 28, 1, 9, 3, 13, 13, 11111, 0);
            case 12: return new LevelSpec(1112, 28, 3, 0, 3, 15, 15, 11112, 0);
            case 13: return new LevelSpec(1113, 27, 1, 91, 3, 15, 15, 11113, 0);
            case 14: return new LevelSpec(1114, 27, 1, 4, 3, 15, 15, 11114, 0);
            case 15: return new LevelSpec(1115, 30, 1, 93, 1, 16, 16, 11115, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup10(int level) {
        switch (level) {
            case 1: return new LevelSpec(1001, 18, 1, 90, 2, 13, 13, 11001, 0);
            case 2: return new LevelSpec(1002, 10, 4, 0, 1, 11, 11, 11002, 0);
            case 3: return new LevelSpec(1003, 21, 1, 7, 2, 15, 15, 11003, 0);
            case 4: return new LevelSpec(1004, 24, 1, 94, 3, 14, 14, 11004, 0);
            case 5: return new LevelSpec(1005, 24, 3, 0, 2, 15, 15, 11005, 0);
            case 6: return new LevelSpec(1006, 24, 1, 8, 2, 15, 15, 11006, 0);
            case 7: return new LevelSpec(1007, 18, 2, 0, 2, 14, 14, 11207, 0);
            case 8: return new LevelSpec(1008, 24, 1, 91, 2, 15, 15, 11008, 0);
            case 9: return new LevelSpec(1009, 24, 1, 1, 2, 13, 13, 11009, 0);
            case 10: return new LevelSpec(1010, 12, 6, 0, 2, 10, 10, 11010, 0);
            case 11: return new LevelSpec(1011, 24, 1, 6, 3, 14, 14, 11011, 0);
            case 12: return new LevelSpec(1012, 27, 1, 11, 3, 15, 15, 11012, 0);
            case 13: return new LevelSpec(1013, 27, 3, 0, 3, 17, 17, 11013, 0);
            case 14: return new LevelSpec(1014, 27, 1, 3, 3, 14, 14, 11214, 0);
            case 15: return new LevelSpec(1015, 30, 1, 91, 3, 14, 14, 11015, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup9(int level) {
        switch (level) {
            // Eight words is the smallest word count in the preset tables.
            case 1: return new LevelSpec(901, 8, 6, 0, 2, 9, 9, 10901, 0);
            case 2: return new LevelSpec(902, 20, 1, 10, 2, 12, 12, 10902, 0);
            case 3: return new LevelSpec(903, 20, 1, 8, 2, 13, 13, 10903, 0);
            case 4: return new LevelSpec(904, 20, 3, 0, 2, 13, 13, 10904, 0);
            case 5: return new LevelSpec(905, 20, 1, 5, 2, 14, 14, 10905, 0);
            case 6: return new LevelSpec(906, 12, 4, 0, 2, 12, 12, 10906, 0);
            case 7: return new LevelSpec(907, 15, 5, 0, 1, 11, 11, 10907, 0);
            case 8: return new LevelSpec(908, 21, 1, 2, 2, 15, 15, 10908, 0);
            case 9: return new LevelSpec(909, 20, 3, 0, 2, 14, 14, 10909, 0);
            case 10: return new LevelSpec(910, 21, 1, 9, 2, 15, 15, 10910, 0);
            case 11: return new LevelSpec(911, 18, 1, 1, 3, 12, 12, 10911, 0);
            case 12: return new LevelSpec(912, 21, 2, 0, 2, 12, 12, 10912, 0);
            case 13: return new LevelSpec(913, 10, 6, 0, 3, 10, 10, 10913, 0);
            case 14: return new LevelSpec(914, 24, 1, 90, 2, 15, 15, 10914, 0);
            case 15: return new LevelSpec(915, 30, 1, 91, 3, 16, 16, 19915, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup8(int level) {
        switch (level) {
            case 1: return new LevelSpec(801, 30, 1, 90, 2, 16, 16, 10801, 0);
            case 2: return new LevelSpec(802, 28, 3, 0, 3, 14, 14, 12802, 0);
            case 3: return new LevelSpec(803, 30, 1, 9, 2, 16, 16, 10803, 0);
            case 4: return new LevelSpec(804, 30, 1, 6, 3, 17, 17, 10804, 0);
            case 5: return new LevelSpec(805, 28, 2, 0, 2, 16, 16, 10805, 0);
            case 6: return new LevelSpec(806, 30, 1, 5, 3, 16, 16, 10806, 0);
            case 7: return new LevelSpec(807, 18, 5, 0, 3, 12, 12, 10807, 0);
            case 8: return new LevelSpec(808, 30, 1, 4, 3, 16, 16, 10808, 0);
            case 9: return new LevelSpec(809, 33, 1, 8, 3, 17, 17, 10809, 0);
            case 10: return new LevelSpec(810, 45, 1, 91, 0, 20, 20, 10810, 0);
            case 11: return new LevelSpec(811, 27, 3, 0, 3, 16, 16, 10811, 0);
            case 12: return new LevelSpec(812, 36, 1, 1, 3, 18, 18, 10812, 0);
            case 13: return new LevelSpec(813, 42, 1, 7, 3, 18, 18, 10813, 0);
            case 14: return new LevelSpec(814, 12, 4, 0, 3, 13, 13, 10814, 0);
            case 15: return new LevelSpec(815, 45, 1, 91, 3, 19, 19, 10815, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup7(int level) {
        switch (level) {
            case 1: return new LevelSpec(701, 18, 5, 0, 2, 11, 11, 10701, 0);
            case 2: return new LevelSpec(702, 18, 1, 1, 2, 14, 14, 10702, 0);
            case 3: return new LevelSpec(703, 15, 3, 0, 2, 12, 12, 10703, 0);
            case 4: return new LevelSpec(704, 35, 2, 0, 0, 17, 17, 10704, 0);
            case 5: return new LevelSpec(705, 21, 1, 91, 2, 14, 14, 10705, 0);
            case 6: return new LevelSpec(706, 21, 1, 5, 2, 14, 14, 10706, 0);
            case 7: return new LevelSpec(707, 12, 4, 0, 2, 13, 13, 10707, 0);
            case 8: return new LevelSpec(708, 21, 1, 6, 2, 13, 13, 10708, 0);
            case 9: return new LevelSpec(709, 21, 2, 0, 2, 14, 14, 10709, 0);
            case 10: return new LevelSpec(710, 21, 1, 90, 2, 14, 14, 10710, 0);
            case 11: return new LevelSpec(711, 21, 1, 12, 3, 13, 13, 10711, 0);
            case 12: return new LevelSpec(712, 28, 3, 0, 3, 15, 15, 10712, 0);
            case 13: return new LevelSpec(713, 27, 1, 7, 3, 15, 15, 10713, 0);
            case 14: return new LevelSpec(714, 27, 1, 3, 3, 15, 15, 10714, 0);
            case 15: return new LevelSpec(715, 30, 1, 91, 1, 16, 16, 10715, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup6(int level) {
        switch (level) {
            case 1: return new LevelSpec(601, 18, 1, 90, 2, 13, 13, 10601, 0);
            case 2: return new LevelSpec(602, 21, 1, 8, 2, 14, 14, 10602, 0);
            case 3: return new LevelSpec(603, 21, 1, 91, 2, 14, 14, 10603, 0);
            case 4: return new LevelSpec(604, 11, 4, 0, 1, 11, 11, 10604, 0);
            case 5: return new LevelSpec(605, 21, 1, 4, 2, 14, 14, 10605, 0);
            case 6: return new LevelSpec(606, 18, 1, 91, 3, 12, 12, 10606, 0);
            case 7: return new LevelSpec(607, 23, 3, 0, 2, 15, 15, 10607, 0);
            case 8: return new LevelSpec(608, 21, 1, 9, 2, 15, 15, 10608, 0);
            case 9: return new LevelSpec(609, 18, 2, 0, 2, 14, 14, 10609, 0);
            case 10: return new LevelSpec(610, 24, 1, 94, 2, 15, 15, 10610, 0);
            case 11: return new LevelSpec(611, 24, 1, 1, 2, 14, 14, 10611, 0);
            case 12: return new LevelSpec(612, 15, 5, 0, 2, 11, 11, 10612, 0);
            case 13: return new LevelSpec(613, 24, 1, 6, 3, 14, 14, 10613, 0);
            case 14: return new LevelSpec(614, 27, 1, 91, 3, 15, 15, 10614, 0);
            case 15: return new LevelSpec(615, 30, 3, 0, 2, 17, 17, 10615, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup5(int level) {
        switch (level) {
            case 1: return new LevelSpec(501, 18, 1, 7, 2, 13, 13, 10501, 0);
            case 2: return new LevelSpec(502, 20, 3, 0, 2, 14, 14, 10502, 0);
            case 3: return new LevelSpec(503, 18, 1, 9, 2, 12, 12, 10503, 0);
            case 4: return new LevelSpec(504, 20, 1, 6, 2, 13, 13, 10504, 0);
            case 5: return new LevelSpec(505, 20, 1, 1, 2, 14, 14, 10505, 0);
            case 6: return new LevelSpec(506, 18, 2, 0, 2, 12, 12, 10506, 0);
            case 7: return new LevelSpec(507, 12, 5, 0, 1, 9, 9, 10507, 0);
            case 8: return new LevelSpec(508, 21, 1, 90, 2, 15, 15, 10508, 0);
            case 9: return new LevelSpec(509, 18, 3, 0, 2, 14, 14, 10509, 0);
            case 10: return new LevelSpec(510, 21, 1, 5, 2, 15, 15, 10510, 0);
            case 11: return new LevelSpec(511, 15, 1, 91, 3, 12, 12, 10511, 0);
            case 12: return new LevelSpec(512, 12, 4, 0, 2, 12, 12, 10512, 0);
            case 13: return new LevelSpec(513, 21, 2, 0, 3, 13, 13, 10513, 0);
            case 14: return new LevelSpec(514, 24, 1, 93, 2, 16, 16, 10514, 0);
            case 15: return new LevelSpec(515, 30, 1, 2, 3, 17, 17, 10515, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup4(int level) {
        switch (level) {
            case 1: return new LevelSpec(401, 12, 4, 0, 2, 13, 13, 10300, 0);
            case 2: return new LevelSpec(402, 18, 1, 91, 2, 13, 13, 10300, 0);
            case 3: return new LevelSpec(403, 18, 1, 1, 2, 13, 13, 10302, 0);
            case 4: return new LevelSpec(404, 18, 1, 9, 2, 13, 13, 10303, 0);
            case 5: return new LevelSpec(405, 18, 1, 8, 2, 13, 13, 10304, 0);
            case 6: return new LevelSpec(406, 18, 1, 5, 2, 14, 14, 10305, 0);
            case 7: return new LevelSpec(407, 21, 2, 0, 2, 14, 14, 10306, 0);
            case 8: return new LevelSpec(408, 24, 1, 4, 2, 14, 14, 10307, 0);
            case 9: return new LevelSpec(409, 24, 1, 91, 2, 14, 14, 10308, 0);
            case 10: return new LevelSpec(410, 24, 1, 90, 2, 15, 15, 10309, 0);
            case 11: return new LevelSpec(411, 25, 3, 0, 3, 16, 16, 10310, 0);
            case 12: return new LevelSpec(412, 24, 1, 91, 3, 16, 16, 10311, 0);
            case 13: return new LevelSpec(413, 24, 1, 2, 3, 16, 16, 10312, 0);
            case 14: return new LevelSpec(414, 24, 1, 92, 3, 17, 17, 10313, 0);
            case 15: return new LevelSpec(415, 33, 1, 91, 3, 18, 18, 10314, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup3(int level) {
        switch (level) {
            case 1: return new LevelSpec(301, 18, 3, 0, 2, 12, 12, 10200, 0);
            case 2: return new LevelSpec(302, 15, 1, 5, 2, 12, 12, 10200, 0);
            case 3: return new LevelSpec(303, 15, 1, 91, 2, 12, 12, 10202, 0);
            case 4: return new LevelSpec(304, 10, 2, 0, 2, 12, 12, 10203, 0);
            case 5: return new LevelSpec(305, 15, 1, 4, 2, 13, 13, 10204, 0);
            case 6: return new LevelSpec(306, 15, 1, 9, 2, 13, 13, 10205, 0);
            case 7: return new LevelSpec(307, 12, 4, 0, 2, 13, 13, 10206, 0);
            case 8: return new LevelSpec(308, 21, 1, 6, 2, 13, 13, 10207, 0);
            case 9: return new LevelSpec(309, 21, 2, 0, 2, 14, 14, 10208, 0);
            case 10: return new LevelSpec(310, 21, 1, 8, 2, 14, 14, 10209, 0);
            case 11: return new LevelSpec(311, 21, 1, 12, 3, 14, 14, 10210, 0);
            case 12: return new LevelSpec(312, 24, 3, 0, 3, 14, 14, 10211, 0);
            case 13: return new LevelSpec(313, 24, 1, 2, 3, 15, 15, 10212, 0);
            case 14: return new LevelSpec(314, 24, 1, 3, 3, 15, 15, 10213, 0);
            case 15: return new LevelSpec(315, 27, 1, 91, 3, 16, 16, 10214, 0);
            default: return null;
        }
    }

    /**
     * Variant rises with the level here: 1 for levels 1 to 5, 2 for 6 to 10 and 3 for 11 to 15.
     */
    private static LevelSpec specGroup2(int level) {
        switch (level) {
            case 1: return new LevelSpec(201, 14, 2, 0, 1, 11, 11, 10100, 0);
            case 2: return new LevelSpec(202, 15, 1, 11, 1, 12, 12, 10100, 0);
            case 3: return new LevelSpec(203, 15, 1, 6, 1, 12, 12, 10102, 0);
            case 4: return new LevelSpec(204, 10, 4, 0, 1, 12, 12, 10103, 0);
            case 5: return new LevelSpec(205, 15, 1, 91, 1, 13, 13, 10104, 0);
            case 6: return new LevelSpec(206, 15, 1, 5, 2, 13, 13, 10105, 0);
            case 7: return new LevelSpec(207, 20, 3, 0, 2, 13, 13, 10106, 0);
            case 8: return new LevelSpec(208, 21, 1, 3, 2, 13, 13, 10107, 0);
            case 9: return new LevelSpec(209, 21, 2, 0, 2, 14, 14, 10108, 0);
            case 10: return new LevelSpec(210, 21, 1, 9, 2, 14, 14, 10109, 0);
            case 11: return new LevelSpec(211, 21, 1, 1, 3, 14, 14, 10110, 0);
            case 12: return new LevelSpec(212, 24, 3, 0, 3, 14, 14, 10111, 0);
            case 13: return new LevelSpec(213, 24, 1, 2, 3, 15, 15, 10112, 0);
            case 14: return new LevelSpec(214, 24, 1, 8, 3, 15, 15, 10113, 0);
            case 15: return new LevelSpec(215, 27, 1, 7, 3, 15, 15, 10114, 0);
            default: return null;
        }
    }

    private static LevelSpec specGroup1(int level) {
        switch (level) {
            // Levels 1 and 2 differ only in levelId and variant.
            case 1: return new LevelSpec(101, 10, 1, 1, 0, 10, 10, 10000, 0);
            case 2: return new LevelSpec(102, 10, 1, 1, 1, 10, 10, 10000, 0);
            case 3: return new LevelSpec(103, 12, 1, 6, 1, 10, 10, 10002, 0);
            case 4: return new LevelSpec(104, 12, 2, 0, 1, 11, 11, 10003, 0);
            case 5: return new LevelSpec(105, 15, 1, 4, 1, 12, 12, 10004, 0);
            case 6: return new LevelSpec(106, 15, 1, 5, 1, 12, 12, 10005, 0);
            case 7: return new LevelSpec(107, 14, 2, 0, 1, 12, 12, 10006, 0);
            case 8: return new LevelSpec(108, 18, 1, 3, 2, 13, 13, 10007, 0);
            // Levels 9 and 12 of this group are the only non-square preset grids, 13 wide and 14
            // high.
            case 9: return new LevelSpec(109, 18, 3, 0, 2, 13, 14, 10008, 0);
            case 10: return new LevelSpec(110, 20, 1, 90, 2, 14, 14, 10009, 0);
            case 11: return new LevelSpec(111, 15, 1, 8, 3, 13, 13, 10010, 0);
            case 12: return new LevelSpec(112, 20, 3, 0, 3, 13, 14, 10011, 0);
            case 13: return new LevelSpec(113, 21, 1, 10, 3, 13, 13, 10012, 0);
            case 14: return new LevelSpec(114, 21, 1, 91, 3, 14, 14, 10013, 0);
            case 15: return new LevelSpec(115, 12, 4, 0, 2, 11, 11, 10014, 0);
            default: return null;
        }
    }

    /**
     * Derives an adventure spec from the level alone, then adjusts it for the mode. Five rolls set
     * type, category, size, words and variant; the fixed ramp for early levels and the mode step
     * come after all rolled values are set, so they override them.
     */
    private static LevelSpec adventureSpec(AdventureProgress progress) {
        int level = progress.getLevel();
        Random random = new Random();
        // java.util.Random gives the same sequence for the same seed, so a given level always
        // rolls the same values. All five rolls are drawn in a fixed order even when a later step
        // ignores them; adding, removing or reordering a nextInt call would change the spec of
        // every level.
        random.setSeed(1122222 + level);
        // Each roll is 1..100.
        int typeRoll = random.nextInt(100) + 1;
        int categoryRoll = random.nextInt(100) + 1;
        int sizeRoll = random.nextInt(100) + 1;
        int wordRoll = random.nextInt(100) + 1;
        int variantRoll = random.nextInt(100) + 1;

        int gridWidth = 12;
        int gridHeight = 12;
        // Variant from its roll: 1–5 gives 0, 6–10 gives 3, 11–30 gives 1 and 31–100 gives 2.
        int variant = variantRoll <= 5 ? 0 : variantRoll <= 10 ? 3 : variantRoll <= 30 ? 1 : 2;
        int gameType = 1;
        // Game type from the roll: up to 75 gives 1, 76–80 gives 2, 81–85 gives 3, 86–88 gives 5,
        // 89–90 gives 6, and above 90 falls back to 1.
        if (typeRoll > 75) {
            if (typeRoll <= 80) gameType = 2;
            else if (typeRoll <= 85) gameType = 3;
            else if (typeRoll <= 85) gameType = 4;
            else if (typeRoll <= 88) gameType = 5;
            else if (typeRoll <= 90) gameType = 6;
        }

        // Category is only drawn for game type 1; every other game type keeps 91.
        int category = 91;
        // Category bands: each of 1 to 12 takes four roll values in turn (1–4 gives 1, 45–48 gives
        // 12), then 49–52 gives 92, 53–56 gives 93, 57–60 gives 94, 61–70 gives 90 and 71–100
        // gives 91.
        if (gameType == 1) {
            category = 91;
            if (categoryRoll <= 4) category = 1;
            else if (categoryRoll <= 8) category = 2;
            else if (categoryRoll <= 12) category = 3;
            else if (categoryRoll <= 16) category = 4;
            else if (categoryRoll <= 20) category = 5;
            else if (categoryRoll <= 24) category = 6;
            else if (categoryRoll <= 28) category = 7;
            else if (categoryRoll <= 32) category = 8;
            else if (categoryRoll <= 36) category = 9;
            else if (categoryRoll <= 40) category = 10;
            else if (categoryRoll <= 44) category = 11;
            else if (categoryRoll <= 48) category = 12;
            else if (categoryRoll <= 52) category = 92;
            else if (categoryRoll <= 56) category = 93;
            else if (categoryRoll <= 60) category = 94;
            else if (categoryRoll <= 70) category = 90;
            else category = 91;
        }

        // Size from its roll: 1–30 gives 10, 31–40 gives 8, 41–55 gives 9, 56–70 gives 11, 71–80
        // gives 12, 81–85 gives 13, 86–95 gives 14 and 96–100 gives 15, always square.
        if (sizeRoll <= 30) {
            gridWidth = 10;
            gridHeight = 10;
        } else if (sizeRoll <= 40) {
            gridWidth = 8;
            gridHeight = 8;
        } else if (sizeRoll <= 55) {
            gridWidth = 9;
            gridHeight = 9;
        } else if (sizeRoll <= 70) {
            gridWidth = 11;
            gridHeight = 11;
        } else if (sizeRoll <= 80) {
            gridWidth = 12;
            gridHeight = 12;
        } else if (sizeRoll <= 85) {
            gridWidth = 13;
            gridHeight = 13;
        } else if (sizeRoll <= 95) {
            gridWidth = 14;
            gridHeight = 14;
        } else {
            gridWidth = 15;
            gridHeight = 15;
        }

        // Game type 6 replaces the size chosen above with a smaller set from 9 to 12, reusing the
        // same roll.
        if (gameType == 6) {
            // So rolls 1–30 give 9, 31–40 give 12, 41–50 give 11 and 51–100 keep this 10.
            gridWidth = 10;
            gridHeight = 10;
            if (sizeRoll <= 30) {
                gridWidth = 9;
                gridHeight = 9;
            } else if (sizeRoll <= 40) {
                gridWidth = 12;
                gridHeight = 12;
            } else if (sizeRoll <= 50) {
                gridWidth = 11;
                gridHeight = 11;
            }
        }

        // Word count scales with the grid width. Example: game type 1, width 12 and wordRoll 57
        // give 12 + 3 + 5 = 20. Game type 6 with wordRoll 100 gives 8 + 4*2 = 16.
        int wordTotal = 12;
        if (gameType == 1) {
            wordTotal = gridWidth + gridWidth / 4 + wordRoll / 10;
        } else if (gameType == 2) {
            wordTotal = gridWidth + wordRoll / 10;
        } else if (gameType == 3) {
            wordTotal = gridWidth + wordRoll / 10;
        } else if (gameType == 4) {
            wordTotal = 8 + wordRoll / 20;
        } else if (gameType == 5) {
            wordTotal = gridWidth + wordRoll / 10;
        } else if (gameType == 6) {
            wordTotal = 8 + (wordRoll / 25) * 2;
        }

        // The first five levels override size, word count and variant with a fixed ramp, but keep
        // the rolled game type and category.
        if (level == 0) {
            gridWidth = 10;
            gridHeight = 10;
            wordTotal = 8;
            variant = 0;
        } else if (level == 1) {
            gridWidth = 10;
            gridHeight = 10;
            wordTotal = 10;
            variant = 1;
        } else if (level == 2) {
            gridWidth = 11;
            gridHeight = 11;
            wordTotal = 12;
            variant = 1;
        } else if (level == 3) {
            gridWidth = 11;
            gridHeight = 11;
            wordTotal = 13;
            variant = 1;
        } else if (level == 4) {
            gridWidth = 12;
            gridHeight = 12;
            wordTotal = 14;
            variant = 1;
        }

        // Mode 1 makes the game smaller and mode 3 larger; other modes leave it as is. Example:
        // level 2 in mode 1 goes from 11x11 with 12 words to 9x9 with 12 - 3 = 9; level 4 in mode
        // 3 goes from 12x12 with 14 words to 14x14 with 14 + 4 = 18.
        if (progress.getMode() == 1) {
            gridWidth -= 2;
            gridHeight -= 2;
            wordTotal -= wordTotal / 4;
        } else if (progress.getMode() == 3) {
            gridWidth += 2;
            gridHeight += 2;
            wordTotal += wordTotal / 3;
        }

        // levelId, seed and flag are 0 here; adventureParams sets hints from the level instead.
        return new LevelSpec(0, wordTotal, gameType, category, variant, gridWidth, gridHeight, 0, 0);
    }

    /**
     * Rolls a daily spec from the day value in the same way adventureSpec rolls a level's, with
     * its own type bands and size ladder, no early-level ramp, no mode step and a fixed variant.
     */
    private static LevelSpec daySpec(int day) {
        Random random = new Random();
        // A different offset from adventureSpec's, so a day and a level with equal numbers do not
        // share a roll sequence. As there, the four rolls must keep their order for every day to
        // keep its spec.
        random.setSeed(day + 11111111);
        int typeRoll = random.nextInt(100) + 1;
        int optionRoll = random.nextInt(100) + 1;
        int sizeRoll = random.nextInt(100) + 1;
        int wordRoll = random.nextInt(100) + 1;

        int gameType = 1;
        // Game type from the roll: 1–60 gives 1, 61–70 gives 2, 71–80 gives 3, 81–85 gives 4,
        // 86–88 gives 5, 89–90 gives 6, and above 90 falls back to 1.
        if (typeRoll > 60) {
            if (typeRoll <= 70) gameType = 2;
            else if (typeRoll <= 80) gameType = 3;
            else if (typeRoll <= 85) gameType = 4;
            else if (typeRoll <= 88) gameType = 5;
            else if (typeRoll <= 90) gameType = 6;
        }

        // Uses the same category bands as adventureSpec, read from optionRoll.
        int category = 91;
        if (gameType == 1) {
            category = 91;
            if (optionRoll <= 4) category = 1;
            else if (optionRoll <= 8) category = 2;
            else if (optionRoll <= 12) category = 3;
            else if (optionRoll <= 16) category = 4;
            else if (optionRoll <= 20) category = 5;
            else if (optionRoll <= 24) category = 6;
            else if (optionRoll <= 28) category = 7;
            else if (optionRoll <= 32) category = 8;
            else if (optionRoll <= 36) category = 9;
            else if (optionRoll <= 40) category = 10;
            else if (optionRoll <= 44) category = 11;
            else if (optionRoll <= 48) category = 12;
            else if (optionRoll <= 52) category = 92;
            else if (optionRoll <= 56) category = 93;
            else if (optionRoll <= 60) category = 94;
            else if (optionRoll <= 70) category = 90;
            else category = 91;
        }

        int gridWidth = 12;
        int gridHeight = 12;
        // Size from its roll: 1–50 gives 12, 51–60 gives 10, 61–70 gives 11, 71–80 gives 13, 81–90
        // gives 14 and 91–100 gives 15 by 16.
        if (sizeRoll <= 50) {
            gridWidth = 12;
            gridHeight = 12;
        } else if (sizeRoll <= 60) {
            gridWidth = 10;
            gridHeight = 10;
        } else if (sizeRoll <= 70) {
            gridWidth = 11;
            gridHeight = 11;
        } else if (sizeRoll <= 80) {
            gridWidth = 13;
            gridHeight = 13;
        } else if (sizeRoll <= 90) {
            gridWidth = 14;
            gridHeight = 14;
        } else {
            // This is the only non-square size, 15 wide by 16 high.
            gridWidth = 15;
            gridHeight = 16;
        }

        // Game type 6 discards that size and uses the same 9-to-12 mapping as adventureSpec, so
        // its grid is always square.
        if (gameType == 6) {
            gridWidth = 10;
            gridHeight = 10;
            if (sizeRoll <= 30) {
                gridWidth = 9;
                gridHeight = 9;
            } else if (sizeRoll <= 40) {
                gridWidth = 12;
                gridHeight = 12;
            } else if (sizeRoll <= 50) {
                gridWidth = 11;
                gridHeight = 11;
            }
        }

        // Other types, worked: type 2 on width 14 with wordRoll 73 gives 14 + 7 = 21; type 4
        // ignores the width, so wordRoll 100 gives 8 + 5 = 13.
        int wordTotal = 12;
        if (gameType == 1) {
            // Word count follows the grid width. Example: width 13 and wordRoll 42 give
            // 13 + 3 + 4 = 20.
            wordTotal = gridWidth + gridWidth / 4 + wordRoll / 10;
        } else if (gameType == 2) {
            wordTotal = gridWidth + wordRoll / 10;
        } else if (gameType == 3) {
            wordTotal = gridWidth + wordRoll / 10;
        } else if (gameType == 4) {
            wordTotal = 8 + wordRoll / 20;
        } else if (gameType == 5) {
            wordTotal = gridWidth + wordRoll / 10;
        } else if (gameType == 6) {
            wordTotal = 8 + (wordRoll / 25) * 2;
        }

        // Variant is always 2 for a daily game; levelId, seed and flag are 0.
        return new LevelSpec(0, wordTotal, gameType, category, 2, gridWidth, gridHeight, 0, 0);
    }

    /**
     * Copies the rolled spec into WordGridParameters under the code "adventure", with hints set to
     * level + 2000000 and seed 0, so hints differ per level while the code stays the same.
     */
    public static WordGridParameters adventureParams(AdventureProgress progress) {
        int level = progress.getLevel();
        LevelSpec spec = adventureSpec(progress);
        if (spec == null)
            return null;
        WordGridParameters params = new WordGridParameters();
        // Language is set to 0 by every builder in this class.
        params.language = 0;
        params.gameType = spec.gameType;
        params.category = spec.category;
        params.wordCount = spec.wordCount;
        params.variant = spec.variant;
        params.gridWidth = spec.width;
        params.gridHeight = spec.height;
        params.code = "adventure";
        params.hints = level + 2000000;
        params.seed = 0;
        return params;
    }

    /**
     * Names the game "day" plus the day value, the same form refreshDaily uses as its
     * WordSearchStats key, and sets seed and hints both to day + 1000000.
     */
    public static WordGridParameters dayParams(int day) {
        LevelSpec spec = daySpec(day);
        if (spec == null)
            return null;
        WordGridParameters params = new WordGridParameters();
        params.language = 0;
        params.gameType = spec.gameType;
        params.category = spec.category;
        params.wordCount = spec.wordCount;
        params.variant = spec.variant;
        params.gridWidth = spec.width;
        params.gridHeight = spec.height;
        params.code = "day" + day;
        params.seed = day + 1000000;
        params.hints = day + 1000000;
        return params;
    }

    /**
     * Looks up the table row and copies it; the row's seed column goes into hints, and params.seed
     * is not assigned here. Returns null when group or level is outside the tables.
     */
    public static WordGridParameters presetParams(int group, int level) {
        LevelSpec spec = specFor(group, level);
        if (spec == null)
            return null;
        WordGridParameters params = new WordGridParameters();
        params.language = 0;
        params.gameType = spec.gameType;
        params.category = spec.category;
        params.wordCount = spec.wordCount;
        params.variant = spec.variant;
        params.gridWidth = spec.width;
        params.gridHeight = spec.height;
        params.code = "L" + spec.levelId;
        params.hints = spec.seed;
        return params;
    }

    /**
     * Fixed parameters for a free game: 12x12, 20 words, game type 1 and category 91, with seed
     * and hints both 0.
     */
    public static WordGridParameters randomParams() {
        WordGridParameters params = new WordGridParameters();
        params.language = 0;
        params.gameType = 1;
        params.category = 91;
        params.wordCount = 20;
        // Variant 2 matches the one daySpec uses for every daily game.
        params.variant = 2;
        params.gridWidth = 12;
        params.gridHeight = 12;
        params.code = "rnd";
        params.seed = 0;
        params.hints = 0;
        return params;
    }

    /**
     * Loads the level given as group and returns game idx's formatted best time: null if that game
     * has no time yet, "" if out of range.
     */
    public static String bestTimeText(Context ctx, int group, int idx) {
        // Each call builds and loads a fresh store, so it always reads storage; group serves both
        // as the level to load and as the level to read.
        WordSearchStore	levels = new WordSearchStore(ctx);
        levels.loadLevel(group);
        return levels.getBestTimeText(group,idx);
    }

    /**
     * Each daily getter calls refreshDaily first, so the value returned is the one from the most
     * recent refresh, which is no older than one gate interval.
     */
    public String getTimeUntilMidnight() {
        refreshDaily();
        return timeUntilMidnight;
    }

    public int getTodayState() {
        refreshDaily();
        return todayState;
    }

    public String getDayLabel() {
        refreshDaily();
        return dayLabel;
    }

    /**
     * Counts solved games from bestTimes for a level in 1..NUM_LEVELS and returns 0 otherwise;
     * unlike getPercent it does not depend on cached totals.
     */
    public int countSolvedGames(int group) {
		if (group <= 0 || group > NUM_LEVELS) {
			return 0;
		}
   	
    	int ct = 0;
    	for (int i=1;i<=GAMES_PER_LEVEL;i++) {
    		if (progress[group].isFound(i))
    			++ct;
    	}
    	return ct;
    }

    /**
     * Returns the percent cached by recomputeTotals, which is 0 for a level this store has not
     * loaded.
     */
    public int getPercent(int group) {
		if (group <= 0 || group > NUM_LEVELS) {
			return 0;
		}
		
    	return progress[group].percent;
    }
    
    /**
     * Empty until all games of the level are solved.
     */
    public String getTotalTimeText(int group) {
		if (group <= 0 || group > NUM_LEVELS) {
			return "";
		}
		
    	return progress[group].totalTimeText;
    }
    
    /**
     * A sum of the per-game seconds; it is 0 until every game has a time, even when most are
     * solved.
     */
    public int getTotalTime(int group) {
		if (group <= 0 || group > NUM_LEVELS) {
			return 0;
		}
		
    	return progress[group].totalTime;
    }

    /**
     * Sums found games over all levels; slot 0 is always empty, so it adds nothing.
     */
    public int countCompletedLevels() {
    	// Example: levels with 15, 7 and 0 solved games and the rest empty give 22.
    	int ct = 0;
    	for (int i=0;i<=NUM_LEVELS;i++) {
    		ct += progress[i].countFound();
    	}
    	return ct;
    }

    /**
     * Out-of-range requests count as locked. Game n unlocks once game n-1 has a best time.
     */
    public boolean isGameLocked(int lvl, int game) {
    	// Example: game 3 of level 2 is locked while progress[2].bestTimes[1], the time of game 2,
    	// is 0.
    	if (lvl <= 0 || lvl > NUM_LEVELS || game <= 0 || game > GAMES_PER_LEVEL) {
    		return true;
    	}
    	
    	if (game == 1)
    		return false;	// first always unlocked
    	
    	// game-1-1 is the 0-based index of the previous game.
    	return (progress[lvl].bestTimes[game-1-1] == 0);
    	
    }
    
    /**
     * Returns the formatted best-time text: null for a game with no time, "" when out of range.
     */
    public String getBestTimeText(int lvl, int game) {
    	if (lvl <= 0 || lvl > NUM_LEVELS || game <= 0 || game > GAMES_PER_LEVEL) {
    		return "";
    	}
    	
    	// Reads the text cached by recomputeTotals, so a store that has not loaded this level
    	// returns null here as well.
    	return progress[lvl].timeTexts[game-1];
    }
    
    /**
     * Loads levels 1 through NUM_LEVELS in order and returns the first nonzero loadLevel code;
     * levels after that one are not loaded and keep their earlier contents. Returns 0 when all
     * load or have nothing stored.
     */
    public synchronized int loadAllLevels() {
		for (int i=0;i<NUM_LEVELS;i++) {
			// i + 1 turns the 0-based loop index into level numbers 1..NUM_LEVELS, which loadLevel
			// requires.
			int rc = loadLevel(i+1);
			if (rc != 0)
				return rc;
		}
		return 0;
	}
}
