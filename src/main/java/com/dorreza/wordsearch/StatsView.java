/*
 * Draws a scrollable list of player statistics and achievements onto a canvas inside the menu
 * screen, and scrolls it by vertical drags. The first reload, run by draw when needed, sets up
 * sizes and paints and loads the stats, the adventure grid size and the achievement list. It
 * builds the fixed list of rows once and fills in their values by row key. draw walks the rows top
 * to bottom, advancing a baseline by each row's height from a start shifted by scrollOffset, and
 * clips them between viewTop and viewBottom. handleTouch changes scrollOffset within a range set
 * by contentHeight; draw and reload are synchronized on the view.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.ArrayList;

public class StatsView {

    private MenuScreen game;
    private Context context;
    /**
     * Layout values in pixels, set once by initLayout from the menu's screen size.
     */
    private float viewWidth, fullHeight, screenContentHeight, padding, viewTop, viewBottom, rectLeft, rectRight, rowPad;
    /**
     * Sum of all row heights plus bottom padding; buildRows sets it and handleTouch uses it to cap
     * scrolling.
     */
    private float contentHeight = 0;
    private float shadowOffset = 0;
    private float rowHeight = 0;
    private String completedText;
    private Paint textPaint, linePaint, highlightPaint;

    boolean initialized = false;
    private WordSearchStats stats = null;
    private int adventure = 0;
    private ArrayList<Row> rows = null;
    /**
     * Pixels the list is scrolled up, and the finger's last y while dragging.
     */
    float scrollOffset = 0, touchY = 0;
    boolean dragging = false;

    public StatsView(MenuScreen menu) {
        game = menu;
        this.context = menu.context;
    }

    /**
     * One line height at the paint's current text size, times factor. drawRowText changes that
     * size, so the result depends on the last style drawn.
     */
    private float textHeight(float factor) {
        Paint p = textPaint;
        return (p.descent() - p.ascent()) * factor;
    }

    /**
     * xFraction is a fraction of the view width; align 0, 1 and 2 mean left, center and right. Size
     * and alignment stay set on the shared paint afterwards. The first pass in color1 at (x, y) is
     * the shadow; the second pass is shifted up and left by shadowOffset, so the shadow shows
     * below and to the right.
     */
    private void drawRowText(Canvas canvas, float xFraction, float y, String text, int align, int style) {
        float x = viewWidth * xFraction;

        Paint p = textPaint;
        if (align == 0) p.setTextAlign(Paint.Align.LEFT);
        if (align == 1) p.setTextAlign(Paint.Align.CENTER);
        if (align == 2) p.setTextAlign(Paint.Align.RIGHT);

        // Style chooses the foreground color and a factor over layout.fontSize. Style 0 and any
        // unlisted style keep colAbout at 0.9; at fontSize 40, style 1 draws at 48 and style 5 at
        // 28.
        float factor;
        int color1 = game.colCell;
        int color2;

        color2 = game.colAbout;
        factor = 0.9f;

        if (style == 1) {
            color2 = game.colDivider;
            factor = 1.2f;
        }
        if (style == 2) {
            color2 = game.colTitleAlt;
            factor = 1.1f;
        }
        if (style == 3) {
            color2 = game.colStatus;
            factor = 1.2f;
        }
        if (style == 4) {
            color2 = game.colGrid;
            factor = 0.8f;
        }
        if (style == 5) {
            color2 = game.colChallenge;
            factor = 0.7f;
        }


        if (style == 10) {
            color2 = game.colDivider;
            factor = 0.8f;
        }
        if (style == 11) {
            color2 = game.colStatus;
            factor = 0.8f;
        }
        if (style == 12) {
            color2 = game.colChallenge;
            factor = 1f;
        }

        p.setTextSize(game.layout.fontSize * factor);

        // theme 3 draws no shadow
        if (game.settings.theme != 3) {
            p.setColor(color1);
            canvas.drawText(text, x, y, p);
        }

        p.setColor(color2);
        canvas.drawText(text, x - shadowOffset, y - shadowOffset, p);

    }

    private void buildRows(ArrayList<AchievementHelper.Achievement> list) {

        // Keys 1 to 12 name stat rows, 20 the achievement title and 100 plus index each
        // achievement; 0 marks spacers and notes that refreshValues never targets. Styles are 0
        // spacer, 1 heading stat, 2 indented stat, 3 achievement box, 4 footnote mark and 5 info
        // line.
        rows = new ArrayList<>();

        rows.add(new Row(1, 1, context.getResources().getString(R.string.stats_played) + ":"));
        rows.add(new Row(2, 1, context.getResources().getString(R.string.stats_finished) + ":"));
        rows.add(new Row(0, 0));
        rows.add(new Row(3, 2, context.getResources().getString(R.string.stats_found_tot) + ":"));
        rows.add(new Row(4, 2, " " + context.getResources().getString(R.string.stats_found_wor) + ":"));
        rows.add(new Row(5, 2, " " + context.getResources().getString(R.string.stats_found_ima) + ":"));
        rows.add(new Row(6, 2, " " + context.getResources().getString(R.string.stats_found_que) + ":"));
        rows.add(new Row(7, 2, " " + context.getResources().getString(R.string.stats_found_num) + ":"));
        rows.add(new Row(12, 2, " " + context.getResources().getString(R.string.stats_found_gems) + ":"));
        rows.add(new Row(0, 0));
        rows.add(new Row(8, 2, " " + context.getResources().getString(R.string.stats_time_played) + ":"));
        // Formatted with 0 for now; refreshValues replaces this left text with the real seconds
        // per item.
        rows.add(new Row(9, 2, " (" + String.format(context.getResources().getString(R.string.stats_time_pla_wor), 0) + ")"));
        rows.add(new Row(0, 0));
        rows.add(new Row(10, 2, context.getResources().getString(R.string.stats_cotd_tot) + ":"));
        rows.add(new Row(0, 0));
        rows.add(new Row(11, 2, context.getResources().getString(R.string.stats_adventure) + ":"));

        rows.add(new Row(0, 0));
        rows.add(new Row(20, 1, context.getResources().getString(R.string.achi_title)));

        for (int i = 0; i < list.size(); i++) {
            AchievementHelper.Achievement a = list.get(i);
            // The achievement text goes into rightText, which draw shows as a second line under
            // the title.
            rows.add(new Row(100 + i, 3, a.title, a.text));
        }

        rows.add(new Row(0, 0));
        rows.add(new Row(0, 4, "(*)"));
        rows.add(new Row(0, 5, context.getResources().getString(R.string.achi_info1)));
        rows.add(new Row(0, 5, context.getResources().getString(R.string.achi_info2)));

        // calculate the height of all the rows
        contentHeight = 0;
        // Rows are built before any drawRowText call changes the paint size, so rowHeight is 0.8
        // of a line at layout.fontSize. With rowHeight 20, a spacer is 10, a stat row 22 and an
        // achievement box 56.
        rowHeight = textHeight(0.8f);
        for (int i = 0; i < rows.size(); i++) {
            float h = 0;
            int s = rows.get(i).style;
            if (s == 0) h = rowHeight * 0.5f;
            if (s == 1) h = rowHeight * 1.3f;
            if (s == 2) h = rowHeight * 1.1f;
            if (s == 3) h = rowHeight * 2.8f;
            // Almost no height, so the "(*)" mark shares its line with the first info row after
            // it, left of that row's text.
            if (s == 4) h = 0.01f;
            if (s == 5) h = rowHeight * 1f;
            rows.get(i).height = h;
            contentHeight += h;
        }

        // add a bit padding to the bottom of everything
        contentHeight += padding * 2;
    }

    private void initLayout() {

        initialized = true;
        viewWidth = game.screenWidth;
        fullHeight = game.screenHeight;
        screenContentHeight = game.contentHeight;

        // Padding is width/50 with a floor of 2, for example 21.6 on a screen 1080 pixels wide.
        padding = viewWidth / 50f;
        if (padding < 2) padding = 2;
        rectLeft = viewWidth * 1f * 0.06f;
        rectRight = viewWidth * 1f * 0.95f;

        // Gap inside achievement boxes: a height of 1920 gives round(4.8) = 5, and it is never
        // below 1.
        rowPad = Math.round(fullHeight / 400);
        if (rowPad < 1) rowPad = 1;

        // The shadow shift is width/350, about 3.1 at 1080, and never below 1.
        shadowOffset = viewWidth * 1f / 350f;
        if (shadowOffset <= 1) shadowOffset = 1;

        // setup the paint object for our text elements
        float textSize = 1 * game.layout.fontSize;
        Typeface t = AppGlobal.getAppGlobal(game.activity).getTypeface(context, 2);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(t);

        // setup the paint object for drawing the lines at the top and bottom
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setDither(true);
        linePaint.setColor(0xaa505050);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // setup the paint object for drawing the highlight for each achievement
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setDither(true);
        highlightPaint.setColor(0x80101010);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        float headerBottom = game.layout.headerBounds.bottom;
        float gplayTop = game.layout.gplayTop;
        // The top edge sits one line above the first baseline, which draw places at the header
        // bottom plus twice the padding.
        viewTop = headerBottom + padding * 2 - textHeight(1f);
        viewBottom = gplayTop - padding;

        completedText = context.getString(R.string.achi_completed);
    }

    private void setLeftText(int id, String text) {
        setRowTexts(id, text, null, null);
    }

    private void setLeftRightText(int id, String leftText, String rightText) {
        setRowTexts(id, leftText, rightText, null);
    }

    private void setAchieved(int id, boolean achieved, String progressText) {
        setRowState(id, achieved, progressText);
    }

    /**
     * Updates the first row with this key; a null argument leaves that field as it was.
     */
    private void setRowTexts(int rowId, String leftText, String rightText, String extraText) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).key == rowId) {
                if (leftText != null) rows.get(i).leftText = leftText;
                if (rightText != null) rows.get(i).rightText = rightText;
                if (extraText != null) rows.get(i).extraText = extraText;
                break;
            }
        }
    }

    /**
     * achieved is always overwritten, while extraText keeps its old value when progressText is
     * null.
     */
    private void setRowState(int rowId, boolean achieved, String progressText) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).key == rowId) {
                rows.get(i).achieved = achieved;
                if (progressText != null) rows.get(i).extraText = progressText;
                break;
            }
        }
    }

    private void refreshValues(ArrayList<AchievementHelper.Achievement> list) {
        setLeftRightText(1, null, stats.gamesStarted + "");
        setLeftRightText(2, null, stats.gamesFinished + "");

        setLeftRightText(3, null, stats.getTotalFound() + "");
        setLeftRightText(4, null, "" + (stats.wordsFound + stats.phrasesFound));
        setLeftRightText(5, null, "" + stats.imagesFound);
        setLeftRightText(6, null, "" + stats.questionsFound);
        setLeftRightText(7, null, "" + stats.numbersFound);
        setLeftRightText(12, null, "" + stats.gemsFound);

        setLeftRightText(8, null, "" + stats.getTimeText());
        setLeftText(9, " (" + String.format(context.getResources().getString(R.string.stats_time_pla_wor), stats.getSecondsPerItem()) + ")");

        // Nonzero counts get a check mark, so 3 shows as 3 followed by the mark.
        setLeftRightText(10, null, stats.cotdSolved == 0 ? "0" : stats.cotdSolved + " \u2714");
        setLeftRightText(11, null, context.getResources().getString(R.string.stats_adventure_world) + " " + adventure);

        // Rows exist only for the list seen on the first reload, so index i maps to key 100 + i
        // and an index with no such row is ignored.
        for (int i = 0; i < list.size(); i++) {
            AchievementHelper.Achievement a = list.get(i);
            setAchieved(100 + i, a.unlocked, a.progressText);
        }

    }

    synchronized public void draw(Canvas canvas) {

        if (!initialized)
            initLayout();

        if (stats == null)
            reload();

        // Baseline of the first row; unscrolled, it equals viewTop plus one line height.
        float y = game.layout.headerBounds.bottom + padding * 2 - scrollOffset;
        // Rows are drawn only if their baseline lies between three lines above the view and two
        // lines below it, so partly visible rows still appear and the clip trims them.
        float windowTop = viewTop - textHeight(3);
        float windowBottom = viewBottom + textHeight(2);
        float yFromBase = textHeight(1);
        canvas.save();
        canvas.clipRect(0, viewTop, viewWidth, viewBottom);

        // Theme 2 uses a lighter translucent highlight.
        if (game.settings.theme == 2)
            highlightPaint.setColor(0x80999999);
        else
            highlightPaint.setColor(0x80101010);

        for (int i = 0; i < rows.size(); i++) {

            Row r = rows.get(i);
            if (y >= windowTop && y <= windowBottom) {

                if (r.style == 1) {
                    if (r.leftText != null) drawRowText(canvas, 0.05f, y, r.leftText, 0, 3);
                    if (r.rightText != null) drawRowText(canvas, 0.80f, y, r.rightText, 2, 1);
                }

                if (r.style == 2) {
                    if (r.leftText != null) drawRowText(canvas, 0.08f, y, r.leftText, 0, 0);
                    if (r.rightText != null) drawRowText(canvas, 0.80f, y, r.rightText, 2, 1);
                    if (r.extraText != null) drawRowText(canvas, 0.89f, y, r.extraText, 1, 2);
                }

                if (r.style == 3) {

                    float h = r.height;
                    // The box top is one line above the title baseline, and the box spans the row
                    // height less rowPad at each end.
                    float top = y - yFromBase;
                    // An achieved box is drawn before its texts, behind them; an unachieved one is
                    // drawn after them, over the title, description and progress text.
                    if (r.achieved) {
                        canvas.drawRect(rectLeft, top + rowPad, rectRight, top + h - rowPad, highlightPaint);
                        drawRowText(canvas, 0.94f, y + rowPad, completedText, 2, 11);
                    } else {
                        if (r.extraText != null) drawRowText(canvas, 0.89f, y + rowPad, r.extraText, 1, 12);
                    }

                    if (r.leftText != null) drawRowText(canvas, 0.08f, y + rowPad, r.leftText, 0, 0);
                    if (r.rightText != null)
                        drawRowText(canvas, 0.08f, y + rowHeight + rowPad + rowPad, r.rightText, 0, 11);

                    if (!r.achieved)
                        canvas.drawRect(rectLeft, top + rowPad, rectRight, top + h - rowPad, highlightPaint);

                }

                if (r.style == 4) {
                    if (r.leftText != null) drawRowText(canvas, 0.1f, y, r.leftText, 0, 5);
                }

                if (r.style == 5) {
                    if (r.leftText != null) drawRowText(canvas, 0.16f, y, r.leftText, 0, 5);
                }

            }
            // y advances for every row, drawn or not, so rows off screen still hold later rows in
            // place.
            y += r.height;
        }

        canvas.restore();

        // The top divider appears only once the list is scrolled; the bottom one always shows.
        if (scrollOffset > 0) {
            canvas.drawRect(padding, viewTop - 2f, viewWidth - padding, viewTop, linePaint);
        }
        canvas.drawRect(padding, viewBottom, viewWidth - padding, viewBottom + 2f, linePaint);

    }

    public boolean handleTouch(MotionEvent event) {
        // A drag starts only on a press inside the list area; presses elsewhere return false and
        // are left to other handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() >= viewTop && event.getY() <= viewBottom) {
            touchY = event.getY();
            dragging = true;
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            // Moving the finger up gives a positive delta: going from 500 to 470 adds 30 to the
            // offset and moves the content up by 30.
            float dragDelta = (touchY - event.getY()) * 1f;
            scrollOffset = scrollOffset + dragDelta;

            // The offset is capped at contentHeight minus the visible height, so the last row
            // stops at viewBottom, and then kept at 0 or more, so content shorter than the view
            // stays put.
            if (scrollOffset > contentHeight - (viewBottom - viewTop))
                scrollOffset = contentHeight - (viewBottom - viewTop);
            if (scrollOffset < 0)
                scrollOffset = 0;

            touchY = event.getY();
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    synchronized public void reload() {

        if (!initialized)
            initLayout();

        // Each reload scrolls back to the top.
        scrollOffset = 0;
        stats = new WordSearchStats();
        stats.load(context);

        AdventureProgress adventureProgress = new AdventureProgress(context);
        adventureProgress.restoreState();
        adventure = adventureProgress.getGridSize();

        AchievementHelper helper = new AchievementHelper(context);
        ArrayList<AchievementHelper.Achievement> list = helper.buildAchievementList(stats);

        // Rows are built only once; later reloads only refresh their values.
        if (rows == null)
            buildRows(list);

        refreshValues(list);
    }

    /**
     * One line or block of the list. The key is used for lookups by refreshValues, the style sets
     * size and drawing, and buildRows sets the height.
     */
    private class Row {

        int key = 0;
        int style = 0;
        String leftText = null;
        String rightText = null;
        String extraText = null;
        boolean achieved;
        float height = 0;

        public Row(int key, int style) {
            this.key = key;
            this.style = style;
        }

        public Row(int key, int style, String leftText) {
            this.key = key;
            this.style = style;
            this.leftText = leftText;
        }

        public Row(int key, int style, String leftText, String rightText) {
            this.key = key;
            this.style = style;
            this.leftText = leftText;
            this.rightText = rightText;
        }
    }
}
