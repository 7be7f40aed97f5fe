/*
 * Splits the screen into header, footer, board, grid and word-list rectangles, and picks text
 * size, line spacing and gaps from the screen height. layout builds every public rectangle and
 * origin anew on each call, so it must run before they are read. refreshFontSize only recomputes
 * fontSize from the same dimension resource.
 */
package com.dorreza.wordsearch;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.DraviZo.AdsManager;
import com.DraviZo.DeviceUtils;

/**
 *
 * Computes the screen regions and sizes of the game UI
 * from the screen dimensions.
 *
 */
public class BoardLayout
{
	public PointF origin;
	public RectF footerRect;
	public RectF headerRect;
	public RectF wordListRect;
	public RectF boardRect;
	public RectF gridRect;
	public float lineSpacing = 0;
	public float gap = 0;
	public float labelTextSize;
	
	public boolean compact = false; 
	
    public RectF bannerRect = null;
    public RectF hintRect = null;
    public RectF scoreRect = null;
    public RectF timerRect = null;
    public RectF infoRect = null;
	
	public float fontSize = 0;
	
	private GameSession host;

    BoardLayout(GameSession host) {
    	this.host = host;
    } // Constructor
    
    
    public void layout(int screenWidth, int screenHeight) {
    	
    	float upperHeight; 
    	float availHeight;
    	float size = 2;
    	
    	labelTextSize = 12;
    	
    	// One twenty-fifth of the height, floored at 30 px: a 1000 px screen gives 40, a 600 px
    	// screen gives 30.
    	upperHeight = screenHeight / 25f;
    	if (upperHeight < 30) upperHeight = 30;
    	
    	lineSpacing = 4;
     	gap = 4;
     	
    	// There are three tiers by height. Below 500 px everything shrinks, above 1200 px the
    	// spacing and insets grow, and heights in between keep the values set above.
    	if (screenHeight < 500) {
    		labelTextSize = 8;
    		upperHeight = 20;
    		lineSpacing = 2.5f;
    		gap = 2;
        	size = 1;
    	} else 
    	// superhd
    	if (screenHeight > 1200) {
    		labelTextSize = 10;
    		lineSpacing = 6;
    		gap = 5; 
    		size = 3 ;	
    	}
    	
    	
    	
    	fontSize = host.context.getResources().getDimensionPixelSize(R.dimen.font_size);
        if (DeviceUtils.isTablet(host.activity)) {
        	fontSize *= 1.4f;
        	// A tablet always gets a 40 px header and footer, overriding the 20 px chosen for
        	// screens below 500 px.
        	upperHeight = 40;
        }
        
    	Resources res = host.context.getResources();
    	DisplayMetrics metrics = res.getDisplayMetrics();
    	// The banner height is subtracted so the footer and word list end above the ad. For a 1920
    	// px screen with a 100 px banner, availHeight is 1820, so the board spans 0 to 364, the
    	// grid 364 to 1274 and the word list 1274 to 1820.
    	availHeight = screenHeight - AdsManager.getBannerHeight(host.activity);
    		
    	headerRect = new RectF(size, size, screenWidth - size, upperHeight + size) ;
    	footerRect = new RectF(size, availHeight - upperHeight - size, screenWidth - size, availHeight - size);
    	boardRect = new RectF(0, 0, screenWidth, availHeight*0.2f);
    	gridRect = new RectF(0, boardRect.bottom, screenWidth, boardRect.bottom + availHeight*0.5f);
    	wordListRect = new RectF(0, gridRect.bottom, screenWidth, availHeight);
    	gridRect.left = screenWidth * 0.15f;
        origin = new PointF(0,0);
        
        final float h = footerRect.top, hh=headerRect.bottom ;
    }
    
	public void refreshFontSize() {
		try {
			fontSize = host.context.getResources().getDimensionPixelSize(R.dimen.font_size);
		    if (DeviceUtils.isTablet(host.activity)) {
		    	fontSize *= 1.4f;
		    }
		} catch (Exception ex) {
			// Any failure reading the resource falls back to a fixed 40 px.
			fontSize = 40;
		}
	} // Refresh font
	
}
