/*
 * Renders the top panel of a word-search game into an off-screen bitmap, then copies it to the
 * screen canvas on every draw. setPuzzle works out layout metrics from the screen size and game
 * type, sizes and fills boardBitmap through drawBoard, and loads the icons. onDraw copies the
 * bitmap and adds the live clock and hint icon. onTouchEvent handles taps on the hint and menu
 * icons and drags that reveal the whole bitmap. The `lock` guards the bitmap and metrics across
 * setPuzzle, redraw and onDraw, and `ready` keeps onDraw idle while setPuzzle runs; initPaints
 * must run before setPuzzle, because layout and drawing use its paints.
 */
package com.dorreza.wordsearch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

public class BoardView {

	/**
	 * Row height is the measured sample text height times this factor; for example, 20 px text
	 * gives 24 px rows.
	 */
	private static float textScale = 1.2f;
	
	//Generic view parameters
	private WordSearchGrid puzzle;
	private Bitmap boardBitmap = null;

	private Paint letterPaint,greyscalePaint,gridPaint, shadePaint, titlePaint, headerPaint, wordPaint, hintPaint, markPaint, outlinePaint, debugPaint;
	private float boardWidth, screenHeight, contentHeight;
	/**
	 * Volatile because setPuzzle sets it outside the lock. It stays false while setPuzzle rebuilds,
	 * so a half-built board is never drawn.
	 */
	private volatile boolean ready = false;
	private com.DraviZo.DelayGate timer = new com.DraviZo.DelayGate();
    /**
     * Its bottom edge is boardBottom, so onTouchEvent ignores board taps below the visible part.
     */
    private Rect boardRect = new Rect(); //portion to draw on canvas: a subset of boardBitmap, always starting at zero
    private float boardBottom = 0; //bottom edge of the visible board on the canvas
    private float shadowHeight = 0;
	/**
	 * Set and cleared by onTouchEvent, read by onDraw; while true, the whole bitmap is drawn
	 * instead of only boardRect.
	 */
	private volatile boolean dragging = false;
	/**
	 * scrollable becomes true in setPuzzle when the bitmap is taller than boardBottom; largeScreen
	 * is set in initPaints from the tablet check.
	 */
	private boolean scrollable = false, largeScreen = false;
	private boolean hasMenuIcon = false;
	private RectF menuRect = new RectF();
	
	//Dimensions
	private Object lock = new Object();
	/**
	 * Filled by setPuzzle according to game type: gap and cellSize for pictures, letterSize and
	 * gap for crossed letters, columnWidth for the bullet and numbered lists.
	 */
	private float margin=0,unit=0,headerHeight=0,gap=0,cellSize=0,columnWidth=0,letterSize=0;

	//Graphics
	private Bitmap menuIcon = null, tipIcon1 = null, tipIcon2 = null, tipIcon3 = null;
	private RectF hintRect = new RectF();

	private Bitmap scrollIcon = null;

	/**
	 * Appended to the title once moves are made; filled by setVsText, or seeded with a zero count
	 * in drawBoard.
	 */
	public String vsText = "";

	private GameSession game;


    public BoardView(GameSession game){
        this.game = game;
    }

	/**
	 * Repaints the whole bitmap: background, grid, title, separator, then the content for the game
	 * type. It writes boardBitmap and reads the metrics, so callers hold `lock`, as redraw and
	 * setPuzzle do.
	 */
	private void drawBoard(){
		boardBitmap.eraseColor(getBackgroundColor());
		Canvas myCanvas = new Canvas(boardBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(getGridColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        // Grid spacing is 1/23 of the width; for example, a 690 px board gives 30 px cells.
        int delta = (int) (boardWidth / 23);

		// Vertical lines start 10 px left of the edge and alternate between 2 and 0.7 px strokes,
		// so every other line is heavier. The loop ends once x passes the right edge, and 1000
		// only bounds it.
		int x = -10;
        for (int i=0; i< 1000; i++){
            paint.setStrokeWidth((i % 2 == 0) ? 2f : 0.7f);
            myCanvas.drawRect(x, 0, x, boardBitmap.getHeight(), paint);
            x += delta;
            if (x > boardBitmap.getWidth()) break;
        }
        
        // The horizontal lines follow the same scheme, offset 17 px above the top.
        int y = -17;
        for (int i=0; i< 1000; i++){
            paint.setStrokeWidth((i % 2 == 0) ? 2f : 0.7f);
            myCanvas.drawRect(0, y, boardBitmap.getWidth(), y, paint);
            y += delta;
            if (y > boardBitmap.getHeight()) break;
        }
		
        //Draw puzzle title
        float textOffset = (titlePaint.descent() + titlePaint.ascent()) / 2;
        float xpos = margin; 
        float ypos = unit + headerHeight / 2;
        int found = puzzle.countFound();
        int total = puzzle.wordEntries.size();
        int progress = 0;
		if (found != total && total > 0 && found > 0){
			progress = (found * 100 / total);
		}

		// Seeds the versus text with a zero count the first time moves appear, if setVsText has
		// not supplied it.
		if (game.state.moves > 0 && vsText == "") vsText = "  VS 0 / " + total;

		String s = puzzle.parameters.categoryName + ": " + found + " / " + total;
		if (game.state.moves > 0) s += vsText;
		myCanvas.drawText(s, xpos, ypos - textOffset, titlePaint);

		//Draw separator
		myCanvas.drawLine(margin, headerHeight, boardWidth - margin, headerHeight, gridPaint);

		// Types 1 and 5 share the column layout. Any other value leaves only the title and grid.
		switch (puzzle.parameters.gameType){
		case 1: //words
			drawWordColumns(myCanvas);
			break;
		case 2: //picture game
			drawPictureGrid(myCanvas, AppGlobal.getAppGlobal(game.activity));
			break;
		case 3: //wordpad
			drawWordsStruck(myCanvas);
			break;
		case 4: //word numbered
			drawNumberedWords(myCanvas);
			break;
		case 5:
			drawWordColumns(myCanvas);
			break;
		case 6: //crossed letters
			drawCrossedLetters(myCanvas, AppGlobal.getAppGlobal(game.activity));
			break;
		default:
			break;
		}
	}
	
	//Draw crossed letters
	private void drawCrossedLetters(Canvas canvas, AppGlobal gl){
		// Draws two words per row, one letter bitmap per character. Pass 1 draws unfound words,
		// and pass 2 draws found words shaded and struck through, so found words end up after all
		// unfound ones. col and y carry over between passes, so the second pass continues the same
		// rows.
		float x = 0;
		float y = headerHeight + unit + gap;
		int col = 0; //0 = left, 1 = right
		int pass = 0;
		while (++pass <= 2){  	
			for (int i=0; i<puzzle.wordEntries.size(); i++){
				WordSearchGrid.WordEntry we = puzzle.wordEntries.get(i);
				boolean draw = we.found;
				// Inverting on pass 1 selects the unfound words.
				if (pass == 1) draw = !draw;
				if (draw){
					if (col == 0) x = gap; else x = boardWidth / 2 + gap;
					for (int j=0; j<we.text.length(); j++){
						Bitmap bmLetter = gl.getDiamondBitmap(game.context, "" + we.text.subSequence(j, j + 1),(int)letterSize);  
			    		if (bmLetter != null) {
			    			canvas.drawBitmap(bmLetter, x + j*letterSize, y, pass ==1 ? letterPaint : shadePaint);
			    		}
					}
					if (pass == 2){ //strike through word
						// The strike image is stretched over the whole word: letterSize times the
						// letter count.
						Bitmap bmLine = gl.getScaledBitmap(game.context, R.drawable.cruzline, (int)letterSize * we.text.length(), (int)letterSize);
			    		canvas.drawBitmap(bmLine, x, y, letterPaint); 
					}
					col++;
					if (col == 2){
						col = 0;
						y += letterSize + gap; //next line
					}
				}
			}
		}
	}
	
	//Draw pictures (word search game)
	private void drawPictureGrid(Canvas canvas, AppGlobal gl){
		// Lays the pictures named by each entry's hint seven to a row, using the same two passes
		// as the crossed letters: unfound pictures first, then found ones shaded and covered by a
		// cross image.
		float x = 0;
		float y = headerHeight + unit + gap;
		int col = 0; 
		int pass = 0;
		while (++pass <= 2){  	
			for (int i=0; i<puzzle.wordEntries.size(); i++){
				WordSearchGrid.WordEntry we = puzzle.wordEntries.get(i);
				boolean draw = we.found;
				if (pass == 1) draw = !draw;
				if (draw){
					Bitmap bm = gl.getImageBitmap(game.context, we.hint, (int)cellSize);
					// If no bitmap is returned, col still advances and the cell is left empty.
					if (bm != null){
						// For example, with gap 10 and cellSize 90, col 2 starts at 10 + 100 * 2 =
						// 210.
						x = gap + (gap + cellSize) * col;
						float xPad = (cellSize - bm.getWidth()) / 2; //center image horizontally in cell
						float yPad = (cellSize - bm.getHeight()) / 2; //center image vertically in cell
						if (pass ==1)
							canvas.drawBitmap(bm, x + xPad, y + yPad, letterPaint); //regular
						else { //struck through
							canvas.drawBitmap(bm, x + xPad, y + yPad, shadePaint);
							bm = gl.getScaledBitmap(game.context, R.drawable.cruz, (int)cellSize, (int)cellSize);
							canvas.drawBitmap(bm, x, y, letterPaint); //strike through
						}
					}
					col++;
					if (col == 7){
						col = 0;
						y += cellSize + gap; //next line
					}
				}
			}
		}
	}
	
	/**
	 * Lays out each line of wordLines word by word, after a bullet, and wraps when a word would
	 * pass the right edge. Words prefixed with '@' are looked up in the puzzle: found ones are
	 * struck through, and others get a filled box and an underline.
	 */
	private void drawWordsStruck(Canvas canvas){
		markPaint.setColor(0xFF265900);
		//Always draw regardless of state (ie. draw strikethroughs)
		float textOffset = (wordPaint.descent() + wordPaint.ascent()) / 2; 
		Rect bounds = new Rect();
		// The height of a fixed sample string sets the row height, and a third of its width serves
		// as the space between words.
		wordPaint.getTextBounds("\u00c1Qj", 0, 3, bounds);
		float textHeight = bounds.height(); 
		float rowHeight = bounds.height() * textScale;
		float spaceWidth = bounds.width() / 3; 
		float ypos = headerHeight + rowHeight / 2;
		for (int i=0; i<puzzle.wordLines.size(); i++){
			String line = puzzle.wordLines.get(i);
			// Splits on single whitespace characters, so a run of spaces yields empty words that
			// still advance xpos by spaceWidth.
			String[] words = line.split("\\s");
			String decWord = "";
			float xpos = margin;
			//Draw bullet
			canvas.drawText("·", xpos, ypos - textOffset , wordPaint);
			xpos += columnWidth; //colWidth is set to area of bullet + space
			for (int w=0; w<words.length; w++){
				String word = words[w];
				boolean markMe = false;
				if (word.length() > 0){
					if (word.charAt(0) == '@'){
						markMe = true;
						word = word.substring(1);
					}
				}
				
                wordPaint.getTextBounds(word, 0, word.length(), bounds);
                //If too wide, wrap to next line
				if (xpos + bounds.width() > boardWidth){
					xpos = margin + columnWidth;
					ypos += rowHeight;
				}

				if (markMe){ //Draw strike through?
					// Punctuation is trimmed and the word uppercased before the lookup, so "@cat,"
					// is checked as "CAT".
					decWord = com.DraviZo.DeviceUtils.trimChars(word, ",.;:\u00bf?\u00a1!()'").toUpperCase();
					if (puzzle.isWordFound(decWord)){
						wordPaint.setStrikeThruText(true);
						canvas.drawText(word, xpos, ypos - textOffset, wordPaint);
						wordPaint.setStrikeThruText(false);

					}
					else { //Not found: draw 'missing from puzzle' underline
						// The ascent outweighs the descent, so textOffset is negative; the box
						// spans the text height and is padded by a third of a space on each side.
						canvas.drawRect(xpos - spaceWidth / 3, ypos + textOffset, xpos + bounds.width() + spaceWidth / 3, ypos + textHeight + textOffset, markPaint);
						wordPaint.setUnderlineText(true);
						canvas.drawText(word, xpos, ypos - textOffset, wordPaint);
						wordPaint.setUnderlineText(false);
					}
				}
				else { //regular word			
                    canvas.drawText(word, xpos, ypos - textOffset, wordPaint);
				}

				xpos += bounds.width() + spaceWidth;
			}
			// Each line takes at least one row, and every wrap adds another.
			ypos += rowHeight;
		}

	}
	
	//Word list - numbered
	private void drawNumberedWords(Canvas canvas){
		markPaint.setColor(0x80006EBC);
		//Always draw regardless of state (ie. draw strikethroughs)
		float textOffset = (wordPaint.descent() + wordPaint.ascent()) / 2; 
		Rect bounds = new Rect();
		wordPaint.getTextBounds("\u00c1Qj", 0, 3, bounds);
		float textHeight = bounds.height(); 
		float rowHeight = bounds.height() * textScale;
		float spaceWidth = bounds.width() / 3; 
		float ypos = headerHeight + rowHeight / 2;
		for (int i=0; i<puzzle.wordLines.size(); i++){
			String line = puzzle.wordLines.get(i);
			String[] words = line.split("\\s");
			String decWord = "";
			float xpos = margin;
			//Draw number
			canvas.drawText("" + (i+1), xpos, ypos - textOffset , wordPaint);
			xpos += columnWidth; //colWidth is set to area of number + space
			for (int w=0; w<words.length; w++){
				String word = words[w];
				boolean markMe = false;
				if (word.length() > 0){
					if (word.charAt(0) == '@'){
						markMe = true;
						word = word.substring(1);
					}
				}
				boolean draw = true;
				if (markMe){ //Marked words are only drawn once found
					decWord = com.DraviZo.DeviceUtils.trimChars(word, ",.;:\u00bf?\u00a1!()'").toUpperCase();
					// The same trimming and uppercasing as drawWordsStruck decide whether a marked
					// word is shown.
					draw = puzzle.isWordFound(decWord);
				}
				if (draw){	
					wordPaint.getTextBounds(word, 0, word.length(), bounds);
					//If too wide, wrap to next line
					if (xpos + bounds.width() > boardWidth){
						xpos = margin + columnWidth;
						ypos += rowHeight;
					}
	
					if (markMe){ //Draw highlight (if found)
						if (draw){
							canvas.drawRect(xpos - spaceWidth / 3, ypos + textOffset, xpos + bounds.width() + spaceWidth / 3, ypos + textHeight + textOffset, markPaint);
							wordPaint.setUnderlineText(true);
							canvas.drawText(word, xpos, ypos - textOffset, wordPaint);
							wordPaint.setUnderlineText(false);
						}
					}
					else { //regular word			
						canvas.drawText(word, xpos, ypos - textOffset, wordPaint);
					}
					xpos += bounds.width() + spaceWidth;
				}
			}
			ypos += rowHeight;
		}
	}
	
	//Draw list of words (or sentence defs) in columns
	private void drawWordColumns(Canvas canvas){
		float delta = (headerPaint.descent() + headerPaint.ascent()) / 2; 
		Rect bounds = new Rect();
		headerPaint.getTextBounds("\u00c1Qj", 0, 3, bounds);
		float rowHeight = bounds.height() * textScale;
		float ypos = headerHeight + 0.5f * rowHeight; //firstrow: half a line from header
		int col = 0;
		int pass = 0;
		while (++pass <= 2){
			if (pass == 1){
				headerPaint.setColor(Color.WHITE);
				headerPaint.setStrikeThruText(false);
			}
			else {
				headerPaint.setColor(0xFFC499A3);
				headerPaint.setStrikeThruText(true);
			}
			for (int i=0; i<puzzle.wordEntries.size(); i++){
				WordSearchGrid.WordEntry we = puzzle.wordEntries.get(i);
				boolean draw = we.found;
				if (pass == 1) draw = !draw;
				if (draw){
					// For example, on a 900 px board, column 2 starts at 600 + margin.
					float xpos = (boardWidth / 3) * col + margin;
					canvas.drawText(we.text.toString(), xpos, ypos - delta, headerPaint);
					col++;
					if (col == 3){
						col = 0;
						ypos += rowHeight; //next line
					}
				}
			}
		}
	}
	
	//Draw timer
	private void drawStatus(Canvas canvas){
		String s;
		float xpos = boardWidth - 10;
		float ypos = headerHeight / 2;
		float lfSpace = hintRect.width(); 
		
		float delta = (hintPaint.descent() + hintPaint.ascent()) / 2; 

		//Draw timer
		s = game.state.formatTime();
		// hintPaint aligns right, so this x is where the text ends.
		canvas.drawText(s, xpos - lfSpace - (hasMenuIcon ? menuIcon.getWidth() : 0), ypos - delta, hintPaint);
	}

	
	/**
	 * Estimates the row count for the list layouts. A line counts as 2 rows when its measured
	 * width, less the width of its '@' markers, exceeds the space after the bullet or number
	 * column, and as 1 otherwise.
	 */
	private int countLines(){
		int lines = 0;
		Rect bounds = new Rect();
		wordPaint.getTextBounds("@", 0, 1, bounds);
		int widthAdj = bounds.width(); //width on badges to adjust for
		String line;
		int count = 0;
		for (int i=0; i<puzzle.wordLines.size(); i++){
			line = puzzle.wordLines.get(i);
			// Counts the '@' markers by how much the line shrinks when they are removed; for
			// example, "@a b @c" has 2.
			count = line.length() - line.replace("@", "").length();
			wordPaint.getTextBounds(line, 0, line.length(), bounds);
			if (bounds.width() - (count * widthAdj) > boardWidth - margin - columnWidth)
				lines += 2; //wraps
			else
				lines += 1;
		}
		return lines;
		
	}
	

	//TICKS
	
	private boolean isHintReady(){
		// True only in state 1 and once 45 s have passed since the timer last started, in
		// initPaints, useHint or resetTimer.
		return game.state.getState() == 1 && timer.hasElapsed(45000);
	}
	
	/**
	 * Plays sound 12, restarts the cooldown, then asks the game board to show a hint.
	 */
	private synchronized void useHint(){
		game.playSound(12);
		timer.start(); //now
		game.board.showHint();
	}

	//DRAWING
	public void onDraw(Canvas canvas){
        // Returns without drawing until setPuzzle has built the bitmap and set ready.
        synchronized(lock){
	        if (boardBitmap == null || !ready) return;
	        // While dragging, the full bitmap is drawn at the origin with a shadow under it.
	        // Otherwise only boardRect is copied and the shadow sits at boardBottom.
	        if (dragging) {
	            //Shadow below the full bitmap
	            canvas.drawRect(0, boardBitmap.getHeight(), boardWidth, boardBitmap.getHeight() + shadowHeight, shadePaint);
	            canvas.drawBitmap(boardBitmap, 0, 0, null);
	        }
	        else {
	            canvas.drawBitmap(boardBitmap, boardRect, boardRect, null);
	            canvas.drawRect(0, boardBottom - shadowHeight, boardWidth, boardBottom, shadePaint);

	            //Draw scroll icon
	            if (scrollable) canvas.drawBitmap(scrollIcon, boardBitmap.getWidth() - scrollIcon.getWidth(), boardBottom - scrollIcon.getHeight() - shadowHeight, letterPaint);
	        }

	        //Menu icon
	        if(hasMenuIcon) canvas.drawBitmap(menuIcon, boardWidth - menuIcon.getWidth(), 0, null);

	        //Tip icon
	        Bitmap tipIcon;
	        long timeUnits = System.currentTimeMillis() / 1000;
	        if (isHintReady()){ //enough time elapsed since last hint: draw animated icon
	        	// Switches image each second, tipIcon2 on even seconds and tipIcon3 on odd ones,
	        	// to animate the icon.
	        	tipIcon = (timeUnits % 2 == 0) ? tipIcon2 : tipIcon3;
	        }
	        else { //disabled
	        	tipIcon = tipIcon1;
	        }
	        canvas.drawBitmap(tipIcon, hintRect.left, hintRect.top, letterPaint); 

	        // The clock is drawn only when the setting is on.
	        if (game.settings.showClock) drawStatus(canvas);
        }
	}

	public final Bitmap getBitmap(){
		return boardBitmap;
	}
	
	/**
	 * Creates every paint and sizes its text from the font_size dimension. It also starts the hint
	 * timer, so the first hint unlocks 45 s later.
	 */
	public void initPaints(){
		largeScreen = com.DraviZo.DeviceUtils.isTablet(game.activity);

        AppGlobal gs = AppGlobal.getAppGlobal(game.activity);
		Typeface fontHeaders = gs.getTypeface(game.context, 4);
		Typeface fontHint = gs.getTypeface(game.context, 6);
		Typeface fontFixed = gs.getTypeface(game.context, 7);
		Typeface fontBody = gs.getTypeface(game.context, 2);
		
		//Paint used to draw puzzle content
		letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //for hints and icons	
		letterPaint.setDither(true);
		greyscalePaint = new Paint(Paint.ANTI_ALIAS_FLAG); //greyscale
		greyscalePaint.setDither(true); 
		ColorMatrix cm = new ColorMatrix();
        // Zero saturation turns the paint's output to greyscale.
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        greyscalePaint.setColorFilter(cf);
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //for separator line
		gridPaint.setDither(true); 
		gridPaint.setColor(0xffAAAAAA);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(2);
		shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG); //for shadows
		shadePaint.setDither(true); 
		shadePaint.setStyle(Paint.Style.FILL);
		shadePaint.setColor(0x80202020);
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //for marked words
		markPaint.setDither(true); 
		markPaint.setColor(0xFF265900);
		markPaint.setStyle(Paint.Style.FILL);
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setDither(true);
		outlinePaint.setColor(0xA0202020);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.1f);
		
		//Paint for puzzle title
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setDither(true);
		titlePaint.setColor(getTextColor());
		
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTypeface(fontFixed);
		titlePaint.setTextAlign(Paint.Align.LEFT);
		titlePaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.0f); 

		//Paint used to draw text headers
        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setDither(true);
		headerPaint.setColor(Color.WHITE);
		headerPaint.setStyle(Paint.Style.FILL);
		headerPaint.setTypeface(fontHeaders);
		headerPaint.setTextAlign(Paint.Align.LEFT);
		headerPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.0f); 

		//Paint used to draw text body
        wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wordPaint.setDither(true);
		wordPaint.setColor(Color.WHITE);
		wordPaint.setStyle(Paint.Style.FILL);
		wordPaint.setTypeface(fontBody);
		wordPaint.setTextAlign(Paint.Align.LEFT);
		wordPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.0f);

		//Paint for hint 
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setDither(true);
		hintPaint.setColor(0xFFFFFFA3);
		hintPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.0f);
		hintPaint.setTypeface(fontHint);
		hintPaint.setTextAlign(Paint.Align.RIGHT);

		//Paint for debug 
		debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setDither(true);
		debugPaint.setColor(0xFF404040);
		debugPaint.setTextSize(30);
	
		timer.start();
	}


    //Touch handler
    public boolean onTouchEvent(MotionEvent event) {
		// Only states 1 and 10 are handled. It returns true when this view uses the event and
		// false to pass it on.
		int action = event.getAction();
		int appState = game.state.getState();

		if (appState != 1 && appState != 10) return false;

        if (action == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			// The hint is checked first, and only in state 1; the hint icon sits in the header
			// inside boardRect, so a ready hint takes the tap before the menu or drag checks.
			if (appState == 1){
				if (isHintReady() && hintRect.contains(x, y)){ //tapped on hint?
					useHint();
					return true;
				}
			}
        	if (boardRect.contains((int)x, (int)y)){ //tapped on board?
            	// A tap on the menu icon starts a new game.
            	if (hasMenuIcon && menuRect.contains(x, y)){
            		game.activity.newGame();
        			return true; //absorb event
        		}
        		// A press on a scrollable board starts a drag, which the matching ACTION_UP ends.
        		if (scrollable){
        			dragging = true;
        			return true; //absorb event
        		}
        	}
        }
        else if (action == MotionEvent.ACTION_UP && dragging){
            dragging = false;
            return true;//absorb event
        }
        return false; //let UI handle event 
	}


	/**
	 * Clears ready and the bitmap first, so onDraw stops drawing. It then sets the font sizes and,
	 * under the lock, computes the metrics, builds and draws the bitmap and loads the icons. ready
	 * is set again only at the end.
	 */
	public void setPuzzle(WordSearchGrid p){
		ready = false;
		puzzle = p;
		synchronized(lock){
			boardBitmap = null;
		}
		dragging = false; //stop scrolling
		scrollable = false;
		hasMenuIcon = true;
		
		//Set scale of words depending on longest word
		if (puzzle.parameters.gameType == 1 && puzzle.wordEntries.size() > 0){ //Answers in columns
			//Rescale based on longest answer size
			int longWordSize = 0;
			// Sets the column font from the longest answer; for example, 12 letters give 0.87, and
			// 7 or fewer give 1.2. On tablets the value is multiplied by 1.25, so 12 letters
			// become about 1.09.
			float fontScale = 1.2f;
			for (int i=0; i<puzzle.wordEntries.size(); i++){
				if (longWordSize < puzzle.wordEntries.get(i).text.length())
					longWordSize = puzzle.wordEntries.get(i).text.length();
			}
			if (longWordSize > 7){
				if (longWordSize >= 14) 
					fontScale = 0.78f;
				else if (longWordSize >= 13) 
					fontScale = 0.83f;
				else if (longWordSize >= 12) 
					fontScale = 0.87f;
				else if (longWordSize >= 11) 
					fontScale = 0.90f;
				else
					fontScale = 1.0f;
			}
			if (largeScreen) fontScale = fontScale * 1.25f;

			headerPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * fontScale);
		}
		else if (largeScreen){
		    headerPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.2f);
		    wordPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.2f);
		}
		
		synchronized(lock){

			AppGlobal gs = AppGlobal.getAppGlobal(game.activity);
			gs.initScreenMetrics(game.activity); 
			boardWidth = gs.screenWidth;
			screenHeight = gs.screenHeight; //width and height are @screen orientation
			contentHeight = gs.contentHeight; 
			shadowHeight = screenHeight * 0.005f; //used to draw underside shadow 
			// The visible board fills the content height above the game board, so boardBottom is
			// contentHeight minus that board's height.
			boardBottom = (int)contentHeight - game.board.getBoardHeight(); //place bitmap above tray (not absolute)

			boardRect.set(0, 0, (int)boardWidth, (int)boardBottom);

			//Metrics for general puzzle content (title, hints and timer display at top)			
			margin = screenHeight * 0.005f; if (margin <= 1.01f) margin = 1;  
			unit = 1f;
			headerHeight = screenHeight * 0.06f; 
		
			//Calculate board height for each game type
			float boardHeight = 0;
			Rect bounds;
			switch (puzzle.parameters.gameType){
			case 1: //words
			case 5:
				bounds = new Rect();
				headerPaint.getTextBounds("\u00c1Qj", 0, 3, bounds); 
				float rowHeight = bounds.height() * textScale; //add 20% vertical margin
				// Rows are the entry count divided by 3, rounded up, plus one spare row; for
				// example, 7 entries give 3 + 1 rows. Three or fewer entries give 2 rows.
				int cnt = ((puzzle.wordEntries.size() -1) / 3) + 1;
				if (puzzle.wordEntries.size() <= 3) 
					boardHeight = headerHeight + 2 * rowHeight;
				else 
					boardHeight = headerHeight + cnt * rowHeight + rowHeight; //add one line worth
				break;
			case 2: //word game - pics
				cellSize = boardWidth;
				gap = cellSize * 0.015f; //margin between cells, set in puzzle canvas coords
				// Seven cells and eight gaps fill the width; for example, a 700 px width gives a
				// gap of 10.5 and cells of (700 - 84) / 7 = 88 px.
				cellSize = (boardWidth - (gap * 8)) / 7; //size of cells in puzzle canvas coords, in plot
				int rows = ((puzzle.wordEntries.size() - 1) / 7) + 1;
				boardHeight = headerHeight + rows * (cellSize + gap) + gap;
				break;
			case 3: //wordpad - words struck through
				bounds = new Rect();
				wordPaint.getTextBounds("\u00c1Qj", 0, 3, bounds); 
				rowHeight = bounds.height() * textScale; //add 20% vertical margin
				wordPaint.getTextBounds("· ", 0, 2, bounds); 
				columnWidth = bounds.width(); //width needed for bullet at start of each word
				boardHeight = countLines();
				boardHeight = headerHeight + boardHeight * rowHeight + 1 * rowHeight; //add one line worth
				break;
			case 4: //numbered words
				bounds = new Rect();
				wordPaint.getTextBounds("\u00c1Qj", 0, 3, bounds); 
				rowHeight = bounds.height() * textScale; //add 20% vertical margin
				wordPaint.getTextBounds("99 ", 0, 3, bounds); 
				columnWidth = bounds.width(); //width large enough for number + space
				boardHeight = countLines();
				boardHeight = headerHeight + boardHeight * rowHeight + 1 * rowHeight; //add one line worth
				break;
			case 6: //crossed letters
				gap = boardWidth * 0.03f; //little margin
				float maxWordSize= boardWidth * 0.44f; 
				letterSize = maxWordSize;
				// Letters share 44% of the width according to the first word's length, or 5 when
				// there are no words; for example, 1000 px and a 5-letter word give 88 px letters.
				letterSize = letterSize / (puzzle.wordEntries.size() > 0 ? puzzle.wordEntries.get(0).text.length() : 5);
				// Two words per row, rounded up.
				rows = ((puzzle.wordEntries.size() - 1) / 2) + 1;
				boardHeight = headerHeight + (letterSize + gap) * rows + gap;
				break;
			default: break;
			}
			// The bitmap is at least as tall as the visible area, and is capped at screenHeight.
			int height = (int)Math.max(boardBottom, boardHeight);
			if (height >= screenHeight) height = (int)screenHeight; //cap at screen height
			
			boardBitmap = AppGlobal.createBitmapSafely((int)boardWidth, height, Bitmap.Config.ARGB_8888);

			drawBoard();
			// The board can scroll only when the bitmap is taller than the visible area.
			scrollable = (boardBitmap.getHeight() > boardBottom);

			//Draw menu icon
			if (hasMenuIcon){
				float iconSize = headerHeight;
				menuIcon = gs.getScaledBitmap(game.context, R.drawable.icomenu, (int)iconSize, (int)iconSize);
				menuRect.set(boardWidth - menuIcon.getWidth(), 0, boardWidth, menuIcon.getHeight()); //rect for touches
			}
			float iconSize = headerHeight;
			
			//Hint icons
			tipIcon1 = gs.getScaledBitmap(game.context, R.drawable.icotip1, (int)iconSize, (int)iconSize);
			tipIcon2 = gs.getScaledBitmap(game.context, R.drawable.icotip2, (int)iconSize, (int)iconSize);
			tipIcon3 = gs.getScaledBitmap(game.context, R.drawable.icotip3, (int)iconSize, (int)iconSize);
			// The hint touch area sits immediately left of the menu icon's area, in the header.
			hintRect.set(boardWidth - menuRect.width() - tipIcon1.getWidth(), 0, boardWidth - menuRect.width(), tipIcon1.getHeight()); //rect for touches

			//Scroll icon
			scrollIcon = gs.getScaledBitmap(game.context, R.drawable.butscroll, (int)iconSize, (int)iconSize);
		}

		ready = true;
		
	}


	/**
	 * Replaces the versus suffix and repaints the bitmap, so onDraw shows it on the next draw.
	 */
	public void setVsText(String s){
		vsText = "  VS " + s;
		redraw();
	}

	/**
	 * Restarts the 45 s hint cooldown.
	 */
	public synchronized void resetTimer(){
		timer.start();
	}
	
	/**
	 * Repaints the bitmap under the lock; setPuzzle must have created boardBitmap first.
	 */
	public void redraw(){
		synchronized(lock){
			drawBoard();
		}
	}
	
	public final int getBackgroundColor(){
		return 0xFF464646;
	}
	
	public final int getGridColor(){
		return 0xFF393939;
	}
	
	public final int getTextColor(){
		return 0xffffffff;
	}
}
