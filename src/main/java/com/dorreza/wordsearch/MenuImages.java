/*
 * Loads the menu's bitmaps from drawables and sizes them to the layout's measured bounds, after
 * making sure the screen metrics are known and the layout has run. Callers read the public fields
 * once load returns. The background follows the saved theme. The title bar, day icons and menu
 * icons are fractions of the header, last challenge button and first main button heights, so they
 * scale with the screen.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.graphics.Bitmap;

public class MenuImages {
    public Bitmap background = null;
    public Bitmap titleBar = null;
    public int backgroundStyle = 1;
    public Bitmap lockIcon;
    public Bitmap cotd1Icon, cotd2Icon, cotd3Icon;
    public Bitmap adventureIcon;
    public Bitmap challengesIcon;
    public Bitmap onePlayerIcon, onlineIcon;
    public Bitmap statsIcon;
    public Bitmap configIcon;

    /**
     * A width or height of zero or below falls back to the screen metrics; if both are still zero,
     * 480 by 800 is used.
     */
    public void load(MenuLayout menuLayout, int width, int height) {
        Context context = menuLayout.context;
        AppGlobal appGlobal = AppGlobal.getAppGlobalFromContext(context);
        appGlobal.initScreenMetrics(menuLayout.game.activity);
        if (width <= 0)
            width = (int)appGlobal.screenWidth;
        if (height <= 0)
            height = (int)appGlobal.screenHeight;
        if (width == 0 && height == 0) {
            width = 480;
            height = 800;
        }
        // The title bar needs headerBounds and the day icons need challengeButtons, so the layout
        // runs here if it has not run yet.
        if (menuLayout.headerBounds == null)
            menuLayout.layout(width, height);

        GameSettings gameSettings = new GameSettings();
        gameSettings.loadAll(context);

        backgroundStyle = gameSettings.theme;
        // Theme 3 uses tapete1 fitted to the size; every other theme uses tapete2 scaled to it.
        if (backgroundStyle == 3) {
            background = appGlobal.getFittedBitmap(context, R.drawable.tapete1, width, height);
        } else {
            background = appGlobal.getScaledBitmap(context, R.drawable.tapete2, width, height);
        }

        // The title bar is square, each side the header height.
        titleBar = appGlobal.getScaledBitmap(context, R.drawable.menutitle, (int) menuLayout.headerBounds.height(), (int) menuLayout.headerBounds.height());
        // The lock icon is 8.5% of the width, e.g. 480 × 0.085 = 40.8, truncated to 40 pixels.
        lockIcon = appGlobal.getScaledBitmap(context, R.drawable.icolock, (int) (width * 0.085f), (int) (width * 0.085f));

        // The three day icons share one size, 45% of the last challenge button's height, e.g. a
        // 100-pixel button gives 45-pixel icons.
        float cotdH = menuLayout.challengeButtons[menuLayout.challengeButtons.length - 1].bounds.height();
        int cotdIconSize = (int) (cotdH * 0.45f);
        cotd1Icon = appGlobal.getScaledBitmap(context, R.drawable.ico_cotd1, cotdIconSize, cotdIconSize);
        cotd2Icon = appGlobal.getScaledBitmap(context, R.drawable.ico_cotd2, cotdIconSize, cotdIconSize);
        cotd3Icon = appGlobal.getScaledBitmap(context, R.drawable.ico_cotd3, cotdIconSize, cotdIconSize);

        // 64 applies only when mainButtons is null; otherwise icons take 70% of the first main
        // button's height and the stats icon 90%, e.g. a 120-pixel button gives 84 and 108.
        float iconSize = 64f;
        float statsSize = 64f;
        if (menuLayout.mainButtons != null) {
            iconSize = menuLayout.mainButtons[0].bounds.height() * 0.70f;
            statsSize = menuLayout.mainButtons[0].bounds.height() * 0.90f;
        }
        adventureIcon = appGlobal.getScaledBitmap(context, R.drawable.menu_adventure, (int) iconSize, (int) iconSize);
        challengesIcon = appGlobal.getScaledBitmap(context, R.drawable.menu_challenges, (int) iconSize, (int) iconSize);
        onePlayerIcon = appGlobal.getScaledBitmap(context, R.drawable.menu_1pl, (int) iconSize, (int) iconSize);
        onlineIcon = appGlobal.getScaledBitmap(context, R.drawable.menu_online, (int) iconSize, (int) iconSize);
        statsIcon = appGlobal.getScaledBitmap(context, R.drawable.menu_stats, (int) statsSize, (int) statsSize);
        configIcon = appGlobal.getScaledBitmap(context, R.drawable.menu_config, (int) iconSize, (int) iconSize);
    }
}
