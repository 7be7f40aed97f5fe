/*
 * Draws a word search board and turns swipes across it into found words. layoutPuzzle must run
 * after initPaints. It sizes the cells from the screen metrics, renders grid lines, letters and
 * already-found words into a cached board bitmap under bitmapLock, and then sets ready; draw
 * copies that bitmap to offsetX/offsetY and paints the overlay, the hint star and the live
 * selection on top. On touch down, onTouchEvent records the start cell and buildCandidates
 * precomputes every straight string running from that cell to the grid edge. Each move snaps the
 * selection end to the nearest candidate, and checkWordMatch marks the first matching unfound
 * entry, paints it permanently into the bitmap and clears the selection.
 */
package com.dorreza.wordsearch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.view.MotionEvent;

import java.util.ArrayList;
import com.dorreza.wordsearch.WordSearchGrid.WordEntry;

/**
 * Renders the word search grid and handles all touch-based spelling input.
 */
public class WordGridView
{
    /**
     * Board pixels in bitmap-local coordinates, with no screen offset: grid lines, letters and
     * found-word highlights. It is reallocated only when its size changes, and writes to it happen
     * under bitmapLock.
     */
    private Bitmap boardBitmap = null;
    /**
     * False while paints or layout are being rebuilt; draw paints nothing until layoutPuzzle sets
     * it back to true at its very end.
     */
    private volatile boolean ready = false;
    /**
     * Star image scaled to 1.4 cells by layoutPuzzle and painted by drawHint.
     */
    private Bitmap hintBitmap = null;
    /**
     * ARGB colors stored as signed ints; drawFoundWord picks one at random when the foundColor
     * setting is not one of 2 to 6.
     */
    private final static int[] defaultPalette = new int[]{ -12153146, -11111492, -8356164, -6061379,
            -4357705, -1404483, -615269, -481390,
            -344951, -78466, -73339, -2417,
            -2760058, -7352930, -8205131, -8992054,
            -9778210, -9782296
    };

    /**
     * Used instead of defaultPalette when the foundColor setting is 6.
     */
    private final static int[] rainbowPalette = new int[]{ -1762269, -1499549, -6551632, -10011977,
            -12627531, -11110404, -16537100, -16728876,
            -16738680, -14312668, -7617718, -3285959,
            -9413, -16121, -26624, -43230,
            -8825528, -10453621, -13388315, -5609780,
            -6697984, -17613, -48060};

    /**
     * Selection endpoints in grid cells; an X of -1 means that endpoint is unset, and
     * drawSelection draws nothing until both X values are set. clearSelection resets all four to
     * -1.
     */
    private int selectStartX = -1, selectStartY, selectEndX = -1, selectEndY;

    /**
     * All null until initPaints runs; drawFoundWord and drawSelection recolor the two selection
     * paints before each use.
     */
    public Paint gridPaint, bitmapPaint, fillPaint, textPaint, selectionFillPaint, selectionStrokePaint, hintTextPaint;

    /**
     * Copied from AppGlobal screen metrics in layoutPuzzle; boardBottom is the y coordinate that
     * the board's bottom margin is measured up from.
     */
    private float viewWidth, viewHeight, boardBottom;
    /**
     * Grid size used for layout and candidate bounds; a zero size in the parameters is replaced by
     * 10.
     */
    private int gridColumns, gridRows;
    /**
     * Cell of the hint star; -1 in either value means no hint.
     */
    private int hintCol=-1, hintRow=-1;

    /**
     * offsetX/offsetY place the board bitmap on screen. cellWidth/cellHeight are the grid pitch,
     * cellInset is half the stroke width, and selectionInset is 15% of a cell, shrinking
     * highlights inside their cells.
     */
    public float offsetX, offsetY, cellWidth, cellHeight, cellInset, selectionInset;

    /**
     * Keeps layoutPuzzle's erase and redraw from interleaving with checkWordMatch painting a newly
     * found word into the same bitmap.
     */
    private Object bitmapLock = new Object();
    /**
     * While true, draw hands the bitmap to the overlay's sliding animation, and touches are
     * ignored.
     */
    public volatile boolean overlayActive = false;

    public float strokeWidth = 2;

    private long animStart = 0;

    /**
     * Cell highlight effect driven by touch position; it is called only when animations are
     * enabled, except for initPaints, updateStyle and drawSlidingBitmap.
     */
    private LetterHighlighter overlay = new LetterHighlighter(this);

    public GameSession session;

    /** A word that could be formed from the current swipe direction. */
    private class WordCandidate {
        /**
         * word holds the letters from the touched cell through (col,row) inclusive, direction
         * indexes WordSearchGrid.DIRECTIONS, and centerX/centerY are the screen center of that end
         * cell.
         */
        String word;
        int col, row;
        int direction, length;
        float centerX, centerY;
    }

    /**
     * Preallocated pool reused on every touch down; only the first candidateCount entries are
     * valid. Reads and writes of the pool and the count happen under candidateLock.
     */
    private WordCandidate[] candidates = new WordCandidate[200];
    private int candidateCount = 0;
    private Object candidateLock = new Object();

    /**
     * Layout sizes the font so that a 'W' spans this fraction of a cell, before the user's font
     * scale is applied.
     */
    private float letterScale = 0.55f;      // fraction of cell width used by letters

    /**
     * Fills the candidate pool so buildCandidates only overwrites fields. Paints and puzzle are
     * still null here, so initPaints and then layoutPuzzle must run before draw or touch handling.
     */
    public WordGridView(GameSession session)
    {
        this.session = session;
        for (int i = 0; i < candidates.length; i++)
            candidates[i] = new WordCandidate();
    }

    /**
     * Converts between a span of cells and its length along a 45 degree diagonal.
     */
    private float diagonalRatio = (float) Math.sqrt(2);
    /**
     * Reused for every highlight shape so that drawing does not allocate.
     */
    private RectF cellRect = new RectF();

    /**
     * Draws the active swipe selection, including letter previews when the variant hides the grid letters.
     */
    private void drawSelection(Canvas canvas)
    {
        if (selectStartX == -1 || selectEndX == -1) return;

        // Variant 4 leaves letters off the board bitmap, so the letters are shown only along the
        // current swipe. The walk moves one cell at a time from start to end and stops at the end
        // cell, at the grid edge, or after 100 steps.
        if (puzzle.parameters.variant == 4) {
            int prevX = selectStartX, prevY = selectStartY, counter = 0;
            // Each increment is the sign of the difference between the endpoints. For example,
            // start (2,5) and end (5,2) give +1 and -1, visiting (2,5), (3,4), (4,3) and (5,2).
            int incrementX = selectStartX == selectEndX ? 0 : selectEndX > selectStartX ? 1 : -1;
            int incrementY = selectStartY == selectEndY ? 0 : selectEndY > selectStartY ? 1 : -1;

            float scale = 1.0f;
            // Ascent is negative, so half of descent+ascent is a negative shift; subtracting it
            // moves the baseline down so each glyph is vertically centered on the cell center.
            float yOffset = (textPaint.descent() + textPaint.ascent()) / 2 * scale;

            while (counter < 100 && prevX >= 0)
            {
                if (prevX >= puzzle.parameters.gridWidth ||        // prevent runaway
                        prevY < 0 || prevY >= puzzle.parameters.gridHeight) break;

                // Screen coordinates: the same cell-center formula as the bitmap, plus the board
                // offset added when drawing.
                float cx = strokeWidth / 2 + prevX * cellWidth + cellWidth / 2,
                        cy = strokeWidth / 2 + prevY * cellHeight + cellHeight / 2 - yOffset;
                char ch = puzzle.grid[prevX][prevY];
                if (ch != 0)
                    canvas.drawText(ch + "", cx + offsetX, cy + offsetY, textPaint);
                if (prevX == selectEndX && prevY == selectEndY) break;
                prevX += incrementX; prevY += incrementY;
                counter++;
            }
        }

        // Fill and then outline on the same shape. The colors are reset every frame because
        // drawFoundWord leaves these shared paints set to a word's color.
        selectionFillPaint.setColor(0x80808080);
        selectionStrokePaint.setColor(0xA0202020);
        drawCellLine(canvas, selectionFillPaint, selectStartX, selectStartY, selectEndX, selectEndY, offsetX, offsetY);
        drawCellLine(canvas, selectionStrokePaint, selectStartX, selectStartY, selectEndX, selectEndY, offsetX, offsetY);
    }

    /**
     * Draws one rounded bar covering every cell from start to end inclusive: an axis-aligned
     * rectangle for rows and columns, and a rotated rectangle for diagonals. offX/offY are 0 when
     * drawing into the board bitmap and the board offset when drawing on screen.
     */
    private void drawCellLine(Canvas canvas, Paint paint, int startX, int startY, int endX, int endY, float offX, float offY)
    {
        // The corner radius is 35% of the cell width minus the selection inset, giving a
        // capsule-like end.
        float radius = (cellWidth - selectionInset) * 0.35f;
        if (startX == endX || startY == endY)
        {
            // horizontal or vertical - rectangle
            if (startX > endX) { int ii = endX; endX = startX; startX = ii; }
            if (startY > endY) { int jj = endY; endY = startY; startY = jj; }
            // After the swaps, the rectangle runs from the low cell's edge to the far edge of the
            // high cell (hence the +1), shrunk by selectionInset on each side. Cells 2 to 4 with
            // width 30, cellInset 1 and selectionInset 4.5 give left 65.5 and right 146.5.
            float left = startX * cellWidth + cellInset + selectionInset;
            float top = startY * cellHeight + cellInset + selectionInset;
            float right = (endX + 1) * cellWidth + cellInset - selectionInset;
            float bottom = (endY + 1 ) * cellHeight + cellInset - selectionInset;
            cellRect.set(offX + left, offY + top, offX + right, offY + bottom);
            canvas.drawRoundRect(cellRect, radius, radius, paint);
        }
        else
        {
            // diagonal
            boolean southEast = (startX < endX && startY < endY) || (startX > endX && startY > endY);
            // Length in cells minus half a cell: a 3-cell diagonal with width 30 gives 75, which
            // becomes 106.1 along the diagonal. The thickness is the cell height divided by sqrt
            // 2, about one cell measured perpendicular to the bar.
            float len = cellWidth * (Math.abs(endX - startX) + 1) - (cellWidth / 2);
            float wid = cellHeight / diagonalRatio;
            cellRect.set(0,0, len * diagonalRatio, wid);
            // save/restore confine the translate and rotate to this bar. A diagonal where both
            // coordinates grow together is drawn at 45 degrees from its top-left corner; any other
            // diagonal is drawn at 135 degrees from its top-right corner.
            canvas.save();
            if (southEast) {
                float left = offX + (cellWidth * Math.min(startX, endX) + cellWidth / 2);
                float top = offY + (cellHeight * Math.min(startY, endY));
                canvas.translate(left + cellInset, top + cellInset);
                canvas.rotate(45);
            }  else {
                float right = offX + cellWidth * (Math.max(startX, endX) + 1);
                float top = offY + cellHeight * Math.min(startY, endY) + cellHeight / 2;
                canvas.translate(right + cellInset, top + cellInset);
                canvas.rotate(135);
            }
            canvas.drawRoundRect(cellRect, radius, radius, paint);
            canvas.restore();
        }
    }

    private boolean isReversed(String candidate, CharSequence target)
    {
        // True only for equal lengths where the candidate reads as the target backwards, so "TAC"
        // against "CAT" is true and "CA" against "CAT" is false.
        if (candidate.length() != target.length()) return false;
        for (int i = 0; i < candidate.length(); i++)
            if (candidate.charAt(i) != target.charAt(target.length() - i - 1)) return false;
        return true;
    }

    /** Checks whether {@code s} matches the given word entry, forwards or, if allowed, backwards. */
    private boolean matchesWord(WordEntry we, String s)
    {
        // The forward comparison is tried first; the reversed comparison is tried only if that
        // fails and the backwards-words setting is on, and reversed records which one decided the
        // result.
        boolean result = we.text.equals(s);
        boolean reversed = false;
        if (!result && session.settings.wordsBackwards) {
            result = isReversed(s, we.text);
            reversed = true;
        }
        // In game type 1 with category 94, a matching word must also sit at the exact selected
        // cells. A reversed match compares the endpoints swapped.
        if (result && puzzle.parameters.gameType == 1
                && puzzle.parameters.category == 94) {
            // must match exact word placement
            if (reversed)
                result = we.startX == selectEndX && we.endX == selectStartX &&
                        we.startY == selectEndY && we.endY == selectStartY;
            else
                result = we.startX == selectStartX && we.endX == selectEndX &&
                        we.startY == selectStartY && we.endY == selectEndY;
        }
        return result;
    }

    private synchronized void drawHint(Canvas canvas)
    {
        // The image is 1.4 cells wide and is shifted up and left by 0.2 cell, so it spans -0.2 to
        // 1.2 of the cell and sits centered on it.
        if (hintCol < 0 || hintRow < 0) return;

        canvas.drawBitmap(hintBitmap, offsetX + cellInset + hintCol * cellWidth - 0.2f * cellWidth, offsetY + cellInset + hintRow * cellHeight - 0.2f * cellHeight, bitmapPaint);
    }

    /** Draws a found word's highlight, assigning it a color if it has none, and its letters. */
    private void drawFoundWord(Canvas canvas, WordEntry we)
    {
        // extra 0 means no color has been chosen yet. The first draw picks one and stores it in
        // the entry, so later redraws from layoutPuzzle keep the same color, and the particle
        // effects in checkWordMatch reuse it.
        if (we.extra == 0) {
            int color;
            switch (session.settings.foundColor) {
                case 2:
                    color = -751220;
                    break;
                case 3:
                    color = -13711012;
                    break;
                case 4:
                    color = -11374147;
                    break;
                case 5:
                    color = -4145001;
                    break;
                case 6:
                    color = rainbowPalette[session.rng.nextInt(rainbowPalette.length)];
                    break;
                default:
                    color = defaultPalette[session.rng.nextInt(defaultPalette.length)];
                    break;
            }
            we.extra = color;
        }

        // Fixed alphas of 120 for the fill and 200 for the outline replace whatever alpha the
        // chosen color carried.
        selectionFillPaint.setColor(we.extra);
        selectionFillPaint.setAlpha(120);
        selectionStrokePaint.setColor(we.extra);
        selectionStrokePaint.setAlpha(200);
        // Zero offsets because this always draws into the board bitmap, which draw later places at
        // offsetX/offsetY.
        drawCellLine(canvas, selectionFillPaint, we.startX, we.startY, we.endX, we.endY, 0, 0);
        drawCellLine(canvas, selectionStrokePaint, we.startX, we.startY, we.endX, we.endY, 0, 0);

        float scale = 1.0f;
        float yOffset = (textPaint.descent() + textPaint.ascent()) / 2 * scale;

        int prevX = we.startX, prevY = we.startY;
        int incrementX = WordSearchGrid.DIRECTIONS[we.direction].x;
        int incrementY = WordSearchGrid.DIRECTIONS[we.direction].y;

        // Picture mode draws each letter's bitmap at the cell's top-left corner instead of text,
        // then returns. In the text path the letters are redrawn over the translucent highlight,
        // which also reveals them in variant 4.
        if (isPictureMode())
        {
            AppGlobal gs = AppGlobal.getAppGlobal(session.activity);
            int boxSize = (int) Math.max(cellWidth, cellHeight);
            for (int k = 0; k < we.length; k++)
            {
                char ch = we.text.charAt(k);
                float cx = prevX * cellWidth,
                        cy = prevY * cellHeight;
                if (ch != 0) {
                    Bitmap b = gs.getDiamondBitmap(session.context, ch + "", boxSize);
                    if (b != null)
                        canvas.drawBitmap(b, cx, cy, bitmapPaint);
                }
                prevX += incrementX; prevY += incrementY;
            }
            return;
        }

        for (int k = 0; k < we.length; k++)
        {
            char ch = we.text.charAt(k);
            float cx = strokeWidth / 2 + prevX * cellWidth + cellWidth / 2,
                    cy = strokeWidth / 2 + prevY * cellHeight + cellHeight / 2 - yOffset;
            if (ch != 0)
                canvas.drawText((ch) + "",
                        cx,
                        cy,
                        textPaint);
            prevX += incrementX; prevY += incrementY;
        }

    }

    /** Snapshot of all grid cells reachable from the current touch point using legal search directions. */
    private void buildCandidates(int x, int y)
    {
        String word;
        int newWordX, newWordY;

        // Runs on touch down. For each direction index 1 to 8, it steps from the touched cell
        // until leaving the grid, adding one candidate per step, so the touched cell alone is
        // never a candidate.
        synchronized (candidateLock)
        {
            candidateCount = 0;

            // Bounds the inner walk; the grid-edge check usually ends it sooner.
            int maxLength = Math.max(gridColumns, gridRows);         // give me a safe limit
            int wordLength;

            for (int direction = 1; direction <= 8; direction++)
            {
                int incrementX = WordSearchGrid.DIRECTIONS[direction].x;
                int incrementY = WordSearchGrid.DIRECTIONS[direction].y;

                word = puzzle.grid[x][y] + "";
                newWordX = x;
                newWordY = y;

                for (wordLength = 0; wordLength < maxLength; wordLength++)
                {
                    newWordX += incrementX;
                    newWordY += incrementY;
                    if (newWordX < 0 || newWordX >= gridColumns || newWordY < 0 || newWordY >= gridRows) break;

                    word += puzzle.grid[newWordX][newWordY];

                    candidates[candidateCount].word = word;
                    candidates[candidateCount].col = newWordX;
                    candidates[candidateCount].row = newWordY;
                    candidates[candidateCount].direction = direction;
                    // The first step already holds two letters (the touched cell plus one), so
                    // length is wordLength + 2.
                    candidates[candidateCount].length = wordLength + 2;
                    // Stored in screen coordinates so onTouchEvent can compare raw touch positions
                    // directly.
                    candidates[candidateCount].centerX = offsetX + newWordX * cellWidth + cellWidth / 2;
                    candidates[candidateCount].centerY = offsetY + newWordY * cellHeight + cellHeight / 2;
                    candidateCount++;
                }
            }
        }
    }

    private boolean checkWordMatch(String str)
    {
        // Entries are scanned in list order and the first unfound match wins, so a swipe marks at
        // most one entry even when duplicates exist.
        for (int i = 0; i < puzzle.wordEntries.size(); i++)
        {
            if (puzzle.wordEntries.get(i).found) continue;

            WordEntry we = puzzle.wordEntries.get(i);
            if (matchesWord(we, str))
            {
                we.found = true;
                // Finding any word removes the current hint.
                if (hintCol >= 0 || hintRow >= 0) clearHint();

                // When session.state.moves is positive, a progress string such as "3 / 10" is sent
                // through multiplayer.sendMove.
                if (session.state.moves > 0) {
                    // show progress as found / total
                    String wf = puzzle.countFound() + " / " + puzzle.wordEntries.size();
                    AppGlobal.getAppGlobal(session.activity).multiplayer.sendMove(wf, 0);
                }

                synchronized (bitmapLock)
                {
                    Canvas dc = new Canvas(boardBitmap);
                    // Painted into the cached bitmap, so the word stays highlighted without being
                    // redrawn each frame. This also assigns we.extra, which the effects below use
                    // as their color.
                    drawFoundWord(dc, we);

                    session.playSound(3);

                    int prevX = we.startX, prevY = we.startY;
                    int incrementX = WordSearchGrid.DIRECTIONS[we.direction].x;
                    int incrementY = WordSearchGrid.DIRECTIONS[we.direction].y;

                    // One effect per letter at each cell's screen center, with the fourth argument
                    // growing by 75 per letter along the word.
                    for (int k = 0; k < we.length; k++) {
                        session.overlay.emit(offsetX + prevX * cellWidth +
                                        cellWidth / 2,
                                offsetY + prevY * cellHeight +
                                        cellHeight / 2, we.extra, k * 75);
                        prevX += incrementX; prevY += incrementY;
                    }
                    session.panel.redraw();

                    // After the last word: a slow refresh is scheduled, the game is recorded with
                    // its elapsed time in whole seconds (millis / 1000), and the rating score is
                    // incremented.
                    if (puzzle.allWordsFound())
                    {
                        session.scheduleSlowRefresh();
                        WordSearchStats wss = new WordSearchStats();
                        wss.recordGame(session.context, puzzle, session.state.getElapsedMillis() / 1000);
                        AppGlobal.getAppGlobal(session.activity).rateDialog.incrementScore();
                    }
                }

                return true;
            }
        }

        return false;
    }

    /** Updates the live selection endpoint and checks whether the current drag forms a match. */
    private void updateSelection(String str, int x, int y)
    {
        // Acts only when the snapped end cell changes, so jitter within one cell does not replay
        // the sound or recheck the word.
        if (x != selectEndX || y != selectEndY)
        {
            selectEndX = x;
            selectEndY = y;

            if (session.settings.animationsEnabled) {
                overlay.highlight(x, y);
            }

            // sound depends on the selection length, capped at 8
            float dx = selectEndX - selectStartX, dy = selectEndY - selectStartY;
            // The Euclidean distance in cells, truncated and clamped to 1..8, so the sound id
            // ranges from 4 to 11. A 3-step diagonal gives sqrt(18) = 4.24, which truncates to 4
            // and plays sound 7.
            int length = (int) Math.sqrt(dx * dx + dy * dy);
            if (length <= 0) length = 1;
            if (length > 8) length = 8;
            session.playSound(length + 3);

            if (checkWordMatch(str))
            {
                // Caller already holds candidateLock, and Java monitors are reentrant. After a
                // match, selectStartX is -1 and the pool is empty, so further moves in the same
                // drag do nothing until the next touch down.
                synchronized (candidateLock)
                {
                    clearSelection();
                    candidateCount = 0;
                }
            }
        }
    }

    private void clearSelection() {
        selectStartX = selectStartY = selectEndX = selectEndY = -1; // clear

        if (session.settings.animationsEnabled) {
            overlay.deselectAll();
        }
    }

    private void setSelectionStart(int col, int row) {
        selectStartX = col;
        selectStartY = row;

        if (session.settings.animationsEnabled) {
            overlay.highlight(col, row);
        }
    }

    /** Marks the start cell of a random unfound word as the hint and emits an effect there. */
    public synchronized void showHint()
    {
        // Hints choose uniformly among unfound entries and mark only the word's start cell; with
        // every word found, nothing changes.
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < puzzle.wordEntries.size(); i++)
            if (!puzzle.wordEntries.get(i).found) indices.add(i);

        if (indices.size() > 0)
        {
            int index = session.rng.nextInt(indices.size());
            WordEntry we = puzzle.wordEntries.get(indices.get(index));
            hintCol = we.startX;
            hintRow = we.startY;
            float cx = offsetX + hintCol * cellWidth + cellWidth / 2;
            float cy = offsetY + hintRow * cellHeight + cellHeight / 2;
            session.overlay.emit(cx, cy, -1392805, 100);
        }
    }

    public boolean hasNextLevel() {
        return puzzle.parameters.isStandardLevel();
    }

    public WordGridParameters copyParameters()
    {
        // Deep copy through a Parcel round trip. Writing leaves the read position at the end, so
        // it is rewound before the copy is read back, and the parcel is then returned with
        // recycle.
        Parcel parcel = Parcel.obtain();
        puzzle.parameters.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);    // rewind before reading
        WordGridParameters parameters = WordGridParameters.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        return parameters;
    }

    public void draw(Canvas canvas)
    {
        // Nothing is drawn before the first layout or during a relayout.
        if (boardBitmap == null || !ready) return;

        if (overlayActive)
        {
            overlay.drawSlidingBitmap(canvas, boardBitmap, offsetX, offsetY);
            return;
        }

        // Layer order: cached board, overlay, hint star, then the live selection on top.
        canvas.drawBitmap(boardBitmap, offsetX, offsetY, null);

        if (session.settings.animationsEnabled) {
            overlay.draw(canvas);
        }

        if (hintCol >= 0 && hintRow >= 0) {
            drawHint(canvas);
        }

        drawSelection(canvas);
    }

    public String getBestTimeText() {
        // Best times exist only for level-code puzzles; every other puzzle gets an empty string.
        if (puzzle.parameters.isLevelCode()) {
            return WordSearchStore.bestTimeText(session.context, puzzle.parameters.getLevelGroup(), puzzle.parameters.getLevelNumber());
        }
        return "";
    }

    public final Bitmap getBoardBitmap() {
        return boardBitmap;
    }

    public String getPuzzleName() {
        return puzzle.parameters.code;
    }

    public boolean isSolved() {
        return puzzle.allWordsFound();
    }

    public int getNextLevelNumber() {
        // Level numbers in level codes are 1-based, so this is the number of the next level.
        return puzzle.parameters.getLevelNumber() + 1;
    }

    public int getBoardHeight() {
        return boardBitmap.getHeight() + (int) (offsetX * 2);
    }

    /** Creates the paints used for the grid, letters, selection and hints. */
    public void initPaints()
    {
        // The font file path comes from settings. ready is cleared because the paints are being
        // replaced and layoutPuzzle must run again.
        Typeface tf = Typeface.createFromAsset(session.context.getAssets(), session.settings.getFontFile());
        ready = false;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setDither(true);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setDither(true);
        gridPaint.setColor(0xA084CFB5);
        gridPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);

        selectionFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionFillPaint.setDither(true);
        selectionFillPaint.setColor(0x80808080);
        selectionFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        selectionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionStrokePaint.setDither(true);
        selectionStrokePaint.setColor(0xA0202020);
        selectionStrokePaint.setStyle(Paint.Style.STROKE);
        // The outline width is 10% of the font_size dimension in pixels.
        selectionStrokePaint.setStrokeWidth(session.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.1f);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(tf);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Provisional size; layoutPuzzle recomputes the letter size from the cell width.
        textPaint.setTextSize(18.0f);

        hintTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintTextPaint.setDither(true);
        hintTextPaint.setColor(0xff404040);
        hintTextPaint.setTextSize(30.0f);

        overlay.initPaints();
    }

    public boolean isAdventure() {
        return puzzle.parameters.isAdventure;
    }

    public boolean isDayPuzzle() {
        return puzzle.parameters.isDayCode();
    }

    public boolean isPictureMode() {
        // Game type 6 draws a bitmap per letter instead of text, both on the board and for found
        // words.
        return puzzle.parameters.gameType == 6;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public boolean hasFoundWords() {
        return puzzle.countFound() > 0;
    }

    /** Reloads the letter typeface, optionally resets found-word colors, and lays out the puzzle again. */
    public synchronized void reloadTypeface(boolean reassignColors)
    {
        // Replaces the letter font and fully re-renders the board. When reassignColors is set,
        // clearing extra on found words makes drawFoundWord pick fresh colors during that
        // re-render.
        Typeface tf = Typeface.createFromAsset(session.context.getAssets(), session.settings.getFontFile());
        textPaint.setTypeface(tf);
        ready = false;
        if (reassignColors) {
            for (int i = 0; i < puzzle.wordEntries.size(); i++) {
                if (puzzle.wordEntries.get(i).found)
                    puzzle.wordEntries.get(i).extra = 0;
            }
        }
        layoutPuzzle(puzzle);
    }

    /** Handles touch input: swipe selection of words on the grid. */
    public boolean onTouchEvent(MotionEvent event)
    {
        if (overlayActive) return  false;

        int action = event.getAction();
        // In state 10, only a touch down inside the board is consumed, and it just schedules a
        // fast refresh. Any state other than 1 ignores input.
        if (session.state.getState() == 10)
        {
            if (action == MotionEvent.ACTION_DOWN)
            {
                float x = event.getX(), y = event.getY();
                if (x >= offsetX && y >= offsetY && x <= offsetX + cellWidth * gridColumns && y <= offsetY + cellHeight * gridRows)
                {
                    session.scheduleFastRefresh();
                    return true;
                }
            }
            return false;
        }
        if (session.state.getState() != 1) return false;

        if (action == MotionEvent.ACTION_DOWN)
        {
            float x = event.getX(), y = event.getY();
            // Touches outside the board rectangle are not consumed, so other views can handle
            // them.
            if (x < offsetX || y < offsetY || x > offsetX + cellWidth * gridColumns || y > offsetY + cellHeight * gridRows)
                return false;

            // convert touch to grid coordinates
            int gx = (int) ((x - offsetX) / cellWidth);
            int gy = (int) ((y - offsetY) / cellHeight);
            // A touch exactly on the right or bottom edge passes the check above but truncates to
            // gx == gridWidth, which is rejected here.
            if (gx < 0 || gy < 0 || gx >= puzzle.parameters.gridWidth || gy >= puzzle.parameters.gridHeight) return false;
            setSelectionStart(gx, gy);

            // Candidates are computed once per press; moves only choose among them.
            buildCandidates(gx, gy);

            return true;
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            float x = event.getX(), y = event.getY();

            if (session.settings.animationsEnabled) {
                int gx = (int) ((x - offsetX) / cellWidth);
                int gy = (int) ((y - offsetY) / cellHeight);
                if (gx >= 0 && gy >= 0 && gx < puzzle.parameters.gridWidth && gy < puzzle.parameters.gridHeight) {
                    overlay.highlight(gx, gy);
                }
            }

            // Without a start cell (no press on the board, or a word already matched in this
            // drag), moves only drive the overlay.
            if (selectStartX >= 0)
            {
                synchronized (candidateLock)
                {
                    // find nearest candidate
                    int bestIndex = -1;
                    // The nearest candidate center wins with no distance limit beyond 9999 pixels.
                    // The end therefore snaps to a reachable straight-line cell even when the
                    // finger drifts off the line. With square cells, a start at (0,0) and a finger
                    // on (3,1) snaps to (3,0).
                    float bestDistance = 9999;

                    for (int i = 0; i < candidateCount; i++)
                    {
                        float dx = x - candidates[i].centerX, dy = y - candidates[i].centerY;
                        float distance = (float) Math.sqrt(dx * dx + dy * dy);
                        if (distance < bestDistance)
                        {
                            bestDistance = distance;
                            bestIndex = i;
                        }
                    }

                    if (bestIndex >= 0)
                        updateSelection(candidates[bestIndex].word, candidates[bestIndex].col, candidates[bestIndex].row);
                }
            }
        }
        else if (action == MotionEvent.ACTION_UP)
        {
            if (session.settings.animationsEnabled) {
                overlay.deselectAll();
            }
            // The overlay is cleared on every release; a release with no end cell is not consumed.
            if (selectStartX < 0 || selectEndX < 0) return false;

            synchronized (candidateLock)
            {
                clearSelection();

                candidateCount = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * Set only by layoutPuzzle; the other methods read it without a null check.
     */
    public WordSearchGrid puzzle;

    /** Lays out the puzzle for the screen and renders the grid, letters and found words into the board bitmap. */
    public void layoutPuzzle(WordSearchGrid ws)
    {
        ready = false;
        puzzle = ws;

        gridColumns = puzzle.parameters.gridWidth;
        gridRows = puzzle.parameters.gridHeight;
        // A zero size becomes 10, which keeps the aspect-ratio and cell-size divisions below from
        // dividing by zero.
        if (gridColumns == 0) gridColumns = 10;
        if (gridRows == 0) gridRows = 10;

        int gridColor = 0xA084CFB5;
        if (session.settings.theme == 5)
            gridColor = 0xff404040;
        gridPaint.setColor(gridColor);

        gridPaint.setStrokeWidth(strokeWidth);
        clearSelection();

        AppGlobal gs = AppGlobal.getAppGlobal(session.activity);
        gs.initScreenMetrics(session.activity);

        viewWidth = gs.screenWidth;
        viewHeight = gs.screenHeight;
        boardBottom = gs.contentHeight;

        // Width is the screen width minus gridMargin percent, and height keeps the grid's aspect
        // ratio. For example, 1080 pixels with a 10% margin gives 972, and 12 rows by 10 columns
        // gives 1166.
        int bitmapWidth = (int) (viewWidth * (1.0f - (session.settings.gridMargin / 100.0f))),
                bitmapHeight = (int) ((float) gridRows / (float) gridColumns * bitmapWidth);

        // Centered horizontally, with the bottom margin equal to the side margin: with a width of
        // 972 on 1080, both margins are 54.
        float left = (viewWidth - bitmapWidth) / 2;
        offsetX = left;
        float top = boardBottom - bitmapHeight - left;
        offsetY = top;

        boolean all = session.settings.gridVisible;

        synchronized (bitmapLock)
        {
            // The existing bitmap is reused when its size matches, and is erased below either way.
            if (boardBitmap == null || boardBitmap.getWidth() != bitmapWidth || boardBitmap.getHeight() != bitmapHeight) {
                if (bitmapWidth == 0 && bitmapHeight == 0) {
                    // failsafe?
                    bitmapWidth = 320;
                    bitmapHeight = 320;
                }

                boardBitmap = AppGlobal.createBitmapSafely(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            }

            boardBitmap.eraseColor(Color.TRANSPARENT);

            Canvas dc = new Canvas(boardBitmap);
            float coff = strokeWidth / 2, roff = strokeWidth / 2;
            // One stroke width is reserved so the last line fits: (972 - 2) / 10 gives 97 pixels
            // per cell.
            float cw = (bitmapWidth - strokeWidth) / (float) gridColumns, ch = (bitmapHeight - strokeWidth) / (float) gridRows;

            // draw grid
            for (int col = 0; col < gridColumns + 1; col++)
            {
                float cx = col * cw + coff;
                // With grid lines hidden, only the outer border is drawn.
                if (all || col == 0 || col == gridColumns)
                    dc.drawLine(cx, 0, cx, bitmapHeight, gridPaint);
            }
            for (int row = 0; row < gridRows + 1; row++)
            {
                float cy = row * ch + roff;
                if (all || row == 0 || row == gridRows)
                    dc.drawLine(0, cy, bitmapWidth, cy, gridPaint);
            }

            float baseTextSize = 200f;           // measure at a large size, then scale to the cell

            textPaint.setTextSize(baseTextSize);
            Rect bounds = new Rect();
            textPaint.getTextBounds("W", 0, 1, bounds);
            float tw = bounds.width();

            // The font size is scaled so that 'W' spans letterScale of a cell, times the user's
            // font scale. If 'W' measures 160 at size 200 and a cell is 97, the size becomes 66.7.
            float textSize = (cw * letterScale * baseTextSize) / tw * session.settings.getFontScale();
            textPaint.setTextSize(textSize);

            float scale = 1;
            float yOffset = (textPaint.descent() + textPaint.ascent()) / 2 * scale;

            int textColor = Color.BLACK;
            if (session.settings.theme == 2) textColor = Color.WHITE;
            textPaint.setColor(textColor);

            if (isPictureMode())
            {
                int boxSize = (int) Math.max(cw, ch);
                for (int i = 0; i < gridColumns; i++) {
                    for (int j = 0; j < gridRows; j++) {
                        float cx = i * cw,
                                cy = j * ch;
                        char ch1 = puzzle.grid[i][j];
                        if (ch1 == 0) continue;
                        Bitmap b = gs.getDiamondBitmap(session.context, ch1 + "", boxSize);
                        if (b != null)
                            dc.drawBitmap(b, cx, cy, bitmapPaint);
                    }
                }
            }
            else {
                for (int i = 0; i < gridColumns; i++) {
                    for (int j = 0; j < gridRows; j++) {
                        float cx = coff + i * cw + cw / 2,
                                cy = roff + j * ch + ch / 2 - yOffset;
                        char ch1 = puzzle.grid[i][j];
                        // Variant 4 leaves the letters off the board; drawSelection and
                        // drawFoundWord show them.
                        boolean useLetter = puzzle.parameters.variant != 4;
                        if (ch1 != 0 && useLetter)
                            dc.drawText(ch1 + "",
                                    cx,
                                    cy,
                                    textPaint);
                    }
                }
            }

            // The metrics are published only after the board is drawn; touch handling and
            // on-screen drawing both depend on them.
            cellWidth = cw;
            cellHeight = ch;
            cellInset = coff;
            selectionInset = cw * 0.15f;
            animStart = 0;

            float boxScale = 1.4f;
            // The hint star is 1.4 cells wide, matching the 0.2 cell shift in drawHint; picture
            // mode uses a different image.
            hintBitmap = gs.getScaledBitmap(session.context, puzzle.parameters.gameType == 6 ?
                            R.drawable.tipstar2 : R.drawable.tipstar,
                            (int) (boxScale * cw), (int) (boxScale * ch));

            // redraw any found words
            for (int i = 0; i < puzzle.wordEntries.size(); i++)
                if (puzzle.wordEntries.get(i).found)
                    drawFoundWord(dc, puzzle.wordEntries.get(i));
        }

        overlay.updateStyle();

        // Set last, so draw never shows a half-built board.
        ready = true;
    }

    public String getWordsText() {
        return puzzle.save();
    }

    public synchronized void clearHint() {
        // The hint cell is read by draw on each frame and cleared when a word is found.
        hintCol = hintRow = -1;
    }
}
