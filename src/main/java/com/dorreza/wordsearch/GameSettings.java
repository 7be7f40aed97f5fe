/*
 * Keeps the player's preferences and last-used game choices in public fields with built-in
 * defaults, and moves them to and from the private SharedPreferences file "gamesets". loadAll
 * reads every key in sequence, applyPreference reloads one key after a change, and each setter
 * updates its field and commits it at once. Display options chosen from lists are stored as
 * strings and parsed on load, while game choices are stored as ints. Font size and font type map
 * to a scale factor and an asset file name.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Holds the current game settings loaded from SharedPreferences.
 * Covers player preferences, display options, and last-used game parameters.
 */
public class GameSettings {
    // App user names and stuff
    public String playerName="Jugador";
    public String avatarId="F01";
    public boolean soundsEnabled=true;
    public int language=0;
    public int theme=3;

    // Display options
    public boolean gridVisible=true;
    public boolean showClock=true;
    public int fontType=4;
    public int fontSize=3;  // slider: 1-5
    public int foundColor=1;
    public int gridMargin=0;
    public boolean keepScreenOn=true;
    public boolean animationsEnabled=true;
    public boolean wordsBackwards=true;

    // Last-used game parameters (persisted for next launch)
    public int gameMode;
    public int gameCategory;
    public int gameSize;
    public int gameLevel;
    public int gameDensity;
    public String userWords;

    public String opponentName="";
    public String opponentAvatar="";

    public String lastSavedTag;
    public String lastLoadedTag;

    public GameSettings()
    {
        // The game-choice loaders fall back to the current field value, so these constructor
        // defaults stand when a key is absent.
        gameMode=1;
        gameCategory=91; // default category
        gameSize=6;
        gameLevel=2;
        gameDensity=3;
        userWords="";
        lastSavedTag="";
        lastLoadedTag="";
    }


    private synchronized void saveString(Context context, String name, String val)
    {
        // commit writes synchronously, and its result is not checked.
        SharedPreferences prefs=context.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
        // Every save goes to the same "gamesets" file that loadAll reads.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, val);
        editor.commit();
    }

    private synchronized void saveInt(Context context, String name, int val)
    {
        SharedPreferences prefs=context.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, val);
        editor.commit();
    }

    public synchronized void setAvatar(Context context, String avatarId)
    {
        this.avatarId=avatarId;
        saveString(context, "avatar", avatarId);
    }

    public synchronized void setGameCategory(Context context, int gameCategory)
    {
        this.gameCategory=gameCategory;
        saveInt(context, "game_category", gameCategory);
    }

    public synchronized void setGameDensity(Context context, int gameDensity)
    {
        this.gameDensity=gameDensity;
        saveInt(context, "game_density", gameDensity);
    }

    public synchronized void setGameLevel(Context context, int gameLevel)
    {
        this.gameLevel=gameLevel;
        saveInt(context, "game_level", gameLevel);
    }

    public synchronized void setGameMode(Context context, int gameMode)
    {
        this.gameMode=gameMode;
        saveInt(context, "game_mode", gameMode);
    }

    public synchronized void setGameSize(Context context, int gameSize)
    {
        this.gameSize=gameSize;
        saveInt(context, "game_size", gameSize);
    }

    public synchronized void setUserWords(Context context, String userWords)
    {
        this.userWords=userWords;
        saveString(context, "game_userwords", userWords);
    }


    /**
     * Maps slider values 1 to 5 to 0.5, 0.75, 1.0, 1.19 and 1.33, and any other value to 1.0. Font
     * types 20 and above get 15% more; for example, size 4 with type 21 gives 1.19 × 1.15 ≈ 1.37.
     */
    public float getFontScale()
    {
        float scale;
        switch (fontSize)
        {
            case 1:
                scale=0.5f; break;
            case 2:
                scale=0.75f; break;
            default:
            case 3:
                scale=1.0f; break;
            case 4:
                scale=1.19f; break;
            case 5:
                scale=1.33f; break;
        }
        if(fontType>=20)
            scale*=1.15f;
        return  scale;
    }

    /**
     * Types 7, 20 and 21 break out to the final return with their own file, while 2, 3 and 22
     * return directly. Type 4 and any unlisted value return the default file.
     */
    public String getFontFile()
    {
        String filename="sourcecod4.ttf";
        switch (fontType) {
            case 7:
                filename = "sourcecod7.ttf";
                break;
            case 20:
                filename = "blipo.ttf";
                break;
            case 21:
                filename = "pacifico.ttf";
                break;
            case 2:
                return "sourcecod2.ttf";
            case 3:
                return "sourcecod3.ttf";
            case 22:
                return "lachatanormal.ttf";
            default:
            case 4:
                return filename;
        }
        return filename;
    }

    /**
     * Dispatches on the changed key, and unknown keys do nothing. A parse error or any other
     * throwable is logged at debug level and swallowed, leaving the field at its old value, since
     * parseInt throws before the assignment.
     */
    public void applyPreference(Context context, SharedPreferences prefs, String key)
    {
        try {
            if (key.equals("name")) loadName(context, prefs);
            if (key.equals("avatar")) loadAvatar(prefs);
            if (key.equals("sounds")) loadSounds(prefs);
            if (key.equals("language")) loadLanguage(prefs);
            if (key.equals("theme")) loadTheme(prefs);
            if (key.equals("grid")) loadGrid(prefs);
            if (key.equals("showclock")) loadShowClock(prefs);
            if (key.equals("fonttype")) loadFontType(prefs);
            if (key.equals("fontsize")) loadFontSize(prefs);
            if (key.equals("foundcolor")) loadFoundColor(prefs);
            if (key.equals("margingrid")) loadMarginGrid(prefs);
            if (key.equals("keepscreenon")) loadKeepScreenOn(prefs);
            if (key.equals("wordbackwards")) loadWordBackwards(prefs);
            if (key.equals("animations")) loadAnimations(prefs);
        } catch (Throwable e)
        {
            Log.d("@@@@ GAME @@@@", " ***** EXC120521115." +e.toString());
        }
    }


    /**
     * Steps theme through 1 to 5, wrapping 5 to 1; a theme of 0 also becomes 1. The value is saved
     * as a string because loadTheme parses one.
     */
    public synchronized void cycleTheme(Context context)
    {
        theme++;
        if(theme>5) theme=1;
        saveString(context, "theme", theme+"");
    }

    public void loadAnimations(SharedPreferences prefs)
    {
        animationsEnabled=prefs.getBoolean("animations",true);
    }

    public void loadAvatar(SharedPreferences prefs)
    {
        avatarId=prefs.getString("avatar", "F01");
    }

    public void loadFontSize(SharedPreferences prefs)
    {
        // List preferences arrive as strings. A non-numeric entry throws NumberFormatException,
        // which both callers catch.
        String font=prefs.getString("fontsize", "3");
        fontSize=Integer.parseInt(font);
    }

    public void loadFontType(SharedPreferences prefs)
    {
        String font=prefs.getString("fonttype", "4");
        fontType=Integer.parseInt(font);
    }

    public void loadFoundColor(SharedPreferences prefs)
    {
        // Found Color
        String clr=prefs.getString("foundcolor", "1");
        foundColor=Integer.parseInt(clr);
    }

    public void loadGameCategory(SharedPreferences prefs)
    {
        // Ints that default to the current field, unlike the display loaders, which default to
        // literals.
        gameCategory=prefs.getInt("game_category", gameCategory);
    }

    public void loadGameDensity(SharedPreferences prefs)
    {
        gameDensity=prefs.getInt("game_density",gameDensity);
    }

    public void loadGameLevel(SharedPreferences prefs)
    {
        gameLevel=prefs.getInt("game_level",gameLevel);
    }

    public void loadGameMode(SharedPreferences prefs)
    {
        gameMode=prefs.getInt("game_mode",gameMode);
    }

    public void loadGameSize(SharedPreferences prefs)
    {
        gameSize=prefs.getInt("game_size",gameSize);
    }

    public void loadUserWords(SharedPreferences prefs)
    {
        // Defaults to an empty string, not to the current field value.
        userWords=prefs.getString("game_userwords","");
    }

    public void loadGrid(SharedPreferences prefs)
    {
        gridVisible=prefs.getBoolean("grid", true);
    }

    public void loadKeepScreenOn(SharedPreferences prefs)
    {
        keepScreenOn=prefs.getBoolean("keepscreenon", true);
    }

    public void loadLanguage(SharedPreferences prefs)
    {
        String lang=prefs.getString("language", "0");
        language=Integer.parseInt(lang);
    }

    public void loadMarginGrid(SharedPreferences prefs)
    {
        String margin=prefs.getString("margingrid","0");
        gridMargin=Integer.parseInt(margin);
    }

    public void loadName(Context context, SharedPreferences prefs)
    {
        // The default comes from a string resource and replaces the field's initial literal.
        playerName=prefs.getString("name", context.getString(R.string.player));
    }

    public void loadShowClock(SharedPreferences prefs)
    {
        showClock=prefs.getBoolean("showclock", true);
    }

    public void loadSounds(SharedPreferences prefs)
    {
        soundsEnabled=prefs.getBoolean("sounds", true);
    }

    public void loadTheme(SharedPreferences prefs)
    {
        String ss=prefs.getString("theme", "3");
        theme=Integer.parseInt(ss);
    }

    public void loadWordBackwards(SharedPreferences prefs)
    {
        wordsBackwards=prefs.getBoolean("wordbackwards",true);
    }



    public void loadAll(Context context)
    {
        // Base prefs
        SharedPreferences prefs;
        try{
            // All loaders share one catch, so a failure in any one skips every later loader and
            // leaves those fields at their previous values.
            prefs = context.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
            loadName(context,prefs);
            loadAvatar(prefs);
            loadSounds(prefs);
            loadLanguage(prefs);
            loadTheme(prefs);
            loadGrid(prefs);
            loadShowClock(prefs);
            loadFontType(prefs);
            loadFontSize(prefs);
            loadKeepScreenOn(prefs);
            loadFoundColor(prefs);
            loadMarginGrid(prefs);
            loadWordBackwards(prefs);
            loadAnimations(prefs);
            loadGameMode(prefs);
            loadGameCategory(prefs);
            loadGameSize(prefs);
            loadGameLevel(prefs);
            loadGameDensity(prefs);
            loadUserWords(prefs);
        } catch (Throwable e)
        {
            Log.d("@@@@ GAME @@@@", " ***** EXC120521114." + e.toString());
        }
    }

}
