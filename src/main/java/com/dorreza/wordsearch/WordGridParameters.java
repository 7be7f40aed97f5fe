/*
 * Describes one word-search game setup, from type, language, grid size and word count to a code
 * string, along with play state such as highlight, player number and saved data. Setups come from
 * GameSettings through getGridSize, computeWordCount and resolveLanguage, from a save string
 * through loadFrom, or from a parcel through CREATOR. toSaveString and loadFrom must keep the same
 * field order, and so must writeToParcel and the Parcel constructor. The code string drives the
 * level helpers, mapping codes such as "L312" to a group and a level number.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.DraviZo.DeviceUtils;

/**
 * Game setup. It has two serialized forms: the ';'-separated save string (version prefix plus 12
 * fields, without the highlight, player number or adventure flag) and the parcel (17 strings that include
 * that state).
 */
public class WordGridParameters implements Parcelable
{
    int gameType = 0;
    int language = 0;
    int category = 0;
    int variant = 0;
    int wordCount = 0;
    int gridWidth = 0;
    int gridHeight = 0;
    int hints = 0;

    int seed = 0;
    /**
     * Set to "manual" for setups built from GameSettings, which makes isLevelCode and isDayCode
     * both false.
     */
    String code = "";
    String categoryName = "";
    String extraData = "";

    boolean highlighted = false;
    int playerNumber = 0;
    String saveData = "";

    boolean isAdventure = false;
    boolean isComplete = false;

	public WordGridParameters()
	{
	    reset();
	}

    /**
     * A positive language is returned unchanged. Zero or a negative value picks a default from
     * the device language index: 2 or 4 gives 2, 3 gives 3, 7 gives 4, and anything else gives 1.
     */
    public static int resolveLanguage(int language)
    {
        if (language > 0)
            return language;

        int lang = DeviceUtils.getLanguageIndex();

        if (lang == 2 ||
                lang == 4)
            return 2;

        if (lang == 3)
            return 3;

        if (lang == 7)
            return 4;

        return 1;
    }

    /**
     * The word count is the longer side times a side factor times a density factor, truncated. For
     * a 12x12 grid with density 2: 12 * 1.25 * 0.66 = 9.9, giving 9. Density 3 and unknown
     * densities use a factor of 1. The side factor looks only at hh.
     */
    static int computeWordCount(int hh, int vv, int gameType, int density)
    {
        // This pair skips the factors and returns a fixed 1000.
        if (gameType == 1 && density == 5)
            return 1000;

        float wordCountFactor = 1;
        switch (density)
        {
            case 1:
                wordCountFactor = 0.4f;
                break;
            case 2:
                wordCountFactor = 0.66f;
                break;
            case 4:
                wordCountFactor = 1.5f;
                break;
            case 5:
                wordCountFactor = 2.5f;
                break;
        }

        // Sides up to 10 use 1, sides 11 to 17 use 1.25, and 18 or more use 1.4.
        float sideAdjustFactor = hh > 10 ? (hh < 18 ? 1.25f : 1.4f) : 1;

        int wordCount = (int) (Math.max(hh, vv) * sideAdjustFactor * wordCountFactor);
        // Type 4 is capped at 18 words: a 20x22 grid at density 4 gives 22 * 1.4 * 1.5 = 46.2,
        // which is cut to 18.
        if (gameType == 4 && wordCount > 18)
            wordCount = 18;

        if (gameType == 2 && wordCount > 49)
            wordCount = 56;

        return wordCount;
    }

    /**
     * Sizes 1 to 13 give a square with side size + 6, so size 6 gives 12x12; 14 and 15 give 19x21
     * and 20x22; any other value, 0 included, gives 10x10. x is the width and y the height.
     */
    static Point getGridSize(int size)
    {
        Point ret = new Point(10,10);
        switch (size)
        {
            case 1:
                ret.set(7,7);
                break;
            case 2:
                ret.set(8,8);
                break;
            case 3:
                ret.set(9,9);
                break;
            case 4:
                ret.set(10,10);
                break;
            case 5:
                ret.set(11,11);
                break;
            case 6:
                ret.set(12,12);
                break;
            case 7:
                ret.set(13,13);
                break;
            case 8:
                ret.set(14,14);
                break;
            case 9:
                ret.set(15,15);
                break;
            case 10:
                ret.set(16,16);
                break;
            case 11:
                ret.set(17,17);
                break;
            case 12:
                ret.set(18,18);
                break;
            case 13:
                ret.set(19,19);
                break;
            case 14:
                ret.set(19,21);
                break;
            case 15:
                ret.set(20,22);
                break;
        }
        return ret;
    }

    private void reset()
    {
        gameType = 0;
        language = 0;
        category = 0;
        variant = 0;
        wordCount = 0;
        gridWidth = 0;
        gridHeight = 0;
        hints = 0;
        seed = 0;
        code = "";
        categoryName = "";
        extraData = "";

        highlighted = false;
        playerNumber = 0;
        saveData = "";

        isAdventure = false;
        isComplete = false;
    }

    public boolean isStandardLevel()
    {
        return (this.isLevelCode() && this.getLevelNumber() < 15);
    }

    public void resetCategory()
    {
        // When the language allows no questions, a type-4 setup becomes type 1 with category 90
        // and twice the words, so 12 words become 24; a type-1 setup with a refused category keeps
        // its type and word count.
        if (this.gameType == 4 && !this.allowsQuestions())
        {
            this.gameType = 1;
            this.category = 90;
            this.wordCount *= 2;
        }
        else if (this.gameType == 1 && !this.allowsCategory())
        {
            this.category = 90;
        }
    }

    public int getLevelGroup()
    {
        int ret = 0;
        if (this.isLevelCode())
        {
            // A 4-character code has a one-digit group after "L" and a 5-character code has two
            // digits: "L312" gives group 3 and "L1203" gives group 12. A non-digit there throws
            // NumberFormatException.
            ret = Integer.parseInt(code.substring(1, code.length()==4 ? 2 : 3));
        }
        return ret;
    }

    public int getLevelNumber()
    {
        int ret = 0;
        if (this.isLevelCode())
        {
            // The rest is the level number: "L312" gives 12 and "L1203" gives 3, which
            // isStandardLevel compares against 15.
            ret = Integer.parseInt(code.substring(code.length()==4 ? 2 : 3));
        }
        return ret;
    }

    public boolean isLevelCode()
    {
        // Only codes of 4 or 5 characters starting with "L" qualify, which the substring positions
        // in getLevelGroup and getLevelNumber depend on.
        return !TextUtils.isEmpty(code) && code.charAt(0)=='L' && (code.length()==4 || code.length()==5);
    }

    public boolean isDayCode()
    {
        return !TextUtils.isEmpty(code) && code.length() > 8 && code.charAt(0)=='d' && code.charAt(1)=='a' && code.charAt(2)=='y';
    }

    public synchronized int loadFrom(String text)
    {
        // Returns 0 on success, -101 for empty text, -102 for fewer than 11 fields, -103 for a
        // version other than 1 and -104 when a number fails to parse. Fields are assigned in order
        // without a reset, so a failure part way leaves earlier fields changed.
        if (TextUtils.isEmpty(text)) return -101;

        try
        {
            // split drops trailing empty strings, so a save with empty category name and extra
            // data comes back with 11 fields; those two then keep their previous values.
            String[] vals = text.split(";");
            if (vals.length < 11) return -102;
            // first field is the format version
            if (Integer.parseInt(vals[0]) != 1) return -103;

            gameType = Integer.parseInt(vals[1]);
            language = Integer.parseInt(vals[2]);
            category = Integer.parseInt(vals[3]);
            variant = Integer.parseInt(vals[4]);
            wordCount = Integer.parseInt(vals[5]);
            gridWidth = Integer.parseInt(vals[6]);
            gridHeight = Integer.parseInt(vals[7]);
            hints = Integer.parseInt(vals[8]);
            seed = Integer.parseInt(vals[9]);
            code = vals[10];

            int n = 10;
            if (vals.length >= 12) categoryName = vals[++n];
            if (vals.length >= 13) extraData = vals[++n];

            return 0;
        }
        catch (Throwable t) {
            Log.d("@@@@ WORDSEARCH", "Load err :" + t.toString() + " | " + t.getLocalizedMessage());
        }

        return -104;
    }

    public synchronized String toSaveString()
    {
        // The leading 1 is the version loadFrom checks. Code, category name and extra data are
        // written raw, so they must not contain ';' for loadFrom to read them back.
        return "1;" +
            String.valueOf(gameType) + ";" +
            String.valueOf(language) + ";" +
            String.valueOf(category) + ";" +
            String.valueOf(variant) + ";" +
            String.valueOf(wordCount) + ";" +
            String.valueOf(gridWidth) + ";" +
            String.valueOf(gridHeight) + ";" +
            String.valueOf(hints) + ';' +
            String.valueOf(seed) + ';' +
            code + ';' +
            categoryName + ';' +
            extraData + ';';
    }

    public boolean allowsCategory()
    {
        // Only category 10, 11 or 12 combined with language 3 or 4 is refused; every other pairing
        // is allowed.
        return (category != 10 && category != 11 && category != 12) ||
                (language != 3 && language != 4);
    }

    public boolean allowsQuestions()
    {
        return (language != 3 && language != 4);
    }

    private final int version = 1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes 17 strings in the exact order the Parcel constructor reads them, with booleans as
        // "1" or "0".
        out.writeStringArray(new String[] {String.valueOf(gameType),
                String.valueOf(language),
                String.valueOf(category),
                String.valueOf(variant),
                String.valueOf(wordCount),
                String.valueOf(gridWidth),
                String.valueOf(gridHeight),
                String.valueOf(hints),
                String.valueOf(seed),
                code,
                categoryName,
                extraData,
                String.valueOf(highlighted ? 1 : 0),
                String.valueOf(playerNumber),
                saveData,
                String.valueOf(isAdventure ? 1 : 0),
                String.valueOf(isComplete ? 1 : 0)
        });

    }

    public WordGridParameters(Context context, GameSettings gs)
    {
        reset();
        Point gsize = getGridSize(gs.gameSize);

        gameType = gs.gameMode;
        // language passes through resolveLanguage, and gameDensity is used as the density for the
        // word count.
        language = resolveLanguage(gs.language);
        category = gs.gameCategory;
        variant = gs.gameLevel;
        // For size 14 (19 wide, 21 high) at density 3 the count is 21 * 1.4 * 1 = 29.4, so 29.
        wordCount = computeWordCount(gsize.x, gsize.y, gs.gameMode, gs.gameDensity);
        gridWidth = gsize.x;
        gridHeight = gsize.y;
        code = "manual";

        categoryName = DeviceUtils.getTextForValue(context, category, R.array.game_category_names, R.array.game_category_codes);
    }

	public WordGridParameters(Parcel in)
    {
        super();
        reset();
        // The array must hold all 17 entries from writeToParcel; a numeric entry that fails to
        // parse throws NumberFormatException.
        String[] data = new String[17];
        in.readStringArray(data);
        gameType = Integer.parseInt(data[0]);
        language = Integer.parseInt(data[1]);
        category = Integer.parseInt(data[2]);
        variant = Integer.parseInt(data[3]);
        wordCount = Integer.parseInt(data[4]);
        gridWidth = Integer.parseInt(data[5]);
        gridHeight = Integer.parseInt(data[6]);
        hints = Integer.parseInt(data[7]);
        seed = Integer.parseInt(data[8]);
        code = data[9];
        categoryName = data[10];
        extraData = data[11];

        highlighted = Integer.parseInt(data[12]) == 1;
        playerNumber = Integer.parseInt(data[13]);
        saveData = data[14];

        isAdventure = Integer.parseInt(data[15]) == 1;
        isComplete = Integer.parseInt(data[16]) == 1;
    }

    public static final Parcelable.Creator<WordGridParameters> CREATOR
            = new Parcelable.Creator<WordGridParameters>() {
        @Override
        public WordGridParameters createFromParcel(Parcel in) {
            return new WordGridParameters(in);
        }

        @Override
        public WordGridParameters[] newArray(int size) {
            return new WordGridParameters[size];
        }
    };

}
