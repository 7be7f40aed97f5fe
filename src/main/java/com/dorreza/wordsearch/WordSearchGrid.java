/*
 * Builds and restores a word-search puzzle held as a char grid indexed grid[x][y], plus a list of
 * WordEntry records. generate reads words according to parameters.gameType and sorts them longest
 * first. It then tries up to 100 fresh grids, in which placeWord drops each word at a random start
 * in a weighted random direction, and words may cross only on equal letters; empty cells are then
 * filled with random letters. save writes version, parameters, entries, word lines and grid as
 * '|'-separated sections through DeviceUtils.addChecksum, and load reads them back in the same
 * order. parameters must be set before placeWord, fillGrid or gridToString run, since all take the
 * grid size from it.
 */
package com.dorreza.wordsearch;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.DraviZo.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class WordSearchGrid {
    /**
     * Direction codes index DIRECTIONS and go clockwise from up, 1 through 8; 0 is left for an
     * entry that has not been placed.
     */
    public static final int DIRECTION_RIGHT = 3;
    public static final int DIRECTION_LEFT = 7;
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 5;
    public static final int DIRECTION_UP_RIGHT = 2;
    public static final int DIRECTION_DOWN_RIGHT = 4;
    public static final int DIRECTION_DOWN_LEFT = 6;
    public static final int DIRECTION_UP_LEFT = 8;
    /**
     * Unit steps (dx, dy) for each direction code, with y growing downward, so up is (0, -1); slot
     * 0 is null and must never be looked up.
     */
    public static final Point[] DIRECTIONS = {null,
            new Point(0, -1), new Point(1, -1), new Point(1, 0), new Point(1, 1),
            new Point(0, 1), new Point(-1, 1), new Point(-1, 0), new Point(-1, -1)
    };
    /**
     * Letter sets the filler draws from; which one a cell uses depends on parameters.language and
     * parameters.gameType in generate.
     */
    public static final CharSequence
            ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
            SPANISH_ACCENTED_LETTERS = "ÑÁÉÍÓÚ",
            PORTUGUESE_ACCENTED_LETTERS = "ÃÇÁÉÍÓÚ",
            TURKISH_LETTERS = "ÇĞİÖŞ",
            DIGITS = "0123456789",
            FIRST_TWELVE_LETTERS = "ABCDEFGHIJKL";

    public WordSearchGrid() {        baseValue = 1;
    }

    public WordGridParameters parameters;
    public ArrayList<String> wordLines;
    public char[][] grid = null;
    public ArrayList<WordEntry> wordEntries;

    /**
     * Replaced and reseeded at the start of each generate, so every draw in placeWord,
     * shuffleOrders and the filler follows from parameters.seed.
     */
    private Random random = new Random();
    private final int baseValue;
    /**
     * Counters of the last generate: failureCount counts tries rejected by the bounds branch in
     * placeWord, elapsedTime is in milliseconds, and attemptCount is how many full grids were
     * abandoned.
     */
    private int failureCount = 0;
    private long elapsedTime = 0;
    private int attemptCount = 0;

    /**
     * One word and where it sits: start and end are the cells of the first and last letter,
     * direction is a code from DIRECTIONS, order drives OrderComparator, and attempts sums
     * placement tries.
     */
    public class WordEntry {
        private final int formatVersion;

        public WordEntry() {
            this.formatVersion = 1;
        }

        public CharSequence text = "";
        public String hint = "";
        public int startX = 0;
        public int startY = 0;
        public int endX = 0;
        public int endY = 0;
        public int direction = 0;
        public int length = 0;
        public boolean found = false;
        public int extra = 0;
        public int order = 0;
        /**
         * attempts is not written by serialize, so a loaded entry starts again at 0.
         */
        public int attempts = 0;

        /**
         * Reads the 12 ';'-separated fields written by serialize and assigns them in place.
         * Returns 0 on success, -1 for empty input, -2 for fewer than 12 fields or a version other
         * than 1, and -4 when a number fails to parse. Because ';' separates fields, text and hint
         * must not contain it. A failure part way leaves the fields already assigned.
         */
        public synchronized int parse(String data) {
            if (TextUtils.isEmpty(data)) return -1;
            try {
                String[] split = data.split(";");
                if (split.length < 12) return -2;
                if (Integer.parseInt(split[0]) != 1) {
                    return -2;
                }
                text = split[1];
                hint = split[2];
                startX = Integer.parseInt(split[3]);
                startY = Integer.parseInt(split[4]);
                endX = Integer.parseInt(split[5]);
                endY = Integer.parseInt(split[6]);
                direction = Integer.parseInt(split[7]);
                length = Integer.parseInt(split[8]);
                found = Integer.parseInt(split[9]) == 1;
                extra = Integer.parseInt(split[10]);
                order = Integer.parseInt(split[11]);
            } catch (Throwable th) {
                Log.d("@@@@ " + "WORDSEARCH", "Load err :" + th.toString() + " | " + th.getLocalizedMessage());
                return -4;
            }
            return 0;
        }

        /**
         * Writes version 1, then text, hint, the four coordinates, direction, length, found as 1
         * or 0, extra and order, each followed by ';'. The trailing ';' yields an empty last piece
         * that String.split drops, so parse still sees 12 fields. Null text or hint is written as
         * empty.
         */
        public synchronized String serialize() {
            StringBuilder sb = new StringBuilder();
            sb.append(1);
            sb.append(";");

            sb.append(text == null ? "" : text);
            sb.append(";").append(hint == null ? "" : hint).append(";").append(startX).append(";").append(startY).append(";").append(endX).append(";").append(endY).append(";").append(direction).append(";").append(length).append(";").append(found ? 1 : 0).append(";").append(extra).append(";").append(order).append(";");
            return sb.toString();
        }
    }

    /**
     * Alphabetical order under the default locale's Collator at PRIMARY strength, so words that
     * differ only in case or accents compare equal.
     */
    private class CollatorComparator implements Comparator<WordSearchGrid.WordEntry> {
        public int compare(WordSearchGrid.WordEntry a, WordSearchGrid.WordEntry b) {
            java.text.Collator col = java.text.Collator.getInstance();
            col.setStrength(java.text.Collator.PRIMARY);
            return col.compare(a.text.toString(),b.text.toString());
        }
    }
    /**
     * Longer text first; equal lengths compare 0, and because Collections.sort is stable those
     * keep their incoming order.
     */
    private class LengthComparator implements Comparator<WordSearchGrid.WordEntry> {
        public int compare(WordSearchGrid.WordEntry a, WordSearchGrid.WordEntry b) {
            if (a.text.length() == b.text.length()) {
                return 0;
            } else if (a.text.length() > b.text.length()) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Ascending order value; used after shuffleOrders to put entries into the random order it
     * drew.
     */
    private class OrderComparator implements Comparator<WordSearchGrid.WordEntry> {
        public int compare(WordSearchGrid.WordEntry a, WordSearchGrid.WordEntry b) {
            if (a.order == b.order) {
                return 0;
            } else if (a.order < b.order) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Counts entries whose found flag is set; allWordsFound is therefore true for an empty list,
     * because 0 >= 0.
     */
    public int countFound() {
        int count = 0;
        for (int i = 0; i < wordEntries.size(); ++i) {
            if (wordEntries.get(i).found) {++count;}
        }
        return count;
    }
    public boolean allWordsFound() {
        return countFound() >= wordEntries.size();
    }

    // Returns true if an entry with this text has already been found.
    public boolean isWordFound(String wordText) {
        for (int i = 0; i < wordEntries.size(); ++i) {
            if (wordEntries.get(i).found && wordEntries.get(i).text.equals(wordText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the entries a random permutation of 1..n as their order values by drawing without
     * replacement. For three entries the pool starts as [1, 2, 3], and drawing index 1 gives the
     * first entry 2 and leaves [1, 3]. An empty list returns at once.
     */
    public void shuffleOrders(ArrayList<WordEntry> wordEntries) {
        int i;
        if (wordEntries.size() == 0) return;
        ArrayList<Integer> list = new ArrayList<>();
        for (i = 0; i < wordEntries.size(); i++) {
            list.add(i + 1);
        }
        for (i = 0; i < wordEntries.size(); i++) {
            int ind = random.nextInt(list.size());
            wordEntries.get(i).order = list.get(ind);
            list.remove(ind);
        }
    }

    /**
     * Tries up to 500 random starts and directions for entry wordIndex on the current grid. On
     * success it records start, end, direction and length on the entry, writes the letters into
     * grid and returns true; otherwise it leaves grid untouched and returns false.
     */
    private boolean placeWord(int wordIndex) {
        int x, y, dir, len, i, j, newChars, dirX = 0, dirY = 0;
        char c1, c2;
        boolean placeFound, found, horizontal, vertical;
        int gridWidth = parameters.gridWidth;
        int gridHeight = parameters.gridHeight;
        WordEntry entry = wordEntries.get(wordIndex);
        CharSequence wordText = entry.text;
        len = wordText.length();
        // A word must fit both sides even if it would only run across, so a 7-letter word is never
        // placed on a 10 by 6 grid.
        if (len > gridWidth || len > gridHeight) return false;
        // horizontal or vertical marks a word exactly as long as that side. Its start is then
        // pinned to the edge, which is the same cell the random formula would give (nextInt(1) is
        // 0) but uses no draw from random.
        horizontal = (len == gridWidth);
        vertical = (len == gridHeight);
        placeFound = false;
        // j ends as the index of the successful try, or 500 when none fit, and is then added to
        // entry.attempts.
        for (j = 0; j < 500; j++) {
            // Select random start position and direction
            x = 0;
            y = 0;
            // Direction is drawn from 1..100 with weights per variant. Variant 1 or below gives up
            // 10%, up-right 15%, right 20%, down-right 15%, down 15%, down-left 5%, left 15%,
            // up-left 5%. The final else of each chain is never reached, since rand1 is always
            // 1..100.
            if (parameters.variant <= 1) {
                int rand1 = random.nextInt(100) + 1;
                if (rand1 >= 1 && rand1 <= 10) { dir = DIRECTION_UP;
                } else if (rand1 >= 11 && rand1 <= 25) { dir = DIRECTION_UP_RIGHT;
                } else if (rand1 >= 26 && rand1 <= 45) { dir = DIRECTION_RIGHT;
                } else if (rand1 >= 46 && rand1 <= 60) { dir = DIRECTION_DOWN_RIGHT;
                } else if (rand1 >= 61 && rand1 <= 75) { dir = DIRECTION_DOWN;
                } else if (rand1 >= 76 && rand1 <= 80) { dir = DIRECTION_DOWN_LEFT;
                } else if (rand1 >= 81 && rand1 <= 95) { dir = DIRECTION_LEFT;
                } else if (rand1 >= 96 && rand1 <= 100) { dir = DIRECTION_UP_LEFT;
                } else { dir = DIRECTION_UP; }
            } else if (parameters.variant == 2) {
                // Variant 2 spreads the eight directions almost evenly, 12 or 13 chances in 100
                // each.
                int rand1 = random.nextInt(100) + 1;
                if (rand1 >= 1 && rand1 <= 12) { dir = DIRECTION_UP;
                } else if (rand1 >= 13 && rand1 <= 25) { dir = DIRECTION_UP_RIGHT;
                } else if (rand1 >= 26 && rand1 <= 38) { dir = DIRECTION_RIGHT;
                } else if (rand1 >= 39 && rand1 <= 50) { dir = DIRECTION_DOWN_RIGHT;
                } else if (rand1 >= 51 && rand1 <= 63) { dir = DIRECTION_DOWN;
                } else if (rand1 >= 64 && rand1 <= 75) { dir = DIRECTION_DOWN_LEFT;
                } else if (rand1 >= 76 && rand1 <= 88) { dir = DIRECTION_LEFT;
                } else if (rand1 >= 89 && rand1 <= 100) { dir = DIRECTION_UP_LEFT;
                } else { dir = DIRECTION_UP; }
            } else {
                // Any other variant favours backward runs: down-left and up-left 20% each, up 15%,
                // right only 5%, and up-right, down-right, down and left 10% each.
                int rand1 = random.nextInt(100) + 1;
                if (rand1 >= 1 && rand1 <= 15) { dir = DIRECTION_UP;
                } else if (rand1 >= 16 && rand1 <= 25) { dir = DIRECTION_UP_RIGHT;
                } else if (rand1 >= 26 && rand1 <= 30) { dir = DIRECTION_RIGHT;
                } else if (rand1 >= 31 && rand1 <= 40) { dir = DIRECTION_DOWN_RIGHT;
                } else if (rand1 >= 41 && rand1 <= 50) { dir = DIRECTION_DOWN;
                } else if (rand1 >= 51 && rand1 <= 70) { dir = DIRECTION_DOWN_LEFT;
                } else if (rand1 >= 71 && rand1 <= 80) { dir = DIRECTION_LEFT;
                } else if (rand1 >= 81 && rand1 <= 100) { dir = DIRECTION_UP_LEFT;
                } else { dir = DIRECTION_UP; }
            }

            dirX = DIRECTIONS[dir].x;
            dirY = DIRECTIONS[dir].y;

            // Start cells are picked so the word runs toward the inside of the grid. When the word
            // spans the full width or height the start is pinned to the edge. Example: width 10,
            // length 4, going right: x = nextInt(7) gives 0..6, so the last letter lands in column
            // 3..9.
            switch (dir) {
                default:
                    break;

                case DIRECTION_DOWN:
                    x = random.nextInt(gridWidth);
                    if (vertical)
                        y = 0;
                    else
                        y = random.nextInt(gridHeight - len + 1);
                    break;

                case DIRECTION_RIGHT:
                    if (horizontal)
                        x = 0;
                    else
                        x = random.nextInt(gridWidth - len + 1);
                    y = random.nextInt(gridHeight);
                    break;

                case DIRECTION_DOWN_RIGHT:
                    if (horizontal)
                        x = 0;
                    else
                        x = random.nextInt(gridWidth - len + 1);
                    if (vertical)
                        y = 0;
                    else
                        y = random.nextInt(gridHeight - len + 1);
                    break;

                case DIRECTION_UP_RIGHT:
                    if (horizontal)
                        x = 0;
                    else
                        x = random.nextInt(gridWidth - len + 1);
                    if (vertical)
                        y = gridHeight - 1;
                    else
                        y = gridHeight - 1 - random.nextInt(gridHeight - len + 1);
                    break;

                case DIRECTION_DOWN_LEFT:
                    if (horizontal)
                        x = gridWidth - 1;
                    else
                        x = gridWidth - 1 - random.nextInt(gridWidth - len + 1);
                    if (vertical)
                        y = 0;
                    else
                        y = random.nextInt(gridHeight - len + 1);
                    break;

                case DIRECTION_LEFT:
                    if (horizontal)
                        x = gridWidth - 1;
                    else
                        x = gridWidth - 1 - random.nextInt(gridWidth - len + 1);
                    y = random.nextInt(gridHeight);
                    break;

                case DIRECTION_UP_LEFT:
                    if (horizontal)
                        x = gridWidth - 1;
                    else
                        x = gridWidth - 1 - random.nextInt(gridWidth - len + 1);
                    if (vertical)
                        y = gridHeight - 1;
                    else
                        y = gridHeight - 1 - random.nextInt(gridHeight - len + 1);
                    break;

                case DIRECTION_UP:
                    x = random.nextInt(gridWidth);
                    if (vertical)
                        y = gridHeight - 1;
                    else
                        y = gridHeight - 1 - random.nextInt(gridHeight - len + 1);
                    break;

            }

            // Check if word fits without collisions in grid
            found = true;
            newChars = 0;
            for (i = 0; i < len; i++) {
                // The start ranges above keep every step in bounds, so this branch is a guard that
                // rejects the try and counts it in failureCount; it runs before each cell is read.
                if (x < 0 || x >= gridWidth || y < 0 || y >= gridHeight) {
                    found = false;
                    Log.d("@@@@ WORDSEARCH", "FATAL1");
                    failureCount++;
                    break;
                } else {
                    c1 = grid[x][y];
                    c2 = wordText.charAt(i);

                    // A filled cell can be shared only when it already holds the same letter,
                    // which lets words cross; newChars counts the empty cells the word would
                    // cover.
                    if ((c1 != 0) && (c1 != c2)) {
                        found = false;
                        break;
                    }
                    x += dirX;
                    y += dirY;
                    if (c1 == 0) { // empty char
                        newChars++;
                    }
                }
            }

            // In this mode a word may not lie entirely on letters already placed
            if (found && newChars == 0 && (parameters.gameType == 1) && (parameters.category == 94)) {
                found = false;
            }

            // After a full pass i equals len, and x, y sit one step past the last letter, so the
            // start is found by stepping back len times. Example: start (2, 5) going right with
            // length 4 ends the loop at x 6, giving startX 6 - 4 = 2 and endX 5.
            if (found) {
                placeFound = true;
                entry.direction = dir;
                entry.length = wordText.length();
                entry.startX = x - (i * dirX);
                entry.startY = y - (i * dirY);
                entry.endX = x - dirX;
                entry.endY = y - dirY;
                break;
            }

        }

        entry.attempts += j;

        // Letters are written only after the whole path passed the check, so a rejected try never
        // leaves partial letters in grid.
        if (placeFound) {// Insert word in grid

            x = entry.startX;
            y = entry.startY;

            for (i = 0; i < len; i++) {
                grid[x][y] = wordText.charAt(i);
                x += dirX;
                y += dirY;
            }


            return true;
        } else
            return false;
    }

    // Copies string data into grid, row by row. Length of data must equal width * height; '.' marks an empty cell.
    private int fillGrid(String gridData) {
        int gridWidth = parameters.gridWidth;
        int gridHeight = parameters.gridHeight;
        // grid is reallocated before the null check, so null data leaves an all-empty grid and
        // returns 0; a length mismatch returns -1 with that empty grid in place.
        grid = new char[gridWidth][gridHeight];
        if (gridData == null) return 0;
        long len = gridData.length();

        if (gridWidth * gridHeight != len) return -1;
        char c;
        // Characters are read row by row, so index i equals y * width + x; with width 3, the fifth
        // character (i = 4) goes to x 1, y 1.
        for (int y = 0, i = 0; y < parameters.gridHeight; y++) {
            for (int x = 0; x < parameters.gridWidth; x++) {
                c = gridData.charAt(i);
                grid[x][y] = (c == '.' ? 0 : c);
                i++;
            }
        }
        return 0;
    }

    /**
     * Inverse of fillGrid: rows top to bottom, empty cells written as '.', giving exactly width *
     * height characters.
     */
    private String gridToString() {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < parameters.gridHeight; y++) {
            for (int x = 0; x < parameters.gridWidth; x++) {
                char c = (grid[x][y] == 0) ? '.' : grid[x][y];
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Splits on '~' and keeps only non-empty pieces, so lines must not contain '~'. Null input
     * gives an empty list, and every path returns 0.
     */
    private int loadWordLines(String linesData) {
        wordLines = new ArrayList<String>();
        if (linesData == null) return 0;
        String[] sp = linesData.split("~");
        for (int i = 0; i < sp.length; i++) {
            if (TextUtils.isEmpty(sp[i]))
                continue;
            wordLines.add(sp[i]);
        }
        return 0;
    }

    /**
     * Each line is followed by '~'; the empty piece after the last one is dropped again when
     * loadWordLines splits.
     */
    private String wordLinesToString() {
        if (wordLines == null || wordLines.size() == 0)return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wordLines.size(); i++) {
            sb.append(wordLines.get(i)).append('~');
        }
        return sb.toString();
    }

    private int loadWordEntries(String entryData) {
        wordEntries = new ArrayList<WordEntry>();
        if (entryData == null) return 0;
        String[] sp = entryData.split("~");
        for (int i = 0; i < sp.length; i++) {
            if (TextUtils.isEmpty(sp[i]))
                continue;
            WordEntry wordEntry = new WordEntry();
            // An entry that fails to parse fails the load with its code.
            int result = wordEntry.parse(sp[i]);
            if (result != 0) return result;
            wordEntries.add(wordEntry);
        }
        return 0;
    }

    /**
     * Same '~' framing as wordLinesToString, with each entry in serialize form, which
     * loadWordEntries reads back.
     */
    private String entriesToString() {
        if (wordEntries == null || wordEntries.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wordEntries.size(); i++) {
            sb.append(wordEntries.get(i).serialize()).append('~');
        }
        return sb.toString();
    }

    /**
     * Returns 0 on success, -1 for empty input, -3 when removeChecksum gives null, -2 for fewer
     * than five sections or a version other than 1, the code from parameters.loadFrom or from the
     * first entry that fails to parse, or -4 on any exception. Parameters are loaded before the
     * grid because fillGrid takes its size from them.
     */
    public synchronized int load(String wordsearchData) {
        if (TextUtils.isEmpty(wordsearchData)) return -1;
        try {
            String data = DeviceUtils.removeChecksum(wordsearchData);
            if (data == null) return -3;
            // Sections are version, parameters, entries, word lines and grid. save ends with '|',
            // and split drops that trailing empty piece, while an empty middle section, such as no
            // entries, survives as an empty string.
            String[] sp = data.split("\\|");
            if (sp.length < 5) return -2;
            if (Integer.parseInt(sp[0]) != 1)
                return -2;

            // Fields replaced here and below stay replaced if a later section fails, so a failed
            // load can leave a mix of new and old state.
            parameters = new WordGridParameters();
            int result = parameters.loadFrom(sp[1]);
            if (result != 0) return result;

            result = loadWordEntries(sp[2]);
            if (result != 0) return result;

            result = loadWordLines(sp[3]);
            if (result != 0) return result;

            result = fillGrid(sp[4]);
            if (result != 0) return result;
        } catch (Throwable th) {
            Log.d("@@@@ " + "WORDSEARCH", "Load err :" + th.toString() + " | " + th.getLocalizedMessage());
            return -4;
        }

        return 0;
    }

    /**
     * Builds a new puzzle from words under the given parameters. Returns 0 when every required
     * word was placed, or 1 when all 100 grids failed; in that case grid holds the last partial
     * attempt with no filler.
     */
    public synchronized int generate(WordGridParameters parameters, ArrayList<CharSequence> words) {
        this.parameters = parameters;

        // Shuffled order; words that do not fit are dropped instead of failing the grid
        boolean permutations = (parameters.wordCount >= 1000);

        // Setup
        random = new Random();
        // A seed of 0 is replaced by a draw in 10000..99999 and written back into the caller's
        // parameters. Every later draw comes from this Random, so the same seed, parameters and
        // words give the same grid.
        if (this.parameters.seed == 0)
            this.parameters.seed = random.nextInt(90000) + 10000;
        random.setSeed(this.parameters.seed);

        long startTimeStamp = System.currentTimeMillis();

        wordEntries = new ArrayList<WordEntry>();
        // gameType 3: each line is split on whitespace, and every token starting with '@' becomes
        // an entry. Its text is the rest of the token after DeviceUtils.trimChars with the listed
        // punctuation, upper-cased. Each untrimmed line is kept in wordLines whether or not it
        // held such a token.
        if (parameters.gameType == 3) {
            wordLines = new ArrayList<String>();
            for (int i = 0; i < words.size(); i++) {
                String line = words.get(i).toString();
                String[] sp = line.trim().split("\\s");
                for (int j = 0; j < sp.length; j++) {
                    String word = sp[j];
                    if (word.length() <= 0 || ((word.charAt(0)) != '@'))
                        continue;
                    WordEntry wordEntry = new WordEntry();
                    wordEntry.text = DeviceUtils.trimChars(word.substring(1), ",.;:¿?¡!()'").toUpperCase();
                    wordEntries.add(wordEntry);
                }
                wordLines.add(line);
            }
        } else if (parameters.gameType == 4) {
            // gameType 4: only lines with '@' after the first character are kept. The entry text
            // is everything after the first '@', and the whole line goes to wordLines.
            wordLines = new ArrayList<String>();
            int sepIndex = 0;
            for (int i = 0; i < words.size(); i++) {
                String line = words.get(i).toString();
                sepIndex = line.indexOf('@');
                if (sepIndex <= 0) continue;
                wordLines.add(line);
                WordEntry wordEntry = new WordEntry();
                wordEntry.text = line.substring(sepIndex + 1);
                wordEntries.add(wordEntry);
            }
        } else {
            // gameType 2 splits each line at its first '@' into hint and text; a line with no '@'
            // past the first character still adds an entry, with empty text and hint. Other types
            // use each word unchanged.
            for (int i = 0; i < words.size(); i++) {
                WordEntry wordEntry = new WordEntry();
                if (parameters.gameType == 2) {
                    String line = words.get(i).toString();
                    int sepIndex = line.indexOf('@');
                    if (sepIndex > 0) {
                        wordEntry.hint = line.substring(0,sepIndex);
                        wordEntry.text = line.substring(sepIndex + 1);
                    }
                } else {
                    wordEntry.text = words.get(i);
                }
                wordEntries.add(wordEntry);
            }
        }

        // Longest words go first, while the grid is emptiest.
        Collections.sort(wordEntries, new LengthComparator());

        // In permutation mode the length order is replaced by the random order that shuffleOrders
        // draws.
        if (permutations) {
            shuffleOrders(wordEntries);
            Collections.sort(wordEntries, new OrderComparator());
        }

        // Generate
        failureCount = 0;
        elapsedTime = 0;
        attemptCount = 0;

        boolean gridComplete = false;
        int i, j;
        // Each pass starts from an empty grid. Without permutations, one word that fails ends the
        // pass, and the next pass retries all words. With permutations fullPlace never turns
        // false, so the first pass always counts as complete.
        for (i = 0; i < 100; i++) {
            grid = new char[parameters.gridWidth][parameters.gridHeight];
            boolean fullPlace = true;
            for (j = 0; j < wordEntries.size(); j++) {
                if (!placeWord(j)) {
                    if (permutations) {
                        continue;
                    }
                    fullPlace = false;
                    break;
                }
            }
            if (fullPlace) {
                gridComplete = true;
                break;
            }
        }
        // i is the number of passes before the complete one, or 100 when none completed.
        attemptCount += i;

        // Entries still at direction 0 were never placed, so in permutation mode they are removed;
        // the loop runs backward so a removal does not shift entries not yet checked.
        if ( gridComplete && permutations) {
            int k;

            for (k = wordEntries.size() - 1; k >= 0; k--) {
                if (wordEntries.get(k).direction == 0) {
                    wordEntries.remove(k);
                }
            }
        }

        // Filler runs only after a complete grid and only when variant > 0; otherwise empty cells
        // stay 0 and save as '.'. In language 2, 3 or 4 each cell has a 1 in 10 chance of drawing
        // from the extra letters. gameType 5 and 6 override the set for every cell.
        if (gridComplete && parameters.variant > 0) {
            // Place random chars
            for (int x = 0; x < parameters.gridWidth; x++)
                for (int y = 0; y < parameters.gridHeight; y++) {
                    if (grid[x][y] != 0)
                        continue;
                    CharSequence usedChars = ALPHABET;
                    // Because of &&, random.nextInt(10) is drawn only for the matching language,
                    // so other languages take no extra draw per cell.
                    if ((parameters.language == 2) && (random.nextInt(10) == 0)) {
                        usedChars = SPANISH_ACCENTED_LETTERS;
                    } else if ((parameters.language == 3) && (random.nextInt(10) == 0)) {
                        usedChars = PORTUGUESE_ACCENTED_LETTERS;
                    } else if ((parameters.language == 4) && (random.nextInt(10) == 0)) {
                        usedChars = TURKISH_LETTERS;
                    }
                    if (parameters.gameType == 5) {
                        usedChars = DIGITS;
                    }
                    if (parameters.gameType == 6) {
                        usedChars = FIRST_TWELVE_LETTERS;
                    }
                    grid[x][y] = usedChars.charAt(random.nextInt(usedChars.length()));
                }
        }

        // gameType 2 lists its hints in a fresh random order; every other type is sorted
        // alphabetically by CollatorComparator, so the placement order is not kept.
        if (parameters.gameType == 2) {
            shuffleOrders(wordEntries);
            Collections.sort(wordEntries, new OrderComparator());
        } else {
            Collections.sort(wordEntries, new CollatorComparator());
        }

        elapsedTime = System.currentTimeMillis() - startTimeStamp;

        return gridComplete ? 0 : 1;
    }

    /**
     * Section order and the leading version 1 must match load, which reads sp[0] through sp[4] in
     * this order after DeviceUtils.removeChecksum.
     */
    public synchronized String save() {
        String data = "1|" + parameters.toSaveString() + "|"
                + entriesToString()
                + "|" + wordLinesToString() + "|"
                + gridToString() + "|";
        data = DeviceUtils.addChecksum(data);
        return data;
    }

}
