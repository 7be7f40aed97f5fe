/*
 * Starts real game activities through GameDriver and checks what a player sees and gets: the grid
 * built for each mode, category and language, drags that find words, the hint icon, the pause and
 * menu panels, the finish panel with its results and stats, saving on leave, and the shared
 * screenshot. All tests use the application context and its "gamesets" preferences, which
 * setting() writes before a game or drag reads them. Time passes only through GameDriver.idle,
 * which moves the looper clock that the app's clock follows, so every elapsed-time check rests on
 * those calls. Fields that are not public, such as hintCol or pauseButtons, are reached by name
 * through GameDriver.get and the driver's tap helpers.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Each job of a game, through GameActivity, its GameView and GameSession as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.dorreza", "com.DraviZo"}) // the app's clock follows the looper's
public class GameJobsTest {
    // The application the activities run in, so preferences written through it are the ones the
    // game reads.
    final Context ctx = RuntimeEnvironment.getApplication();

    // A word that reads the same both ways also matches when dragged from end to start, so the
    // backwards-setting check must avoid such words.
    static boolean palindrome(CharSequence s) {
        return new StringBuilder(s).reverse().toString().equals(s.toString());
    }

    // commit() writes synchronously, so the value is stored before the next game or drag reads it.
    void setting(String key, boolean on) {
        ctx.getSharedPreferences("gamesets", 0).edit().putBoolean(key, on).commit();
    }

    /** A level game as the challenge menu starts it. */
    static WordGridParameters level(int n) {
        // Takes preset level n of group 1, resolves language setting 0 and resets the category to
        // suit it. The finish test expects level(1) to carry the code L101.
        WordGridParameters p = WordSearchStore.presetParams(1, n);
        p.language = WordGridParameters.resolveLanguage(0);
        p.resetCategory();
        return p;
    }

    @Test
    public void everyGameTypeInEveryLanguageHoldsItsListAndIsWonByDrags() {
        // Each pair is {mode, category}. Modes 2 to 6 use category 0, and the last entry plays the
        // user's own words.
        int[][] games = {{1, 1}, {1, 2}, {1, 3}, {1, 4}, {1, 5}, {1, 6}, {1, 7}, {1, 8}, {1, 9}, {1, 10}, {1, 11},
                {1, 12}, {1, 90}, {1, 91}, {1, 92}, {1, 93}, {1, 94}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {3, 91}};
        for (int i = 0; i < games.length; i++) {
            int mode = games[i][0], category = games[i][1];
            boolean byLetter = category == 92 || category == 93; // as many words as its letter has, up to the count
            // Letter categories only go through languages 0 and 1, and the rest cycle through 0 to
            // 4. For example, {1, 92} sits at index 14 and gets language 0, {1, 93} sits at index
            // 15 and gets 1, and {1, 12} at index 11 gets 1.
            int language = byLetter ? i % 2 : i % 5; // English: a word for every letter of A-Z
            String label = "mode " + mode + " category " + category + " language " + language;
            // Backwards finds are turned off before each game, so the first reversed drag below
            // must fail.
            setting("wordbackwards", false);
            WordGridParameters p = GameDriver.params(mode, category, language);
            if (i == games.length - 1) { // the user's own words, as the menu's "play my words" starts them
                p.extraData = "Apple river stone cloud green tiger piano music happy light ocean dream smile truth world bread";
                p.code = "usermade";
            }
            GameDriver d = new GameDriver(p);
            WordSearchGrid g = d.game.board.puzzle;
            // Letter categories may hold fewer words than wordCount, because a letter can have
            // fewer words, so only the other categories must match exactly.
            if (!byLetter) assertEquals(label, p.wordCount, g.wordEntries.size());
            assertTrue(label, g.wordEntries.size() > 0 && g.wordEntries.size() <= p.wordCount);
            // Language 0 must come out as 1 in the game's parameters, and languages 1 to 4 must be
            // kept.
            assertEquals(label + " list language", Math.max(language, 1), g.parameters.language);
            AppGlobal app = AppGlobal.getAppGlobal(d.activity);
            // The letter is the character after the first double quote in the category name. With
            // no quote, indexOf gives -1 and this takes the name's first character, which is
            // checked only for categories 92 and 93.
            String name = g.parameters.categoryName, letter = name.substring(name.indexOf('"') + 1, name.indexOf('"') + 2);
            WordSearchGrid.WordEntry back = null;
            // Each entry is read back off the grid letter by letter, so a placement that disagrees
            // with the entry's text fails here.
            for (WordSearchGrid.WordEntry w : g.wordEntries) {
                StringBuilder s = new StringBuilder();
                // Letter k sits at the start plus k times the direction's unit step. For example,
                // start (2,3) with step (1,-1) puts k=2 at cell (4,1).
                for (int k = 0; k < w.length; k++)
                    s.append(g.grid[w.startX + k * WordSearchGrid.DIRECTIONS[w.direction].x][w.startY + k * WordSearchGrid.DIRECTIONS[w.direction].y]);
                assertEquals(label, w.text.toString(), s.toString());
                // Picture mode needs a bitmap for every word's hint key.
                if (mode == 2) assertNotNull(label + " picture " + w.hint, app.getImageBitmap(ctx, w.hint, 64));
                if (mode == 6) assertNotNull(label, app.getDiamondBitmap(ctx, w.text.subSequence(0, 1).toString(), 64));
                // Phrase and question modes mark each word in its line with '@' before it. The
                // lines are upper-cased to match the upper-case entry text.
                if (mode == 3 || mode == 4) assertTrue(label, g.wordLines.toString().toUpperCase().contains("@" + w.text));
                // Category 94 repeats one word, so every entry must equal the first.
                if (category == 94) assertEquals(label, g.wordEntries.get(0).text, w.text);
                if (category == 92) assertTrue(label + " " + name, w.text.toString().startsWith(letter));
                if (category == 93) assertTrue(label + " " + name, w.text.toString().contains(letter));
                if (mode == 5) assertTrue(label, w.text.toString().matches("[0-9]{6}"));
                if (mode == 6) assertTrue(label, w.text.toString().matches("[A-L]{5}"));
                // Keeps the first non-palindrome for the backwards drag.
                if (back == null && !palindrome(w.text)) back = w;
            }

            // Copies are taken before the find so that the redraws after it can be compared
            // against them.
            Bitmap list = d.game.panel.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            Bitmap board = d.game.board.getBoardBitmap().copy(Bitmap.Config.ARGB_8888, false);
            // The sound pool is read from the SoundManager's "pool" field and cleared, so only the
            // find below can count as played.
            SoundPool pool = GameDriver.get(SoundManager.class, "pool");
            shadowOf(pool).clearPlayed();
            // Dragging from the word's end to its start is a backwards find, which stays unfound
            // while the setting is off.
            d.drag(back.endX, back.endY, back.startX, back.startY);
            assertFalse(label + " backwards is off", back.found);
            setting("wordbackwards", true);
            d.drag(back.endX, back.endY, back.startX, back.startY);
            assertTrue(label, back.found);
            // Only the backwards word is found so far, so the count must be exactly 1.
            assertEquals(label, 1, g.countFound());
            assertFalse(label + " the list shows the find", list.sameAs(d.game.panel.getBitmap()));
            assertFalse(label + " the bar is drawn", board.sameAs(d.game.board.getBoardBitmap()));
            assertTrue(label, shadowOf(pool).wasResourcePlayed(R.raw.coins));

            // The driver finds the remaining words. State 11 is the finish panel, and the final
            // draw renders a frame in that state.
            d.win();
            assertTrue(label, g.allWordsFound());
            assertEquals(label + " finish panel", 11, d.game.state.getState());
            d.draw();
        }
    }

    @Test
    public void theHintIconMarksTheFirstLetterOfAnUnfoundWordAfterItsDelay() {
        // Mode 1, category 1, language 0.
        GameDriver d = new GameDriver(GameDriver.params(1, 1, 0));
        RectF hint = GameDriver.get(d.game.panel, "hintRect");
        // hintCol stays -1 while the icon's delay has not passed.
        d.tap(hint);
        assertEquals("not before its delay", -1, (int) GameDriver.get(d.game.board, "hintCol"));
        // 45 s of looper time is enough for the delay to pass.
        GameDriver.idle(45000);
        d.tap(hint);
        int col = GameDriver.get(d.game.board, "hintCol"), row = GameDriver.get(d.game.board, "hintRow");
        WordSearchGrid.WordEntry marked = null;
        // The mark must sit on the first letter of a word not yet found.
        for (WordSearchGrid.WordEntry w : d.game.board.puzzle.wordEntries)
            if (w.startX == col && w.startY == row && !w.found) marked = w;
        assertNotNull(marked);
        d.find(marked);
        assertEquals("a find clears the mark", -1, (int) GameDriver.get(d.game.board, "hintCol"));
        // The delay starts again after a find, so an immediate tap marks nothing.
        d.tap(hint);
        assertEquals("the icon waits its delay again", -1, (int) GameDriver.get(d.game.board, "hintCol"));
    }

    @Test
    public void menuIconAndBackKeyPauseAndThePausePanelButtonsDoTheirJobs() {
        GameDriver d = new GameDriver(GameDriver.params(1, 90, 0));
        GameTimer t = d.game.state;
        // A 4-pixel square in the top-right corner falls on the menu icon.
        RectF menu = new RectF(d.game.viewWidth - 4, 0, d.game.viewWidth, 4); // the icon sits at the top right
        d.tap(menu);
        // State 3 is the pause panel. pauseButtons index 1 closes it back to state 1, which is
        // playing.
        assertEquals("paused", 3, t.getState());
        d.tap("pauseButtons", 1); // X
        assertEquals(1, t.getState());
        // A full back-key press, down then up, followed by an idle so the work it posts runs
        // before the state is read.
        d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameDriver.idle(100);
        assertEquals("back pauses", 3, t.getState());
        d.tap("pauseButtons", 5); // back to the game
        assertEquals(1, t.getState());
        d.tap(menu);
        // The time is read after pausing. A further 60 s must leave it unchanged.
        int time = t.getElapsedMillis();
        GameDriver.idle(60000);
        assertEquals("a pause stops the clock", time, t.getElapsedMillis());

        // The pause panel's menuButtons: 20 cycles the theme, 22 opens help, 23 starts
        // SettingsActivity, and 21 asks before sharing with a new alert dialog.
        d.tap("menuButtons", 20);
        assertEquals("the theme cycles", 4, d.game.settings.theme);
        d.tap("menuButtons", 22);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue("help opens", help.isShowing());
        d.tap("menuButtons", 23);
        assertEquals(SettingsActivity.class.getName(), shadowOf(d.activity).getNextStartedActivity().getComponent().getClassName());
        d.tap("menuButtons", 21);
        assertNotSame("share asks first", help, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // pauseButtons index 3 quits and finishes the activity.
        d.tap("pauseButtons", 3);
        assertTrue("quit leaves", d.activity.isFinishing());
    }

    @Test
    public void theLastFindRecordsTheGameShowsItsBestTimeAndTheFinishButtonsAnswerTheMenu() {
        GameDriver d = new GameDriver(level(1));
        // 3,603,000 ms is 3603 s. The stats expect 3605 s in total, shown as 1:00:05, so the
        // best-time text uses h:mm:ss.
        GameDriver.idle(3603000); // an hour and five seconds in all
        d.win();
        assertEquals("finish panel", 11, d.game.state.getState());
        SharedPreferences stats = ctx.getSharedPreferences("gamestats", 0);
        // Finishing writes counts of started and finished games, words found and total seconds to
        // the "gamestats" preferences.
        assertEquals(1, stats.getInt("GT_started", 0));
        assertEquals(1, stats.getInt("GT_finished", 0));
        assertEquals(d.game.board.puzzle.wordEntries.size(), stats.getInt("GT_words_found", 0));
        assertEquals(3605, stats.getInt("GT_total_time_secs", 0));
        assertEquals("1:00:05", WordSearchStore.bestTimeText(ctx, 1, 1));
        assertTrue(GameDriver.<String>get(d.game.modalPanel, "bestTimeText").endsWith(" : 1:00:05"));
        // After X the state is 10: the finished board with no panel. A tap on a cell plus an idle
        // brings state 11 back.
        d.tap("finishButtons", 1); // X: the finished board stays, a touch on it brings the panel back
        assertEquals(10, d.game.state.getState());
        d.tap(d.cell(0, 0));
        GameDriver.idle(100);
        assertEquals(11, d.game.state.getState());
        // Next ends the activity with RESULT_OK and a replay request for game 2 of the level.
        d.tap("finishButtons", 4); // next
        assertEquals(Activity.RESULT_OK, shadowOf(d.activity).getResultCode());
        Intent next = shadowOf(d.activity).getResultIntent();
        assertTrue(next.getBooleanExtra("replay", false));
        assertEquals(2, next.getIntExtra("nextgame", 0));
        assertTrue(d.activity.isFinishing());

        // Retry on a level returns the same parameters, so its code and hints must match a fresh
        // level(1).
        GameDriver retry = new GameDriver(level(1));
        retry.win();
        retry.tap("finishButtons", 2);
        WordGridParameters again = shadowOf(retry.activity).getResultIntent().getParcelableExtra("gameparams");
        assertEquals(Activity.RESULT_OK, shadowOf(retry.activity).getResultCode());
        assertEquals("L101", again.code);
        assertEquals(level(1).hints, again.hints);

        // Mode 5 is not a level. Its retry returns parameters with seed 0, which the check's
        // message calls a new puzzle.
        GameDriver another = new GameDriver(GameDriver.params(5, 0, 0));
        another.win();
        another.tap("finishButtons", 2);
        Intent r = shadowOf(another.activity).getResultIntent();
        assertTrue(r.getBooleanExtra("replay", false));
        WordGridParameters fresh = r.getParcelableExtra("gameparams");
        assertEquals(5, fresh.gameType);
        assertEquals("a new puzzle", 0, fresh.seed);

        // Builds adventure parameters as the menu's adventure button does, marked complete.
        AdventureProgress journey = new AdventureProgress(ctx); // the menu's adventure button
        journey.restoreState();
        WordGridParameters a = WordSearchStore.adventureParams(journey);
        a.language = WordGridParameters.resolveLanguage(0);
        a.resetCategory();
        a.isAdventure = true;
        a.isComplete = true;
        GameDriver world = new GameDriver(a);
        // An adventure game opens on its panel in state 3. pauseButtons index 5 starts play.
        assertEquals("it opens on its panel", 3, world.game.state.getState());
        world.tap("pauseButtons", 5);
        world.win();
        world.tap("finishButtons", 4); // next world
        r = shadowOf(world.activity).getResultIntent();
        assertTrue(r.getBooleanExtra("replay", false));
        WordGridParameters nextWorld = r.getParcelableExtra("gameparams");
        // Next in an adventure returns the following world's parameters, whose hints must be
        // 2000001.
        assertEquals("the next level", 2000001, nextWorld.hints);
        assertTrue(nextWorld.isAdventure);
    }

    @Test
    public void leavingMidGameSavesItBeforeTheMenuResumesSoContinueRestoresItAndStartAsksFirst() {
        MenuDriver m = new MenuDriver();
        // Games screen (3), then easy options (11), then Start (55).
        m.tap(3);
        m.tap(11);
        m.tap(55); // Start
        // The menu pauses and stops while the game activity covers it.
        m.ctl.pause().stop();
        GameDriver d = new GameDriver(m.game(55));
        WordSearchGrid g = d.game.board.puzzle;
        d.find(g.wordEntries.get(0));
        // 5 s of play, so the restored clock can be checked to be at least that much later.
        GameDriver.idle(5000);
        // The board as it should be saved, with one word found.
        String words = g.save();
        d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        d.tap("pauseButtons", 3); // back to the menu
        // Android's order: the finishing game pauses, the menu gets the result and resumes, and
        // only then is the game stopped and destroyed.
        d.ctl.pause();
        // Hands the game's result to the menu before it resumes, keeping Android's order from the
        // comment above.
        m.activity.onActivityResult(55, shadowOf(d.activity).getResultCode(), shadowOf(d.activity).getResultIntent());
        m.ctl.restart().resume();
        StringBuffer key = new StringBuffer(), saved = new StringBuffer();
        // The saved board is read back from the stats kept under the "manual" code.
        new WordSearchStats().getCategoryStrings(ctx, "manual", key, saved);
        assertEquals(words, saved.toString());
        assertEquals(1, WordSearchStats.getCategoryCorrect(ctx, "manual"));

        m.tap(3);
        // Continue (10) must rebuild the same board, with the found word, running, and the clock
        // carried over.
        m.tap(10); // Continue
        GameDriver c = new GameDriver(m.game(10));
        assertEquals(words, c.game.board.puzzle.save());
        assertTrue(c.game.board.puzzle.wordEntries.get(0).found);
        assertEquals("playing on", 1, c.game.state.getState());
        assertTrue(c.game.state.getElapsedMillis() >= 6000);
        // Start (55) while a saved game exists opens a confirmation dialog instead of starting a
        // game.
        m.tap(11);
        m.tap(55);
        assertNull("Start asks first", m.started());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The first game, paused earlier, is stopped and destroyed only now.
        d.ctl.stop().destroy();
    }

    @Test
    public void shareSavesAJpegOfListBoardAndFooterAndOffersItToOtherApps() throws Exception {
        GameDriver d = new GameDriver(GameDriver.params(3, 0, 3));
        // Opens the menu through the top-right icon, taps share (21) and accepts its confirmation.
        // idle(0) runs the work this posts.
        d.tap(new RectF(d.game.viewWidth - 4, 0, d.game.viewWidth, 4));
        d.tap("menuButtons", 21);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameDriver.idle(0);

        // The shared image is offered through a chooser that wraps an ACTION_SEND intent with the
        // file as its stream.
        Intent chooser = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(uri.getPath());
        assertEquals(d.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getParentFile());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // A JPEG file starts with the bytes FF D8.
        assertEquals("JPEG", 0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int list = d.game.panel.getBitmap().getHeight(), board = d.game.board.getBoardBitmap().getHeight();
        // The shot stacks the word list, the board and a footer, so it is taller than the first
        // two together and as wide as the wider of them.
        assertTrue("list, board and a footer", shot.getHeight() > list + board);
        assertEquals(Math.max(d.game.panel.getBitmap().getWidth(), d.game.board.getBoardBitmap().getWidth()), shot.getWidth());
    }
}
