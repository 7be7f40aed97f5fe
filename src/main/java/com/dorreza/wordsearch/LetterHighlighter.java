package com.dorreza.wordsearch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.DraviZo.ThemeColors;

import java.util.ArrayList;

/**
 * Draws an enlarged copy of the touched grid cell on top of the board. A released cell shrinks
 * back to its normal size over fadeDurationMs and then disappears.
 */
public class LetterHighlighter {
	
	// A refresh rate and letter fade-out length
	private final int refreshIntervalMs = 2000; // in milliseconds
	/**
	 * A released cell takes 50 ms to shrink. refreshIntervalMs sets how often draw() removes
	 * entries that are no longer visible.
	 */
	private final long fadeDurationMs = 50;   // in milliseconds

	// Growth factor when grid selected
	private final float growFactor = 0.5f;
	
	// Padding factor around highlighted letters
	private final float padFactor = 0.2f;
	
	// Total duration of the sliding board animation
	private final int slideDurationMs = 700; //Milliseconds
	
	// This is reader-writer var. 
	// A true value indicates that there are letters to draw
	// Need to synchronize when needed.
	private volatile boolean active = false;
	
	private Object lock = new Object();
	/**
	 * Guarded by synchronizing on the list itself. highlight() reuses an existing entry for a
	 * cell, so each row/col pair appears at most once.
	 */
	private ArrayList<Highlight> highlights = new ArrayList<>();
	private long lastPruneTime = 0;
	private float baseTextSize = 0;
	
	private final WordGridView owner;

	private Paint basePaint,
			cellFillPaint,
			borderPaint,
			letterPaint;
	
	/**
	 * Makes updateStyle() start the sliding-board overlay only once per instance.
	 */
	private boolean slideShown = false; 
	private long slideStartTime=0;
	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();
	
	// Highlights a single square
	private class Highlight {
		boolean visible = false;
		int row = 0;
		int col = 0;
		RectF bounds = new RectF();
		float textSize = 0;
		// true if still selected, false if just released
		boolean selected = false;
		long releaseTime = 0;
	}
	
	public LetterHighlighter(WordGridView owner) {
		this.owner = owner;
	}
	
	/**
	 * Releases every selected cell, which then starts fading.
	 */
	public void deselectAll() {
		synchronized (highlights) {
			for (int i = 0; i < highlights.size(); i++) {
				if (highlights.get(i).selected) {
					highlights.get(i).selected = false;
					highlights.get(i).releaseTime = System.currentTimeMillis();
				}
			}
		}
	}
	
	// Called when a square is first selected. 
	public void highlight(final int row, final int col) {
		if (owner.isPictureMode()) return;

		float pad, xo, yo,  h, w;
		boolean foundit = false;
		
		synchronized (highlights) {
			
			for (int i = 0; i < highlights.size(); i++) {				
				Highlight hl = highlights.get(i);
				if (hl.row == row && hl.col == col) {
					hl.selected = true;
					hl.visible = true;
					w = owner.cellWidth;
					h = owner.cellHeight;
					pad = padFactor;
					// row sets the horizontal position and col the vertical. Example: cellWidth 40
					// and padFactor 0.2 extend the box 4 px on each side, making it 48 px wide.
					xo = owner.offsetX + row * w ;
					yo = owner.offsetY + col * h ;
					hl.bounds.set(xo - w * pad / 2f,
								  yo - pad * h / 2f,
								  xo + w + w * pad / 2f,
								  yo + h + pad * h / 2f);
					// Selected letters are drawn at 1.5 times baseTextSize (20 becomes 30). This
					// stays 0 until updateStyle() has run.
					hl.textSize = baseTextSize + baseTextSize * growFactor;
					foundit = true;
				} else {
					// Only the newest cell stays selected. Every other selected cell is released
					// here and starts fading.
					if (hl.selected) {
						hl.selected = false;
						// Set the fade start
						hl.releaseTime = System.currentTimeMillis();
					}
				}
			}
	
			if (!foundit) {
				Highlight hl = new Highlight();
				hl.row = row;
				hl.col = col;
				hl.selected = true;
				hl.visible = true;
				w = owner.cellWidth;
				h = owner.cellHeight;
				pad = padFactor;
				xo = owner.offsetX + row * w ;
				yo = owner.offsetY + col * h ;
				hl.bounds.set(xo - w * pad / 2f,
							  yo - pad * h / 2f, 
							  xo + w + w * pad / 2f,
							  yo + h + pad * h / 2f);
				hl.textSize = baseTextSize + baseTextSize * growFactor;
				// The fade time is recorded at creation, because deselectAll() does not set it.
				hl.releaseTime = System.currentTimeMillis();
				highlights.add(hl);
			}
			active = true;
		}
	}
	
	public void draw(Canvas canvas) {
		
		// The check runs without the lock, so active is volatile.
		if (!active) return;
		long d = 0;
		long ct = System.currentTimeMillis();
		
		synchronized (highlights) {
		
			// Draw letters
			for (int i = 0; i < highlights.size(); i++) {
				Highlight hl = highlights.get(i);
				if (!hl.selected) {
					d = (int) (ct - hl.releaseTime);
					if (d >= fadeDurationMs) {
						hl.visible = false;
					} else {
						float h,w, pad;
						// progress goes from 1 to 0. At d = 25, progress is 0.5, the padding is
						// halved and the text size is 1.25 times the base.
						float  progress = 1.0f - ((float)(d) / (float)(fadeDurationMs));
						float xo = owner.offsetX + hl.row * owner.cellWidth ;
						float yo = owner.offsetY + hl.col * owner.cellHeight ;
						w = owner.cellWidth;
						h = owner.cellHeight;
						pad = padFactor;
						hl.bounds.set(xo - w * pad * progress / 2f,
									  yo - pad * h * progress / 2f, 
									  xo + w + w * pad * progress / 2f,
									  yo + h + pad * h * progress / 2f);
						hl.textSize = (baseTextSize + baseTextSize * growFactor * progress);
				    } // If still visible
				    
				} // Non-selected letters				
				
				if (hl.visible) {
					// Draw the letters
					letterPaint.setTextSize(hl.textSize);
					// Draw background
					canvas.drawRect(highlights.get(i).bounds, cellFillPaint);
					canvas.drawRect(highlights.get(i).bounds, borderPaint);
					// Draw letter
					// Measure text
					float h1 = (letterPaint.descent() + letterPaint.ascent()) / 2f;
					h1 *= 1;
					float textX = hl.bounds.centerX() ;
					float textY = hl.bounds.centerY() - h1;
					
					char cc = owner.puzzle.grid[hl.row][hl.col];
					
					// A '\0' cell has no letter, so only the box is drawn.
					if (cc != '\0') {
						canvas.drawText(cc+"", textX, textY, letterPaint);
					}
				} // if visible
			} // for each letter to draw
			// Pruning runs at most every 2 s; lastPruneTime 0 forces the first run. Hidden entries
			// stay in the list until then, so active stays true.
			if (lastPruneTime == 0 || ct - lastPruneTime > refreshIntervalMs) {
				// Remove the invisible letters from the list
				lastPruneTime = ct;
				// Walks backwards so that removing an item doesn't shift the indices still to be
				// checked.
				for (int i = highlights.size() - 1; i >= 0; i--) {
					if (!highlights.get(i).visible) {
						highlights.remove(i);
					}
				}
				if (highlights.size() == 0) {
					// There are no partially visible letters left
					active = false;
				}
			}
		} // sync
	}
	
	// Draws the board bitmap, revealing one more row of cells per step
	public void drawSlidingBitmap(Canvas canvas, Bitmap bitmap, float offsetX, float offsetY) {
		// The start time is set on the first call and never cleared here.
		if (slideStartTime == 0) slideStartTime = System.currentTimeMillis();
		int t = (int) (System.currentTimeMillis() - slideStartTime);
		// Integer steps start at 1. Example: 10 rows at t = 350 gives 350*9/700 + 1 = 5, reaching
		// 10 at 700 ms.
		int step = (t * (owner.puzzle.parameters.gridHeight-1) /slideDurationMs)+1;
		// A sound plays once for each new step. slideStep begins at 0, so step 1 also triggers it.
		if (slideStep != step) {
			// New step
			owner.session.playSound(1);
			slideStep = step;
		}

		// The cast applies to cellHeight before the multiply. The bottom rows are shown first.
		// Example: height 400, cellHeight 40, step 3 gives offset 280, so the bottom 120 px are
		// drawn.
		int offset = bitmap.getHeight()-(int) owner.cellHeight * step;
		srcRect.set(0, offset, bitmap.getWidth(), bitmap.getHeight());
		dstRect.set(offsetX, offsetY+offset, offsetX+ bitmap.getWidth(), offsetY+ bitmap.getHeight());
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		// Check if we finished the scroll to terminate
		if (t >= slideDurationMs) owner.overlayActive = false;
	}
	
    /*
     * init background and cells paints
     *
     * */
    public void initPaints() {
		// Must run before draw() or updateStyle(), since both use these paints.
		basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		basePaint.setDither(true);
		// cell fill
		cellFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cellFillPaint.setDither(true);
		cellFillPaint.setColor(Color.WHITE);
		cellFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// grid border
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setDither(true);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		Typeface typeface = Typeface.createFromAsset(owner.session.context.getAssets(), owner.session.settings.getFontFile());

		letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		letterPaint.setDither(true);
		letterPaint.setColor(Color.BLACK);
		letterPaint.setStyle(Paint.Style.FILL);		
		letterPaint.setTypeface(typeface);
		letterPaint.setTextAlign(Paint.Align.CENTER);		
		// This size is replaced by baseTextSize in updateStyle().
		letterPaint.setTextSize(18);
		
    }
    
    /**
     * Call this after owner.textPaint is sized, since it sets baseTextSize. Theme 2 uses white
     * letters.
     */
    public void updateStyle() {

		Typeface typeface = Typeface.createFromAsset(owner.session.context.getAssets(), owner.session.settings.getFontFile());
		letterPaint.setTypeface(typeface);		
		baseTextSize = owner.textPaint.getTextSize();
		letterPaint.setTextSize(baseTextSize);
		
		int textColor = (owner.session.settings.theme == 2 ? Color.WHITE : Color.BLACK);
		letterPaint.setColor(textColor);
		cellFillPaint.setColor(ThemeColors.getColor(owner.session.settings.theme, 30));
		// The reveal animation runs only with animations on, before any word is found, and once
		// per instance.
		if (owner.session.settings.animationsEnabled && !slideShown && owner.puzzle.countFound()==0) {
			slideShown = true;
			owner.overlayActive = true;
		}
    }
    
    int slideStep = 0;

	
}
