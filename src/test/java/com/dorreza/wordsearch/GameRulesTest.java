/*
 * Checks, without any activity, the rules the game stands on. The word loader turns each list
 * format into words for a grid of a given size and count. Parameters survive both their save
 * string and a parcel, and each malformed string gets its own negative code. A saved grid and
 * timer load back only when their checksum and layout hold. Each test builds its objects fresh,
 * and ctx serves only to reach the app's bundled lists.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import com.DraviZo.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the game rests on: word list formats, the parameters' save string, a saved game. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Bare parameters for a square grid with language 1, category 1 and variant 2. The tests
     * override category where one needs another.
     */
    static WordGridParameters params(int type, int size, int words) {
        WordGridParameters p = new WordGridParameters();
        p.gameType = type;
        p.language = 1;
        p.category = 1;
        p.variant = 2;
        p.gridWidth = p.gridHeight = size;
        p.wordCount = words;
        return p;
    }

    /** What the loader draws from a list whose lines are given (it caches lists by file name). */
    ArrayList<CharSequence> draw(WordGridParameters p, String file, String... lines) {
        WordListLoader loader = new WordListLoader();
        WordListLoader.WordCategory list = new WordListLoader.WordCategory();
        list.fileName = file;
        list.entries.addAll(Arrays.asList(lines));
        loader.categories.add(list);
        ArrayList<CharSequence> out = new ArrayList<>();
        loader.generateWordList(ctx, p, out);
        return out;
    }

    /**
     * Counts how many of the given texts were drawn. This is used where the rules allow exactly
     * one of several alternatives.
     */
    static int count(ArrayList<CharSequence> l, String... any) {
        int n = 0;
        for (String s : any) n += l.contains(s) ? 1 : 0;
        return n;
    }

    @Test
    public void wordListsReadEachFormatAndAMissingFileGivesNoWords() {
        WordListLoader.WordCategory animals = new WordListLoader.WordCategory();
        animals.load("animals_en.txt", ctx);
        assertEquals("the [title] line", "Animals", animals.title);
        // The title line and blank lines are not kept as entries.
        assertTrue(animals.entries.size() > 20 && !animals.entries.contains("") && !animals.entries.contains("Animals"));

        WordListLoader.WordCategory none = new WordListLoader.WordCategory();
        none.load("none_en.txt", ctx);
        assertEquals("", none.title);
        assertTrue(none.entries.isEmpty());
        ArrayList<CharSequence> out = new ArrayList<>();
        WordGridParameters unknown = params(1, 10, 10);
        // The loader has no list for category 13, so no words come out.
        unknown.category = 13; // no list of its own
        new WordListLoader().generateWordList(ctx, unknown, out);
        assertTrue(out.isEmpty());

        // pictures: key=WORD or key=WORD,WORD; one per key, 4 letters up to the grid side, none inside another
        ArrayList<CharSequence> pics = draw(params(2, 10, 20), "images_en.txt", "sky=blue sky", "owl=OWL", "long=ABCDEFGHIJK",
                "nokey", "moon=MOON", "moon=LUNAR", "star=STAR", "starfish=STARFISH", "pets=HORSE,DONKEY");
        // The key, then '@', then the word upper-cased with its space removed: "sky=blue sky"
        // gives "sky@BLUESKY".
        assertTrue(pics.contains("sky@BLUESKY"));
        assertEquals(1, count(pics, "moon@MOON", "moon@LUNAR"));
        assertEquals(1, count(pics, "star@STAR", "starfish@STARFISH"));
        assertEquals(1, count(pics, "pets@HORSE", "pets@DONKEY"));
        // Four in all: sky, one moon, one of star and starfish, and one pets. owl is too short,
        // long is 11 letters against a side of 10, and nokey has no '='.
        assertEquals(4, pics.size());

        // questions: "clue. ANSWER", the answer 3 letters or more, punctuation trimmed
        ArrayList<CharSequence> questions = draw(params(4, 10, 20), "questions_en.txt", "Red planet. mars.", "Two. AB", "No dot here", "One plus one. TWO");
        // "Two. AB" has an answer of only 2 letters and "No dot here" has no clue. "mars." loses
        // its dot, is upper-cased and gets '@' before it.
        assertEquals(Arrays.asList("One plus one. @TWO", "Red planet. @MARS"), sorted(questions));

        // phrases: valid words get an '@' until the count is reached; the line is kept whole
        assertEquals(Arrays.asList("The @cats @doormat, extraordinarily @green!"),
                draw(params(3, 10, 3), "phrases_en.txt", "The cats doormat, extraordinarily green!"));
        assertEquals(Arrays.asList("@Happy people smile"), draw(params(3, 10, 1), "phrases_en.txt", "Happy people smile"));

        // plain words: more than 3 letters, up to the grid side, upper case without spaces
        assertEquals(Arrays.asList("BLACKBIRD", "SEALION"), sorted(draw(params(1, 9, 20), "animals_en.txt", "Sea lion", "Cat", "blackbird", "hummingbird")));
        WordGridParameters one = params(1, 9, 4);
        // Category 94 repeats its one word until the count of 4 is reached.
        one.category = 94;
        assertEquals(Arrays.asList("LLAMA", "LLAMA", "LLAMA", "LLAMA"), draw(one, "various_en.txt", "llama"));
    }

    /**
     * Sorts in place by text and returns the same list, so the draw order does not affect the
     * comparison.
     */
    static ArrayList<CharSequence> sorted(ArrayList<CharSequence> l) {
        l.sort((a, b) -> a.toString().compareTo(b.toString()));
        return l;
    }

    @Test
    public void parametersSurviveTheirSaveStringAndParcelAndBadStringsAreRefused() {
        WordGridParameters p = params(3, 12, 15);
        p.hints = 7;
        p.seed = 12345;
        p.code = "usermade";
        p.categoryName = "Frases";
        p.extraData = "Some words of mine";
        WordGridParameters q = new WordGridParameters();
        // 0 means the load succeeded, and the reloaded object must write the same string back.
        assertEquals(0, q.loadFrom(p.toSaveString()));
        assertEquals(p.toSaveString(), q.toSaveString());

        p.categoryName = "";
        p.extraData = "";
        WordGridParameters r = new WordGridParameters();
        // Empty trailing fields must still load and write back the same.
        assertEquals("empty name and words at the end", 0, r.loadFrom(p.toSaveString()));
        assertEquals(p.toSaveString(), r.toSaveString());

        p.highlighted = true;
        p.playerNumber = 2;
        p.saveData = "x";
        p.isAdventure = true;
        p.isComplete = true;
        // The parcel also carries highlighted, playerNumber, saveData, isAdventure and isComplete,
        // and setDataPosition(0) rewinds it before reading.
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WordGridParameters s = WordGridParameters.CREATOR.createFromParcel(parcel);
        assertEquals(p.toSaveString(), s.toSaveString());
        assertTrue(s.highlighted && s.isAdventure && s.isComplete);
        assertEquals(2, s.playerNumber);
        assertEquals("x", s.saveData);

        // Each refusal has its own code: -101 for an empty string, -102 for too few fields, -103
        // for a string starting with 2 instead of 1, and -104 for a word where a number belongs.
        assertEquals(-101, q.loadFrom(""));
        assertEquals(-102, q.loadFrom("1;3;1;1;2"));
        assertEquals(-103, q.loadFrom("2;3;1;1;2;15;12;12;7;12345;code;"));
        assertEquals(-104, q.loadFrom("1;three;1;1;2;15;12;12;7;12345;code;"));
    }

    @Test
    public void aSavedGameLoadsBackAsItWasAndDamagedSavesAreRefused() {
        WordGridParameters p = params(3, 8, 3);
        p.code = "manual";
        WordSearchGrid g = new WordSearchGrid();
        // Three '@' words on an 8 by 8 grid. The second is then marked found with a negative extra
        // value that must survive the save.
        assertEquals(0, g.generate(p, new ArrayList<CharSequence>(Arrays.asList("El @perro y el @gato, en la @casa."))));
        g.wordEntries.get(1).found = true;
        g.wordEntries.get(1).extra = -751220;
        String saved = g.save();

        WordSearchGrid back = new WordSearchGrid();
        assertEquals(0, back.load(saved));
        assertEquals(saved, back.save());
        assertEquals(1, back.countFound());
        assertTrue(back.wordEntries.get(1).found);
        assertEquals(-751220, back.wordEntries.get(1).extra);
        assertArrayEquals(g.grid, back.grid);
        assertEquals(g.wordLines, back.wordLines);

        // The data without its checksum, used to build damaged saves that carry a valid checksum.
        String data = DeviceUtils.removeChecksum(saved);
        assertEquals(-1, new WordSearchGrid().load(""));
        // Changing a letter without redoing the checksum gives -3.
        assertEquals("altered", -3, new WordSearchGrid().load(saved.replace("PERRO", "PERRA")));
        // A first character of 2 with a valid checksum gives -2. Cutting the last two characters
        // and closing with '|' gives -1.
        assertEquals("another version", -2, new WordSearchGrid().load(DeviceUtils.addChecksum("2" + data.substring(1))));
        assertEquals("grid of the wrong size", -1, new WordSearchGrid().load(DeviceUtils.addChecksum(data.substring(0, data.length() - 2) + "|")));
        assertEquals(-2, new WordSearchGrid().load(DeviceUtils.addChecksum("1|" + p.toSaveString() + "|")));

        // Timer saves are "1|millis|state|" with a checksum. State 11 comes back as 10 and state 3
        // as 1, and a save without a checksum gives -3.
        GameTimer t = new GameTimer(null);
        assertEquals(0, t.restore(DeviceUtils.addChecksum("1|65000|11|")));
        assertEquals("an abandoned game comes back finished", 10, t.getState());
        assertEquals(65000, t.getElapsedMillis());
        assertEquals(0, t.restore(DeviceUtils.addChecksum("1|5000|3|")));
        assertEquals("a paused game comes back running", 1, t.getState());
        assertEquals(-3, t.restore("1|5000|3|"));
    }
}
