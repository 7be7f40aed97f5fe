/*
 * Keeps lifetime game statistics and per-level results in the "gamestats" shared preferences.
 * Totals live in GT_ keys and are mirrored in this object's fields: load fills the fields, and
 * recordGame reloads them, updates them from a finished grid and writes all of them back in one
 * commit. Per-level results use keys "G_<code>_C", "_S" and "_W". The count of solved daily
 * puzzles is stored as a checksummed string rather than an int.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.DraviZo.DeviceUtils;

public class WordSearchStats {
	/**
	 * In-memory copies of the GT_ totals; they hold zeros until load or recordGame reads them.
	 */
	int gamesStarted = 0, gamesFinished = 0, wordsFound = 0, imagesFound = 0, phrasesFound = 0, questionsFound = 0,
			numbersFound = 0, gemsFound = 0, totalTimeSecs = 0, cotdSolved = 0;
	
	private static final String COTD_LAST_SOLVED = "cotd_last_solved";

	/**
	 * Returns 0 if no result was saved for code, 1 for a failed attempt and 2 for a success, as
	 * written by saveCategoryResult.
	 */
	public static int getCategoryCorrect(Context c, String code) {
		SharedPreferences pref = c.getSharedPreferences("gamestats", Activity.MODE_PRIVATE);
		return pref.getInt("G_"+code+"_C", 0);
	}

	/** LOAD/SAVE STATS **/
	private void loadStats(Context c) {
		SharedPreferences pref = c.getSharedPreferences("gamestats", Activity.MODE_PRIVATE);
		gamesStarted = pref.getInt("GT_started", 0);
		gamesFinished = pref.getInt("GT_finished", 0);
		wordsFound = pref.getInt("GT_words_found", 0);
		imagesFound = pref.getInt("GT_images_found", 0);
		phrasesFound = pref.getInt("GT_phrases_found", 0);
		questionsFound = pref.getInt("GT_questions_found", 0);
		numbersFound = pref.getInt("GT_numbers_found", 0);
		gemsFound = pref.getInt("GT_gems_found", 0);
		totalTimeSecs = pref.getInt("GT_total_time_secs", 0);
		cotdSolved = readCotdCount(pref, "GT_solved_cotd");
	}

	private void saveStats(Context c) {
		SharedPreferences pref = c.getSharedPreferences("gamestats", Activity.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putInt("GT_started", gamesStarted);
		ed.putInt("GT_finished", gamesFinished);
		ed.putInt("GT_words_found", wordsFound);
		ed.putInt("GT_images_found", imagesFound);
		ed.putInt("GT_phrases_found", phrasesFound);
		ed.putInt("GT_questions_found", questionsFound);
		ed.putInt("GT_numbers_found", numbersFound);
		ed.putInt("GT_gems_found", gemsFound);
		ed.putInt("GT_total_time_secs", totalTimeSecs);
		writeCotdCount(ed, "GT_solved_cotd", cotdSolved);
		ed.commit();
	}

	private String getLastCotdSolved(Context c) {
		SharedPreferences pref = c.getSharedPreferences("gamestats", Activity.MODE_PRIVATE);
		return pref.getString(COTD_LAST_SOLVED,"");
	}

	private void setLastCotdSolved(Context c, String last) {
		SharedPreferences pref = c.getSharedPreferences("gamestats", Activity.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString(COTD_LAST_SOLVED, last);
		ed.commit();
	}

	/**
	 * A missing, short or unparsable value, or any exception, reads as 0. The first two characters
	 * of the checked string are skipped to match the "13" prefix written by writeCotdCount, so a
	 * count of 7 is stored from "137".
	 */
	private int readCotdCount(SharedPreferences pref, String key) {
		try {
		String count = pref.getString(key, "");
		if (count==null || count.length()==0) return 0;
		count = DeviceUtils.removeChecksum(count);
		if (count==null || count.length()==0 || count.length()<3) return 0;

		return Integer.parseInt(count.substring(2));
		} catch (Exception e) {
			return 0;
		}
	}
	
	private void writeCotdCount(Editor ed, String key, int val) {
		ed.putString(key, DeviceUtils.addChecksum("13"+val));
	}

	public void load(Context c) {
		loadStats(c);
	}

	public void getCategoryStrings(Context c, String code, StringBuffer solutionStr, StringBuffer wordsStr) {
		SharedPreferences pref = c.getSharedPreferences("gamestats", Activity.MODE_PRIVATE);
		solutionStr.append(pref.getString("G_"+code+"_S","")); 
		wordsStr.append(pref.getString("G_"+code+"_W","")); 
	}

	/**
	 * Reloads the totals first, so counts written straight to preferences, such as by
	 * incrementGamesStarted, survive when saveStats writes every field back.
	 */
	public synchronized void recordGame(Context c, WordSearchGrid grid, int secs) {
		//save best time
		if (grid.parameters.isLevelCode())
			WordSearchStore.recordBestTime(c, grid.parameters.getLevelGroup(), grid.parameters.getLevelNumber(), secs);

		//advance adventure if from adventure
		if (grid.parameters.isAdventure) {
			AdventureProgress prog = new AdventureProgress(c);
			prog.restoreState();
			prog.advance();
		}

		loadStats(c);
		
		gamesFinished++;
		// Found counts grow by the grid's entry count for its game type; other types still add to
		// gamesFinished and the time.
		if (grid.parameters.gameType==1) wordsFound+=grid.wordEntries.size();
		else if (grid.parameters.gameType==2) imagesFound+=grid.wordEntries.size();
		else if (grid.parameters.gameType==3) phrasesFound+=grid.wordEntries.size();
		else if (grid.parameters.gameType==4) questionsFound+=grid.wordEntries.size();
		else if (grid.parameters.gameType==5) numbersFound+=grid.wordEntries.size();
		else if (grid.parameters.gameType==6) gemsFound+=grid.wordEntries.size();
		totalTimeSecs+=secs;
		
		if (grid.parameters.isDayCode()) {
			//check that this is the first time they are solving today
			String lastCotdSolved = getLastCotdSolved(c);
			// Only the last solved code is remembered, so solving the same daily puzzle twice in a
			// row counts once.
			if (lastCotdSolved==null || !(lastCotdSolved.equals(grid.parameters.code))) {
				cotdSolved++;
				setLastCotdSolved(c, grid.parameters.code);
			}
		}

		//achievements
		if (grid.parameters.gridWidth>=19 && grid.parameters.gridHeight>=19 && grid.parameters.variant>=3) AchievementHelper.unlockAchievement(c, "megaws1");
		if (secs<=60 && grid.parameters.variant>=1) AchievementHelper.unlockAchievement(c, "quick1");
		if (grid.parameters.playerNumber>0) AchievementHelper.unlockAchievement(c, "bluetooth");
		
        saveStats(c);
	}

	public void saveCategoryResult(Context c, String code, String solutionStr, String wordsStr, boolean success) {
		SharedPreferences pref = c.getSharedPreferences("gamestats", Activity.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putInt("G_"+code+"_C", (success?2:1));
		ed.putString("G_"+code+"_S", solutionStr);
		ed.putString("G_"+code+"_W", wordsStr);
		ed.commit(); 
	}

	/**
	 * Updates preferences only, not gamesStarted; the field catches up on the next load or
	 * recordGame.
	 */
	public void incrementGamesStarted(Context c) {
		SharedPreferences pref = c.getSharedPreferences("gamestats", Activity.MODE_PRIVATE);
		int val = pref.getInt("GT_started", 0);
		Editor ed = pref.edit();
		ed.putInt("GT_started", val+1);
		ed.commit();
	}

	/**
	 * Total seconds per item found. For example, 300 seconds over 40 items gives 7.5, returned as
	 * 7. A ratio of 1 or less returns 1, and zero time or zero items returns 0.
	 */
	public int getSecondsPerItem() {
		int tot = getTotalFound();
		if (totalTimeSecs==0 || tot==0) return 0;
		float result = totalTimeSecs; 
		result = result/tot;
		if (result>1f) return (int)result;
		return 1;
	}

	public String getTimeText() {
		// Zero shows as "0:00" without calling formatTime.
		if (totalTimeSecs==0) return "0:00";
		return WordSearchStore.formatTime(totalTimeSecs);
	}

	public int getTotalFound() {
		// Sum of the six found counters; solved daily puzzles are not included.
		return wordsFound+imagesFound+phrasesFound+questionsFound+numbersFound+gemsFound;
	}
}
