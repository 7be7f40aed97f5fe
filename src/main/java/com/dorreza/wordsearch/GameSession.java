/*
 * Runs a single word-search game. start loads settings, builds the layout, timer state and four
 * view objects around this session, then loads a saved puzzle or generates a new one, lowering the
 * word count until generation succeeds. Drawing, touch input, back presses and refreshes are all
 * chosen by the integer from state.getState(), so the values 0, 1, 3, 10 and 11 steer every entry
 * point. Delayed work goes through a Handler whose message 1 re-lays out the modal panel. The
 * finishing methods hand a result Intent with replay extras back to the calling activity.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Owns one running game: creates the board, panel, modal panel and overlay views, and routes
 * drawing, touch, back presses and delayed refreshes to them by the value of state.getState().
 */
public class GameSession {
    public GameActivity activity;
    public Context context;
    public GameSettings settings;
    public AdventureProgress journal = null;
    public GameTimer state;
    public WordGridView board;
    public BoardView panel;
    public AdventurePanel modalPanel;
    public SparkleEffect overlay;
    public BoardLayout layout;
    public float viewWidth, viewHeight, scale;
    private Paint bgPaint;
    public Random rng = new Random();
    /**
     * Paces the two-player text refresh. start starts it when playerNumber is positive, and onDraw
     * restarts it each time it elapses.
     */
    private com.DraviZo.DelayGate throttle = new com.DraviZo.DelayGate();

    public void onResume() {}

    public void onPause() {}

    /** Reads the two-player data and, while the game runs, shows move text 0 on the panel. */
    private void refreshVsText() {
        // readData runs before the state check, so it is called even when no text will be shown.
        AppGlobal g = AppGlobal.getAppGlobal(activity);
        g.multiplayer.readData();
        if (state.getState() != 1) return;

        String moveText = g.multiplayer.readMove(0);
        // An empty move string leaves the panel's earlier text in place.
        if ("".equals(moveText)) return;

        panel.setVsText(moveText);
    }


    /**
     * Retries with one fewer word whenever the grid reports a nonzero result, so a failed 10-word
     * layout is tried with 9, then 8, down to 0. params is changed in place: wordCount shrinks
     * and, in the extended case, hints grows, and neither change is undone between attempts.
     * Returns null if every count fails.
     */
    private synchronized WordSearchGrid generateGame(WordGridParameters params) {
        WordListLoader dataStore = AppGlobal.getAppGlobal(activity).getDataStore();
        while (params.wordCount >= 0) {
            WordSearchGrid game = new WordSearchGrid();
            // A fresh list on each attempt, so words from a failed attempt are not carried into
            // the next one.
            ArrayList<CharSequence> dlist = new ArrayList<CharSequence>();
            dataStore.generateWordList(context, params, dlist);
            // categories 92 and 93: extend the word list, at most 50 times
            if(params.gameType == 1) {
                int rot = params.category;
                if (rot == 92 || rot == 93) {
                    for (int i = 0; i < 50; i++) {
                        // Stops once the list holds more than 50 words or reaches the wanted
                        // count. Each pass raises params.hints before asking the loader again with
                        // the same list.
                        if (dlist.size() > 50 || dlist.size() >= params.wordCount) break;
                        params.hints++;
                        dataStore.generateWordList(context, params, dlist);
                    }
                }
            }
            int result = game.generate(params, dlist);
            if (result == 0) return game;
            params.wordCount--;
        }
        return null;
    }

    /**
     * Writes a JPEG at quality 90 when format is 1, otherwise a PNG at 100, and returns the file
     * path. On any exception it shows a long toast and returns null, which callers treat as
     * failure.
     */
    public static String saveBitmap(Context context, Bitmap bmp, File folder, String filename, int format, boolean verbose) {
        File file = new File(folder, filename);
        try {
            OutputStream fOut = new FileOutputStream(file);
            if (format == 1)
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            else
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            return file.toString();
        } catch (Exception e) {
            Toast.makeText(context, "SD card error :" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Saves the image as a JPEG in the app's external pictures folder, named from a string
     * resource, and offers it through the system share chooser as a file URI.
     */
    private void shareBitmap(Bitmap bmp) {
        try {
            File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String imageName = activity.getResources().getString(R.string.but_send_share_name) + ".jpg";
            String fileName = saveBitmap(activity, bmp, folder, imageName, 1, false);
            if (fileName == null) return; // saveBitmap has shown the error
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            Uri uri = Uri.parse("file://" + fileName);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            com.DraviZo.PermissionUtils.relaxVmPolicy();
            activity.startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.but_send_share)));
        } catch (Exception e) {
            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }


    public synchronized void buildAboutImage() {
        com.DraviZo.PermissionUtils.requestStoragePermission(activity);

        AppGlobal g = AppGlobal.getAppGlobal(activity);
        Bitmap boardBitmap = board.getBoardBitmap();
        Bitmap panelBitmap = panel.getBitmap();
        int d = Math.max(boardBitmap.getWidth(), panelBitmap.getWidth());
        int h = boardBitmap.getHeight() + panelBitmap.getHeight();
        Typeface tf = g.getTypeface(context, 3);
        Paint painting = new Paint(Paint.ANTI_ALIAS_FLAG);
        painting.setDither(true);
        int fillColor = panel.getTextColor();
        painting.setColor(fillColor);
        painting.setStyle(Paint.Style.FILL);
        painting.setTypeface(tf);
        painting.setTextAlign(Paint.Align.CENTER);
        painting.setTextSize(40);
        String buf = activity.getResources().getString(R.string.msg_share_text1);
        // Scales from size 40 so the message fills 95% of the width. For example, text 500 px wide
        // at size 40 with d 1000 gives 40 × 950/500 = 76.
        float fontSize = fitTextSize(painting, 0.95f * d, buf);
        painting.setTextSize(fontSize);
        Rect r = new Rect();
        painting.getTextBounds("ÁQj", 0, 3, r);
        float a = r.height(); // capitals plus ascender plus descender
        float b = (painting.descent() + painting.ascent()) / 2.0f;  // to center line
        // Line spacing is 1.2 times the measured glyph height.
        float sp = a * 1.2f;
        int footerHeight = (int) (2.5f * sp);
        int imageHeight = h + footerHeight;

        Bitmap image = AppGlobal.createBitmapSafely(d, imageHeight, Bitmap.Config.ARGB_8888);

        int clrBg = com.DraviZo.ThemeColors.getColor(settings.theme, 30);
        image.eraseColor(clrBg);

        Canvas imageCanvas = new Canvas(image);
        // Panel first at the top, then the board directly under it at the panel's height.
        imageCanvas.drawBitmap(panelBitmap, 0, 0, null);
        imageCanvas.drawBitmap(boardBitmap, 0, panelBitmap.getHeight(), null);

        Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        footerPaint.setDither(true);
        int baseColor = panel.getBackgroundColor();
        footerPaint.setColor(baseColor);
        footerPaint.setStyle(Paint.Style.FILL);
        float top = panelBitmap.getHeight() + boardBitmap.getHeight();
        imageCanvas.drawRect(0, top, d, imageHeight, footerPaint);
        // The first footer line sits three quarters of a spacing below the footer top. b is the
        // midpoint of ascent (negative) and descent, so drawing at top - b centers each line
        // vertically on top.
        top += sp * 0.75f;
        painting.setTextAlign(Paint.Align.CENTER);
        int centerX = d / 2; // half
        imageCanvas.drawText(buf, centerX, top - b, painting);
        top += sp;
        // The icon is scaled to the glyph height and centered on the second line. The title starts
        // 1.25 icon widths right of the icon.
        int dd = r.height();
        Bitmap icon = g.getScaledBitmap(activity, R.drawable.icon,dd,dd);
        float x = 0.01f * d;
        imageCanvas.drawBitmap(icon, x, top - dd / 2, null);
        painting.setTextAlign(Paint.Align.LEFT);
        buf = activity.getResources().getString(R.string.about_title);
        imageCanvas.drawText(buf, x + 1.25f * dd, top - b, painting);
        painting.setTextAlign(Paint.Align.RIGHT);
        float right = 0.99f * d;
        imageCanvas.drawText("© Example Studio 2014-2021", right, top - b, painting);
        shareBitmap(image);
    }


    /**
     * Sets up the sound system on the first call made with sounds enabled. A type of 0 only does
     * that setup, which is why start calls playSound(0).
     */
    public void playSound(int type) {
        if (!settings.soundsEnabled) return;
        if (!SoundManager.isInitialized()) {
            SoundManager.getInstance();
            SoundManager.init(context); // object must be explicitly created if that is the case!
            SoundManager.loadSounds();
        }
        if (type > 0)
            SoundManager.play(type, 1.0f);
    }


    /**
     * Called for the side effect of getAppGlobal; the returned value is discarded.
     */
    public synchronized void ensureGlobal() {
        AppGlobal.getAppGlobal(activity);
    }


    /**
     * Draw order matters: later layers cover earlier ones. The board is skipped in state 3, and
     * the modal panel is drawn on top in states 11 and 3.
     */
    public void drawAll(Canvas canvas) {
        int stat = state.getState();
        // bgPaint is assigned only in initPaint, which onSizeChanged calls, so drawing needs a
        // size change first.
        canvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);
        if (stat != 3)
            board.draw(canvas);
        panel.onDraw(canvas);
        overlay.draw(canvas);
        if (stat == 11 || stat == 3)
            modalPanel.draw(canvas);
    }

    /**
     * Initializes all game components and begins the game.
     * Loads settings, creates the view objects (board, panel, modal panel, overlay),
     * and either restores a saved game (highlighted) or generates a new puzzle.
     */
    public synchronized void start(GameActivity activity, WordGridParameters params) {
        this.activity = activity;
        this.context = activity;
        // journal stays null for games that are not adventures.
        if (params.isAdventure) {
            journal = new AdventureProgress(activity);
            journal.restoreState();
        }
        // settings is assigned before the objects below, which are each handed this session.
        settings = new GameSettings();
        settings.loadAll(context);
        layout = new BoardLayout(this);
        layout.refreshFontSize();
        state = new GameTimer(this);
        board = new WordGridView(this);
        panel = new BoardView(this);
        modalPanel = new AdventurePanel(this);
        overlay = new SparkleEffect(this);
        if (settings.soundsEnabled)
            playSound(0); // set up the sounds
        board.initPaints();
        panel.initPaints();
        modalPanel.initPaints();

        // highlighted selects the saved-game path. The stats store fills key, which restores the
        // timer, and gameData, which the grid loads, for params.code.
        if (params.highlighted) {
            StringBuffer key = new StringBuffer();
            StringBuffer gameData = new StringBuffer();
            new WordSearchStats().getCategoryStrings(context, params.code, key, gameData);
            int result;
            state.restore(key.toString());
            WordSearchGrid savedGame = new WordSearchGrid();
            result = savedGame.load(gameData.toString());
            // On a nonzero load result, restart resets the timer restored above and a new puzzle
            // is generated from params.
            if (result != 0) { // there were errors loading the game
                com.DraviZo.DeviceUtils.showToast(activity, "Error al cargar partida " + result);
                WordSearchGrid newGame = generateGame(params);  // try to generate a new game
                state.restart();
                board.layoutPuzzle(newGame);
                panel.setPuzzle(newGame);
            } else {
                board.layoutPuzzle(savedGame);
                panel.setPuzzle(savedGame);
                if (params.isAdventure) {
                    // Marks the loaded grid's own parameters as adventure, matching the request.
                    savedGame.parameters.isAdventure = true;
                }
            }
        } else {
            // Only player number 0 counts as a newly started game. A positive one becomes
            // state.moves and starts the throttle that onDraw checks.
            if (params.playerNumber == 0) {
                WordSearchStats s = new WordSearchStats();
                s.incrementGamesStarted(context);
            }
            WordSearchGrid newGame = generateGame(params);
            state.restart();
            // moves holds the player number. A value above 0 turns on the refresh in onDraw and
            // the quit dialog in onBackPressed, and makes saveGame skip saving.
            state.moves = params.playerNumber;
            board.layoutPuzzle(newGame);
            panel.setPuzzle(newGame);
            if (params.playerNumber > 0)
                throttle.start();
        }

        // The refresh 200 ms later pauses a running timer (state 1) before message 1 re-lays out
        // the modal panel.
        if (params.isComplete) {
            scheduleRefresh(200);
        }
    }

    public void onDraw(Canvas canvas) {
        if (state.moves > 0) {
            // 2500/10 is 250, so the two-player text is re-read at most every 250 ms, and only
            // while frames are being drawn.
            if (throttle.hasElapsed(2500/10)) {
                refreshVsText(); // passed the minimum delay, refresh the panel text
                throttle.start(); // restart the minimum delay counter
            }
        }
        drawAll(canvas);
    }

    /**
     * what carries the type and arg1 the extra value. A delay of 0 or less sends the message at
     * once.
     */
    public void sendMessage(int type, int extraInt, int delay) {
        Message msg = new Message();
        msg.what = type;
        msg.arg1 = extraInt;
        if (delay > 0)
            handler.sendMessageDelayed(msg, delay);
        else
            handler.sendMessage(msg);
    }

    /**
     * With no Looper given, the Handler binds to the thread that constructs this session. Only
     * type 1 is consumed; other types return false.
     */
    final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                modalPanel.updateLayout();
                return true;
            }
            return false;
        }
    });

    /**
     * Multiplies the current text size by d over the measured width, treating width as
     * proportional to size. For example, 200 px at size 20 with d 300 gives 30.
     */
    float fitTextSize(Paint painting, float d, String buf) {
        Rect r = new Rect();
        painting.getTextBounds(buf, 0, buf.length(), r);
        float scale = d / r.width();
        float tt = painting.getTextSize();
        return tt * scale;
    }


    /**
     * false means the press was handled here; true is returned only when no case applies. The
     * order of checks matters: a multiplayer game in play asks before quitting; state 3 resets the
     * panel timer and starts the timer again; states 0 and 1 start a new game.
     */
    public boolean onBackPressed() {
        if (state.moves > 0 && state.getState() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.quitquestion)
                    .setPositiveButton(R.string.yes, quitListener)
                    .setNegativeButton(R.string.no, quitListener)
                    .show();
            return false;
        }
        final int status= state.getState();
        if(status==3){
            panel.resetTimer();
            state.start();
            return false;
        }
        if(status==0|| status==1){
            activity.newGame();
            return false;
        }
        return true;
    }

    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface di, int resp) {
            // Only "yes" closes the activity.
            if (resp == DialogInterface.BUTTON_POSITIVE) {
                ((Activity) context).finish();
            }
        }
    };


    public synchronized void finishActivity() {
        activity.finish();
    }


    public synchronized String getBestTime() {
        return board.getBestTimeText();
    }

    public synchronized boolean hasNextLevel() {
        return board.hasNextLevel();
    }


    /** returns time elapsed as a formatted string */
    public synchronized String getGameText()
    {
        return state.formatTime();
    }

    public void initPaint() {
        AppGlobal.getAppGlobal(activity);
        bgPaint = new Paint();
        int clrBg = com.DraviZo.ThemeColors.getColor(settings.theme, 30);
        bgPaint.setColor(clrBg);
    }


    public synchronized boolean isAdventureGame() {
        return board.isAdventure();
    }

    public boolean onTouch(MotionEvent event) {
        final int gameState = state.getState();
        if(gameState==1||gameState==10) {
            boolean thereWasAnEvent = board.onTouchEvent(event);
            if (thereWasAnEvent) return thereWasAnEvent;

            thereWasAnEvent = panel.onTouchEvent(event);
            if (thereWasAnEvent) return thereWasAnEvent;
        }
        if(gameState==11|| gameState==3){
            boolean thereWasAnEvent = modalPanel.handleTouch(event);
            if(thereWasAnEvent) return thereWasAnEvent;
        }
        return false;
    }

    /**
     * Request a replay with the parameters taken from the saved progress
     */
    public synchronized void replayGame() {
        // Reads progress fresh from storage instead of using the journal field, which is null
        // unless this game began as an adventure.
        Intent result = new Intent();
        result.putExtra("replay", true);
        AdventureProgress journal= new AdventureProgress(context);
        journal.restoreState();
        WordGridParameters params=WordSearchStore.adventureParams(journal);
        // When adventureParams returns null, the extra is stored as null without these adjustments.
        if(params!=null){
            params.language=WordGridParameters.resolveLanguage(settings.language);
            params.resetCategory();
            params.isAdventure=true;
        }
        result.putExtra("gameparams",params);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /**
     * Advance to next game level
     */
    public synchronized void nextGame() {
        Intent result = new Intent();
        result.putExtra("replay", true);
        // The caller gets only the replay flag and the next level number, not full parameters.
        result.putExtra("nextgame", board.getNextLevelNumber());
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /**
     * Retry the same puzzle
     */
    public synchronized void tryAgain() {
        WordGridParameters parameters=board.copyParameters();
        // With highlighted false, start generates a puzzle instead of loading the saved one.
        parameters.highlighted=false;
        if (parameters.isDayCode()) {
            // keep hints and seed
        } else if (parameters.isLevelCode() || parameters.isAdventure) {
            // Level and adventure games keep their hints but clear the seed; the remaining case
            // clears both.
            parameters.seed=0;
        } else {
            parameters.hints=0;
            parameters.seed=0;
        }
        Intent result = new Intent();
        result.putExtra("replay", true);
        result.putExtra("gameparams",parameters);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }


    /**
     * Saves only when a game has begun (state not 0), the board is ready and moves is 0. The
     * puzzle name is the key for timer state, word text and solved flag.
     */
    public void saveGame() {
        if (state.getState() == 0)
            return;
        if (!board.isReady())
            return;
        if (state.moves != 0)
            return;
        WordSearchStats s = new WordSearchStats();
        s.saveCategoryResult(context, board.getPuzzleName(), state.save(), board.getWordsText(), board.isSolved());
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public synchronized void scheduleFastRefresh() {
        // Abandons the timer, then queues message 1 after 50 ms.
        state.abandon();
        sendMessage(1, 0, 50);
    }


    public synchronized void scheduleSlowRefresh() {
        // Same as the fast path, but plays sound 2 first and waits 300 ms.
        playSound(2);
        state.abandon();
        sendMessage(1, 0, 300);
    }

    /** Posts update message to UI handler after given delay in milliseconds */
    public synchronized void scheduleRefresh(int delay) {
        // State 10 also calls the fast refresh, so two type-1 messages are queued: one at 50 ms
        // and one at the given delay. A delay of 0 or less becomes 50 ms.
        if (state.getState() == 1) {
            state.pause();
        } else if (state.getState() == 10) {
            scheduleFastRefresh();
        }
        sendMessage(1, 0, delay <= 0 ? 50 : delay);
    }


    public void scheduleUpdate() {
        // Delay 0 becomes 50 ms inside scheduleRefresh.
        scheduleRefresh(0);
    }


    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        settings.applyPreference(context,prefs,key);
        ensureGlobal();

        // Only keys that change how the grid looks reload the typeface. foundcolor alone also asks
        // for the tiles to be rebuilt.
        if (key.equals("theme") || key.equals("grid") || key.equals("fonttype") || key.equals("fontsize") ||
                key.equals("foundcolor") || key.equals("margingrid")) {
            boolean needsTiles = key.equals("foundcolor");
            board.reloadTypeface(needsTiles);
        }
    }


    public void onSizeChanged(int width, int height) {
        AppGlobal g = AppGlobal.getAppGlobal(activity);
        // The global screen size is updated only for positive, changed dimensions. The view then
        // copies the global values, while layout receives the raw width and height.
        if (width > 0 && height > 0 && (g.screenWidth != width || g.screenHeight != height))
            g.updateScreenSize(activity, width, height);
        viewWidth = g.screenWidth;
        viewHeight = g.screenHeight;
        scale = g.contentHeight;
        layout.layout(width, height);
        overlay.initPaint();
        // Must run here because drawAll reads bgPaint and initPaint is its only setter.
        initPaint();
    }

}
