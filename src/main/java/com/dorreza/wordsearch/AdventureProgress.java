/*
 * Holds the player's adventure level, derives a grid size and fractional progress from its square
 * root, and persists the level with a checksum in the "gamesets" preferences. advance raises the
 * level, recomputes and saves at once, while restoreState reloads and verifies the saved level.
 * The constructor only resets to level 0, so restoreState must be called to pick up saved
 * progress.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.DraviZo.DeviceUtils;

public class AdventureProgress {

    int level = 0;

    double sideLength = 0;
    int gridSize = 0;
    float sideFraction = 0;
    float nextFraction = 0;
    Context context;

    public AdventureProgress(Context context) {
        this.context = context;
        reset();
    }

    private void updateDerived()
    {
        // Side length grows with the square root of the level: level 5 gives 2.236 + 1 = 3.236, so
        // gridSize 3 and sideFraction about 23.6, and level 6 gives 3.449, so nextFraction about
        // 44.9. Level 0 gives side 1 and fraction 0.
        sideLength = Math.pow(level, 0.5) + 1;
        gridSize = (int) Math.floor(sideLength); // round down
        sideFraction = (float) ((sideLength - gridSize) * 100d); // get remaining as %
        double nextSideLength = Math.pow(level + 1, 0.5) + 1;
        nextFraction = (float) ((nextSideLength - (int) Math.floor(nextSideLength)) * 100d); // get remaining as %
    }

    private void saveState()
    {
        // Update shared prefs, with a checksum of the level
        SharedPreferences settings = context.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("adv_gam_fin", level);
        editor.putInt("adv_gam_chk", DeviceUtils.checksum("CHK."+level));
        editor.commit();
    }

    public void advance() {
        level++;

        updateDerived();
        saveState();
    }

    public int getMode()
    {
        return 2;
    }

    public int getLevel() {
        return level;
    }

    public float getFraction() {
        return sideFraction;
    }

    public int getGridSize() {
        return gridSize;
    }

    public double getSideLength() {
        return sideLength;
    }

    public float getNextFraction() {
        return nextFraction;
    }

    public void restoreState()
    {
        reset();

        SharedPreferences settings = context.getSharedPreferences("gamesets", Context.MODE_PRIVATE);

        level = settings.getInt("adv_gam_fin", 0);
        int check = settings.getInt("adv_gam_chk", 0);
        // verify
        if (level>0 && DeviceUtils.checksum("CHK."+level)!=check)
        {
            level = 1;
            DeviceUtils.showToast((Activity)context, "Checksum error");
        }

        updateDerived();
    }

    void reset()
    {
        level = 0;
        sideLength = 0;
        gridSize = 0;
        sideFraction = 0;
        nextFraction = 0;
    }

}
