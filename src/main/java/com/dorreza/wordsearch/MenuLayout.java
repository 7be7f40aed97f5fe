/*
 * Computes screen rectangles for every menu's buttons from the screen size, builds localized
 * button labels from string resources and the current game settings, and maps touch points to
 * button ids. layout must run before the button arrays exist; each call rebuilds every array,
 * panel rectangle and the image button panel. labelFor turns an id into text and, for option
 * buttons, hands it to labelWithOption, which appends the current setting's name and caches the
 * result in textCache. That cache is also used for challenge-level labels. hitTest scans one
 * button array and returns the id of the first button whose area contains the point.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.DraviZo.AdsManager;
import com.DraviZo.DeviceUtils;
import com.DraviZo.InternetClient;
import com.DraviZo.IntStringMap;
import com.DraviZo.ui.ButtonGroup;

import java.util.Locale;

/**
 * Menu layout, button labels and hit testing.
 * Positions the buttons of every menu screen, builds their
 * display labels and finds the button under a touch point.
 */
public class MenuLayout {

    /**
     * Represents a clickable button on a menu screen.
     */
    public static class MenuButton {
        /**
         * The value hitTest returns and labelFor maps to text; layout gives every button an id of
         * 1 or more, so a 0 from hitTest never names a button.
         */
        public int id = 0;
        /**
         * In the play, mode, settings, new game and level menus, layout sizes a row by this value:
         * 0 gives full lineSpace and spacing, any other value half the lineSpace and 0.7 of the
         * spacing.
         */
        public int state = 0;
        /**
         * hitTest skips a button only when this is 1, so the default 3 leaves it hittable.
         */
        public int visibility = 3;
        /**
         * Allocated with the button; layout sets all four edges, and hitTest uses it whenever
         * touchBounds is null.
         */
        public RectF bounds = new RectF();
        public String label = null;
		public RectF fullBounds = null;// Copy of the bounds, set for the challenge buttons
		//Hit-test area used instead of bounds when set
		public RectF touchBounds = null;
    }

    /**
     * Taken from game in the constructor and used for string, dimension and bitmap resources and
     * for the button panel.
     */
    public Context context;
    public MenuScreen game;

    // Button groups for various menus
    public MenuButton[] mainButtons = null;
    /**
     * Each array stays null until layout runs; hitTest returns 0 when given a null array.
     */
    public MenuButton[] playButtons = null;
    public MenuButton[] modeButtons = null;
    public MenuButton[] toolButtons = null;
    public MenuButton[] joinButtons = null;
    public MenuButton[] settingsButtons = null;
    public MenuButton[] newGameButtons = null;
    public MenuButton[] challengeButtons = null;
    public MenuButton[] levelButtons = null;

    // Areas for headers and footers
    public RectF headerBounds;
    /**
     * Banner, sub-header and footer rectangles are derived in layout from the last main-menu
     * button and the usable height; challengeBounds spans the challenge grid down to just above
     * the COTD button.
     */
    public RectF bannerBounds;
    public RectF subHeaderBounds;
    public RectF footerBounds;
    public RectF challengeBounds;

    // Fixed vertical positions
    public float gplayTop = 0;
    /**
     * Vertical extent of the sixteen regular challenge buttons plus one lineSpace, which can be
     * larger than challengeBounds' height.
     */
    public float challengeHeight;

    // DraviZo button panel used for rendering buttons
    ButtonGroup buttonPanel = new ButtonGroup();

    // Measured font size (pixels)
    public float fontSize = 0;

    // Margin and spacing
    public float margin;
    /**
     * Holds screenWidth × 0.0055 after layout; the row pitch used inside layout is a separate
     * local of the same name.
     */
    public float spacing;

    /**
     * Cache of formatted button label strings, keyed by an integer
     * built from the button id and the value it shows.
     */
    private IntStringMap textCache = new IntStringMap();

    /**
     * Reads context from game, so game.context must already be set; no layout happens here and all
     * button arrays start null.
     */
    MenuLayout(MenuScreen game) {
        this.game = game;
        this.context = game.context;
    }

    /** Returns display text for a button option */
    private String labelWithOption(String text, int id) {
        // Picks the setting value and its pair of name and code arrays by id, then asks
        // DeviceUtils.getTextForValue for the name matching that value. Every id that labelFor
        // passes here matches one case.
        int current = 0;
        int arrayName = 0;
        int arrayValue = 0;

        switch (id) {
            case 50: // PLA1 new mode
            case 80: // New game mode
                current = game.settings.gameMode;
                arrayName = R.array.game_mode_names;
                arrayValue = R.array.game_mode_codes;
                break;
            case 51: // Category new
            case 81:
                current = game.settings.gameCategory;
                arrayName = R.array.game_category_names;
                arrayValue = R.array.game_category_codes;
                break;
            case 52: // Size new
            case 82:
            case 201:
                current = game.settings.gameSize;
                arrayName = R.array.game_size_names;
                arrayValue = R.array.game_size_codes;
                break;
            case 53: // Level new
            case 83:
            case 202:
                current = game.settings.gameLevel;
                arrayName = R.array.game_level_names;
                arrayValue = R.array.game_level_codes;
                break;
            case 54: // Density new
            case 84:
                current = game.settings.gameDensity;
                arrayName = R.array.game_density_names;
                arrayValue = R.array.game_density_codes;
                break;
        }

        // Outside game mode 1 the category option shows the current game mode
        if ((id == 51 || id == 81) && game.settings.gameMode != 1) {
            // This branch skips textCache, so the string is rebuilt on each call and always shows
            // the current gameMode.
            StringBuilder mb = new StringBuilder();
            mb.append("\u25aa ");
            mb.append(text);
            mb.append(" : ");
            mb.append(DeviceUtils.getTextForValue(context, game.settings.gameMode, R.array.game_mode_names, R.array.game_mode_codes));
            return mb.toString();
        }

        // Packs id and setting value into one key: id 52 with gameSize 3 gives 520003. A changed
        // setting yields a new key, so the old label stays in the cache instead of being
        // overwritten.
        int key = id * 10000 + current;
        String cached = textCache.get(key);
        if (cached != null) {
            return cached;
        }

        // Reached only on a cache miss; it uses the same "▪ text : value" shape as the uncached
        // category branch above.
        String valueText = DeviceUtils.getTextForValue(context, current, arrayName, arrayValue);
        StringBuilder sb = new StringBuilder();
        sb.append("\u25aa ");
        sb.append(text);
        sb.append(" : ");
        sb.append(valueText);
        return textCache.put(key, sb.toString());
    }

	public Bitmap loadIcon(MenuScreen game, int id) {
		GameSettings settings = game.settings;
		return null;
	}

    // Return the label text for a given button id
    public String labelFor(int id) {
        // Resolves the id to a string resource, falls back to "?" when no case matches, then
        // applies suffixes, the challenge-level format and option values, in that order.
        String result = null;
        MenuScreen game = this.game;
        GameSettings settings = game.settings;
        // Every path through the switch overwrites this; the default case sets 0 so that the "?"
        // fallback below is used.
        int stringResId = R.string.menu_start;

        switch (id) {
            case 1:
                stringResId = R.string.menu_adventure;
                break;
            case 3:
                stringResId = R.string.menu_game1pl;
                break;
            case 2:
                stringResId = R.string.menu_challenges;
                break;
            case 4:
                stringResId = R.string.menu_online;
                break;
            case 5:
                stringResId = R.string.menu_sta;
                break;
            case 6:
                stringResId = R.string.menu_set;
                break;
            case 10:
                // Only a manualCount of exactly 2 shows the end string; any other count shows the
                // continue string.
                if (game.manualCount == 2) {
                    stringResId = R.string.menu_conend;
                } else {
                    stringResId = R.string.menu_congame;
                }
                break;
            case 11:
                stringResId = R.string.menu_newgame;
                break;
            case 12:
                stringResId = R.string.menu_menuusermade;
                break;
            case 13:
                stringResId = R.string.menu_menupla2;
                break;

            case 50: // New game mode
            case 80: // New settings game mode
                stringResId = R.string.menu_pla1mew_mode;
                break;

            case 51: // New game category
            case 81: // New settings category
                stringResId = R.string.menu_pla1mew_category;
                break;

            case 52: // New game size
            case 82: // New settings size
                stringResId = R.string.menu_pla1mew_size;
                break;

            case 53: // New game level
            case 83: // New settings level
                stringResId = R.string.menu_pla1mew_level;
                break;

            case 54: // New game density
            case 84: // New settings density
                stringResId = R.string.menu_pla1mew_density;
                break;

            case 55: // Start button
            case 85:
                stringResId = R.string.menu_start;
                break;

            case 70: // Play tools
                stringResId = R.string.game_bt_butenable;
                break;
            case 71:
                stringResId = R.string.game_bt_butcreate;
                break;
            case 72:
                stringResId = R.string.game_bt_butsearch;
                break;
            case 73:
                stringResId = R.string.game_bt_buthelp;
                break;
            case 76: // New game
                stringResId = R.string.menu_newgame;
                break;
            case 77: // Join a game
                stringResId = R.string.menu_join;
                break;
            case 78: // Disconnect
                stringResId = R.string.menu_disconnect;
                break;
            case 9998:
                stringResId = R.string.menu_help;
                break;

            case 100:
                stringResId = R.string.menu_challenges1;
                break;
            case 101:
                stringResId = R.string.menu_challenges2;
                break;
            case 102:
                stringResId = R.string.menu_challenges3;
                break;
            case 103:
                stringResId = R.string.menu_challenges4;
                break;
            case 104:
                stringResId = R.string.menu_challenges5;
                break;
            case 105:
                stringResId = R.string.menu_challenges6;
                break;
            case 106:
                stringResId = R.string.menu_challenges7;
                break;
            case 107:
                stringResId = R.string.menu_challenges8;
                break;
            case 108:
                stringResId = R.string.menu_challenges9;
                break;
            case 109:
                stringResId = R.string.menu_challenges10;
                break;
            case 110:
                stringResId = R.string.menu_challenges11;
                break;
            case 111:
                stringResId = R.string.menu_challenges12;
                break;
            case 112:
                stringResId = R.string.menu_challenges13;
                break;
            case 113:
                stringResId = R.string.menu_challenges14;
                break;
            case 114:
                stringResId = R.string.menu_challenges15;
                break;
            case 115:
                stringResId = R.string.menu_challenges16;
                break;
            case 116: //COTD
                stringResId = R.string.menu_challenge_cotd;
                break;

            case 200: // New game words button
                stringResId = R.string.menu_plaunew_words;
                break;
            case 201: // New game size
                stringResId = R.string.menu_plaunew_size;
                break;
            case 202: // New game level
                stringResId = R.string.menu_plaunew_level;
                break;
            case 203: // New game create and play
                stringResId = R.string.menu_plaunew_create;
                break;
            // Ids 300 to 314 land here and first get "?"; the level block below replaces it.
            default:
                stringResId = 0;
                break;
        }

        if (stringResId > 0) {
            result = context.getResources().getString(stringResId);
        } else {
            result = "?";
        }

        // Adds a marker to the online button label while InternetClient.useTestServer is set.
        if (id == 4) {
            if (InternetClient.useTestServer) {
                result = result + "*PRIV*";
            }
        }

        if (id >= 300 && id <= 314) {
            // Use cached string for each challenge level
            int challengeNo = (id - 300) + 1;
            int key = this.game.levelIndex * 100 + challengeNo;
            String cached = textCache.get(key);
            if (cached == null) {
                String base = context.getResources().getString(R.string.menu_challenge);
                cached = textCache.put(key, String.format("%s %d.%02d", base, this.game.levelIndex, challengeNo));
            }
            result = cached;
        }

        // Appends the day label from levelStore in parentheses, so game.levelStore must be set
        // whenever id 116 is labelled.
        if (id == 116) {
            result = result + " (" + this.game.levelStore.getDayLabel() + ")";
        }

        if (id == 13) {
            result = result + " Bluetooth";
        }

        // Runs last, so the option value is appended to the string already resolved above; ids 201
        // and 202 get their new-game strings plus the size or level value.
        switch (id) {
            case 202:
            case 201:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
                result = labelWithOption(result, id);
        }

        return result;
    }

    // Compute the layout of all buttons and panels
    public synchronized void layout(int screenWidth, int screenHeight) {
        // Each call replaces every button array, panel rectangle and the button panel, discarding
        // the bounds from earlier calls; synchronized keeps two calls from interleaving. Each menu
        // is laid out on its own, restarting y just under the header.
        margin = screenWidth * 0.020f;
        spacing = screenWidth * 0.0055f;

        // Taken from the full height before the banner is subtracted below, so lineSpace does not
        // shrink with the ad banner; it and gap are kept at 1 pixel or more.
        float lineSpace = screenHeight * 0.015f;
        float gap = screenWidth * 0.025f;

        if (lineSpace < 1) {
            lineSpace = 1;
        }
        if (gap < 1) {
            gap = 1;
        }

        float y;

        // A missing or invalid dimension falls back to 40 pixels, and on tablets the result is
        // scaled by 1.25, so 40 becomes 50.
        try {
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.font_size);
        } catch (Exception e) {
            fontSize = 40f;
        }

        if (DeviceUtils.isTablet(game.activity)) {
            fontSize *= 1.25f;
        }

        // Every later vertical position uses the height left above the banner, so the footer and
        // GPlay row sit above it.
        int banner = (int) AdsManager.getBannerHeight(game.activity);
        screenHeight -= banner;

        // Create layout for main menu
        headerBounds = new RectF();
        headerBounds.left = 0;
        headerBounds.right = screenWidth;
        headerBounds.top = 0;
        headerBounds.bottom = screenHeight * .18f;

        // Example: a screen 1900 tall with a 100-pixel banner leaves 1800, the header ends at 324,
        // the row pitch is 1476 / 8.5 ≈ 173.6 and y starts about 17.4 above the header bottom, at
        // ≈ 306.6.
        float spacing = (screenHeight - headerBounds.bottom) / 8.5f;
        y = headerBounds.bottom - spacing * 0.1f;

        // Main buttons
        mainButtons = new MenuButton[6];
        // Ids 1 to 6; each row starts lineSpace below the previous bottom, so with lineSpace 28.5
        // the sixth button ends near 306.6 + 6 × 202.1 ≈ 1519.5.
        for (int i = 0, j = 1; i < mainButtons.length; i++, j++) {
            mainButtons[i] = new MenuButton();
            mainButtons[i].id = j;
            mainButtons[i].state = 1;
            mainButtons[i].bounds.left = gap;
            mainButtons[i].bounds.right = screenWidth - gap;
            mainButtons[i].bounds.top = y + lineSpace;
            mainButtons[i].bounds.bottom = (mainButtons[i].bounds.top + spacing);
            y = mainButtons[i].bounds.bottom;
        }

        // Header and footer information panels
        RectF lastBounds = mainButtons[mainButtons.length - 1].bounds;
        // Sits one margin below the last main button and is 0.6 of its height; the footer and
        // banner heights are derived from it.
        subHeaderBounds = new RectF();
        subHeaderBounds.left = lastBounds.left;
        subHeaderBounds.right = lastBounds.right;
        subHeaderBounds.top = lastBounds.bottom + margin;
        subHeaderBounds.bottom = subHeaderBounds.top + (lastBounds.height() * 0.6f);

        footerBounds = new RectF();
        footerBounds.left = lastBounds.left;
        footerBounds.right = screenWidth * 0.30f;
        // Anchored to the bottom of the usable height, leaving two margins below it.
        footerBounds.top = screenHeight - subHeaderBounds.height() - margin * 2;
        footerBounds.bottom = footerBounds.top + subHeaderBounds.height();

        bannerBounds = new RectF();
        bannerBounds.left = subHeaderBounds.left;
        bannerBounds.right = screenWidth * 0.5f;
        bannerBounds.top = subHeaderBounds.bottom;
        bannerBounds.bottom = bannerBounds.top + subHeaderBounds.height() * 0.85f;

        // GPlay buttons layout
        gplayTop = footerBounds.top - (footerBounds.height() * 1.0f);

        // The GPlay row is one footer height tall and sits directly above the footer, because
        // gplayTop is the footer top minus the footer height. Buttons 1000 and 1001 split the
        // width at 49.5% and 50.5%, and their images use the Spanish variants when the default
        // locale's language name reads "español".
        buttonPanel = new ButtonGroup();
        boolean isEspanol = Locale.getDefault().getDisplayLanguage().equals("español");
        int theme = game.settings.theme;
        buttonPanel.init(context, 2, theme);
        buttonPanel.addImageButton(1000, new RectF(screenWidth * .01f, gplayTop, screenWidth * .495f, gplayTop + footerBounds.height()), AppGlobal.loadBitmap(context, isEspanol ? R.drawable.gplaybut1es:R.drawable.gplaybut1en)
        );
        buttonPanel.addImageButton(1001, new RectF(screenWidth * .505f, gplayTop, screenWidth * .99f, gplayTop + footerBounds.height()), AppGlobal.loadBitmap(context, isEspanol ? R.drawable.gplaybut2es:R.drawable.gplaybut2en));

        // Play options menu
        spacing = (screenHeight - headerBounds.bottom) / 7.0f;
        y = headerBounds.bottom - spacing * 0.1f;

        // Ids 10 to 13; state is set to 0 just before it is read, so each row gets full lineSpace
        // and spacing. An extra 0.2 of the spacing after ids 11 and 12 widens the gap before the
        // next row.
        playButtons = new MenuButton[4];

        for (int ctr = 0, j = 10; ctr < playButtons.length; ctr++, j++) {
            playButtons[ctr] = new MenuButton();
            playButtons[ctr].id = j;
            playButtons[ctr].state = 0;
            playButtons[ctr].bounds.left = gap + (playButtons[ctr].state == 0 ? 0 : (screenWidth * 0.05f));
            playButtons[ctr].bounds.right = screenWidth - gap;
            playButtons[ctr].bounds.top = y + (playButtons[ctr].state == 0 ? lineSpace : (lineSpace * 0.5f));
            playButtons[ctr].bounds.bottom = playButtons[ctr].bounds.top + (playButtons[ctr].state == 0 ? spacing : spacing * 0.7f);
            y = playButtons[ctr].bounds.bottom;
            if (j == 11) {
                y += spacing * 0.2f;
            }
            if (j == 12) {
                y += spacing * 0.2f;
            }
        }
        // Game mode menu
        spacing = (screenHeight - headerBounds.bottom) / 7.0f;
        // Worked example: with screenWidth 1000 and gap 25, levelGridWidth is 900. In the level grid
        // this gives columns 300 wide at 25–325, 350–650 and 675–975, which leaves a right edge
        // gap equal to gap.
        float levelGridWidth = (screenWidth - (gap * 4));
        y = headerBounds.bottom - spacing * 0.1f;
        // Ids 50 to 54 get state 2 and compact rows, while id 55 is a full row. With spacing 1476
        // / 7 ≈ 210.9 and lineSpace 28.5, a compact row advances y by about 161.9 and a full row
        // by about 239.4.
        modeButtons = new MenuButton[6];
        for (int ctr = 0, j = 50; ctr < modeButtons.length; ctr++, j++) {
            int initialState = 0;
            if (j < 55) {
                initialState = 2;
            }
            modeButtons[ctr] = new MenuButton();
            modeButtons[ctr].id = j;
            modeButtons[ctr].state = initialState;
            modeButtons[ctr].bounds.left = gap;
            modeButtons[ctr].bounds.right = screenWidth - gap;
            modeButtons[ctr].bounds.top = y + (modeButtons[ctr].state == 0 ? lineSpace : (lineSpace * 0.5f));
            modeButtons[ctr].bounds.bottom = modeButtons[ctr].bounds.top + (modeButtons[ctr].state == 0 ? spacing : spacing * 0.7f);
            y = modeButtons[ctr].bounds.bottom;

        }
        // Tools menu
        spacing = (screenHeight - headerBounds.bottom) / 7.0f;
        y = headerBounds.bottom - spacing * 0.1f;
        // Ids 70 to 73, all full rows.
        toolButtons = new MenuButton[4];
        for (int ctr = 0, j = 70; ctr < toolButtons.length; ctr++, j++) {
            toolButtons[ctr] = new MenuButton();
            toolButtons[ctr].id = j;
            toolButtons[ctr].state = 0;
            toolButtons[ctr].bounds.left = gap;
            toolButtons[ctr].bounds.right = screenWidth - gap;
            toolButtons[ctr].bounds.top = y + lineSpace;
            toolButtons[ctr].bounds.bottom = toolButtons[ctr].bounds.top + spacing;
            y = toolButtons[ctr].bounds.bottom;

        }
        // Join menu
        spacing = (screenHeight - headerBounds.bottom) / 7.0f;
        y = headerBounds.bottom - spacing * 0.1f;
        joinButtons = new MenuButton[3];
        for (int ctr = 0, j = 76; ctr < joinButtons.length; ctr++, j++) {
            joinButtons[ctr] = new MenuButton();
            joinButtons[ctr].id = j;
            joinButtons[ctr].state = 0;
            joinButtons[ctr].bounds.left = gap;
            joinButtons[ctr].bounds.right = screenWidth - gap;
            joinButtons[ctr].bounds.top = y + lineSpace;
            joinButtons[ctr].bounds.bottom = joinButtons[ctr].bounds.top + spacing;
            y = joinButtons[ctr].bounds.bottom;
            // Id 78 is moved out of the column into the footer band at 60% to 90% of the width:
            // its top equals footerBounds.top and its bottom equals footerBounds.bottom. y was
            // already advanced from its column position, but no button follows it.
            if (j == 78) {
                joinButtons[ctr].state = 4;
                joinButtons[ctr].bounds.left = screenWidth * 0.6f;
                joinButtons[ctr].bounds.right = screenWidth * 0.9f;
                joinButtons[ctr].bounds.top = screenHeight - subHeaderBounds.height() - margin * 2;
                joinButtons[ctr].bounds.bottom = footerBounds.top + subHeaderBounds.height();
            }
        }
        // Settings menu
        spacing = (screenHeight - headerBounds.bottom) / 7.0f;
        y = headerBounds.bottom - spacing * 0.1f;
        // Same row pattern as the mode menu, for ids 80 to 85, with only 85 full height.
        settingsButtons = new MenuButton[6];
        for (int ctr = 0, j = 80; ctr < settingsButtons.length; ctr++, j++) {
            int initialState = 0;
            if (j < 85) {
                initialState = 2;
            }
            settingsButtons[ctr] = new MenuButton();
            settingsButtons[ctr].id = j;
            settingsButtons[ctr].state = initialState;
            settingsButtons[ctr].bounds.left = gap;
            settingsButtons[ctr].bounds.right = screenWidth - gap;
            settingsButtons[ctr].bounds.top = y + (settingsButtons[ctr].state == 0 ? lineSpace : (lineSpace * 0.5f));
            settingsButtons[ctr].bounds.bottom = (settingsButtons[ctr].bounds.top + (settingsButtons[ctr].state == 0 ? spacing : spacing * 0.7f));
            y = settingsButtons[ctr].bounds.bottom;

        }
        // New game menu
        spacing = (screenHeight - headerBounds.bottom) / 7.0f;
        y = headerBounds.bottom - spacing * 0.1f;
        // Ids 200 to 203; only 201 and 202 get compact rows.
        newGameButtons = new MenuButton[4];
        for (int ctr = 0, j = 200; ctr < newGameButtons.length; ctr++, j++) {
            int initialState = 0;
            if ((j > 200) && (j < 203)) {
                initialState = 2;
            }
            newGameButtons[ctr] = new MenuButton();
            newGameButtons[ctr].id = j;
            newGameButtons[ctr].state = initialState;
            newGameButtons[ctr].bounds.left = gap;
            newGameButtons[ctr].bounds.right = screenWidth - gap;
            newGameButtons[ctr].bounds.top = y + (newGameButtons[ctr].state == 0 ? lineSpace : (lineSpace * 0.5f));
            newGameButtons[ctr].bounds.bottom = newGameButtons[ctr].bounds.top + (newGameButtons[ctr].state == 0 ? spacing : spacing * 0.7f);
            y = newGameButtons[ctr].bounds.bottom;
        }

        // Challenge menu
        spacing = (screenHeight - headerBounds.bottom) / 7.0f;
        y = headerBounds.bottom - spacing * 0.1f;

        challengeButtons = new MenuButton[17]; //Plus the COTD button
        // Ids 100 to 115 fill two columns that meet at the centre, with gap/2 on each side of it.
        // An even ctr goes left and an odd ctr goes right, and y moves only after the right
        // button, so the sixteen buttons form eight rows.
        int ctr = 0;
        for (int j = 100; j <= 116; j++) {
            challengeButtons[ctr] = new MenuButton();
            challengeButtons[ctr].id = j;
            challengeButtons[ctr].state = 0;
            if (j == 116) { //COTD button
                challengeButtons[ctr].bounds.left = gap;
                challengeButtons[ctr].bounds.right = screenWidth - gap;
            } else { //Regular challenge buttons
                if (ctr % 2 == 0) {
                    challengeButtons[ctr].bounds.left = gap;
                    challengeButtons[ctr].bounds.right = screenWidth / 2f - gap / 2f;
                } else {
                    challengeButtons[ctr].bounds.left = screenWidth / 2f + gap / 2f;
                    challengeButtons[ctr].bounds.right = screenWidth - gap;
                }

            }
            challengeButtons[ctr].bounds.top = y + lineSpace;
            challengeButtons[ctr].bounds.bottom = challengeButtons[ctr].bounds.top + spacing;
            // The COTD row is anchored lineSpace above the footer, wherever the grid above it
            // ended.
            if (j==116){
                challengeButtons[ctr].bounds.bottom = footerBounds.top-lineSpace;
                challengeButtons[ctr].bounds.top = challengeButtons[ctr].bounds.bottom-spacing;
            }
            if (j == 116 || ctr % 2 != 0) { //Advance after each row of two buttons and after the COTD button
                y = challengeButtons[ctr].bounds.bottom;

            }
            if (j!=116){
                // Only the regular challenge buttons keep fullBounds and get a zero-height
                // touchBounds. hitTest rejects zero-height areas, so it does not return ids 100 to
                // 115, while 116 is tested on its bounds.
                challengeButtons[ctr].fullBounds = new RectF(challengeButtons[ctr].bounds);
                challengeButtons[ctr].touchBounds = new RectF(challengeButtons[ctr].bounds);
                challengeButtons[ctr].touchBounds.bottom=challengeButtons[ctr].touchBounds.top; //Zero-height touch area
            }
            ctr++;
        }
        challengeBounds = new RectF();
        challengeBounds.left = 0;
        challengeBounds.right = screenWidth;
        challengeBounds.top = challengeButtons[0].bounds.top;
        challengeBounds.bottom = challengeButtons[challengeButtons.length - 1].bounds.top-2*lineSpace; //Top of the COTD button minus twice the line space - bottom of challenges panel
        // With eight rows this equals 8 × (lineSpace + spacing), about 8 × 239.4 ≈ 1915 for the
        // numbers above.
        challengeHeight = challengeButtons[challengeButtons.length - 2].bounds.bottom - challengeButtons[0].bounds.top+lineSpace;

        // Levels menu
        spacing = (screenHeight - headerBounds.bottom) / 7.0f;
        float levelWidth = levelGridWidth / 3f;
        y = headerBounds.bottom - spacing * 0.1f;
        // Ids 300 to 314 form five rows of three columns; y advances only after every third
        // button, and each non-first column starts one gap right of its neighbour.
        levelButtons = new MenuButton[15];
        for (ctr = 0; ctr < levelButtons.length; ctr++) {
            levelButtons[ctr] = new MenuButton();
            levelButtons[ctr].id = 300 + ctr;
            levelButtons[ctr].state = 0;
            if (ctr % 3 == 0) {
                levelButtons[ctr].bounds.left = gap;
                levelButtons[ctr].bounds.right = gap + levelWidth;
            } else {
                levelButtons[ctr].bounds.left = levelButtons[ctr - 1].bounds.right + gap;
                levelButtons[ctr].bounds.right = levelButtons[ctr].bounds.left + levelWidth;
            }
            levelButtons[ctr].bounds.top = y + (levelButtons[ctr].state == 0 ? lineSpace : (lineSpace * 0.5f));
            levelButtons[ctr].bounds.bottom = levelButtons[ctr].bounds.top + (levelButtons[ctr].state == 0 ? spacing : spacing * 0.7f);
            if ((ctr + 1) % 3 == 0) {
                y = levelButtons[ctr].bounds.bottom;
            }
        }
    }

    /**
     * Re-reads the font size from the resources.
     */
    public void refreshFontSize() {
        // Uses the same 40-pixel fallback as layout but no tablet scaling, so after this call
        // fontSize holds the unscaled dimension until layout runs again.
        try {
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.font_size);
        } catch (Exception e) {
            fontSize = 40f;
        }
    }

    /**
     * Perform a hit test of the given coordinates against a list of buttons.
     * @return id of the hit button or 0
     */
    public int hitTest(MenuButton[] buttons, float x, float y) {
        // A menu that has not been laid out yet yields 0.
        if (buttons == null) {
            return 0;
        }

        // Buttons are tested in array order and the first match wins, so where areas overlap the
        // earlier button is returned.
        for (int ctr = 0; ctr < buttons.length; ctr++) {
            RectF hit;
			if (buttons[ctr].touchBounds!=null){
				hit = buttons[ctr].touchBounds;
			} else {
				hit = buttons[ctr].bounds;
			}
            // A zero-height area never counts, and a button with visibility 1 is passed over even
            // when the point lies inside it.
            if ((hit.height() != 0) &&
                (hit.contains(x, y)) &&
                (buttons[ctr].visibility != 1)
            ) {
                return buttons[ctr].id;
            }
        }
        return 0;
    }

}
