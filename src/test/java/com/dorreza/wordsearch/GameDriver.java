package com.dorreza.wordsearch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Plays GameActivity the way a user does: touches go through the GameView the activity hosts, and
 * frames are drawn into a bitmap as the draw thread would (a SurfaceView has no canvas here). The
 * tests run with the app's packages instrumented, so its System.currentTimeMillis follows the
 * main looper's clock and idle(ms) moves every delay on.
 */
final class GameDriver {
    final ActivityController<GameActivity> ctl;
    final GameActivity activity;
    final GameSession game;

    GameDriver(WordGridParameters params) {
        Context ctx = RuntimeEnvironment.getApplication();
        ctl = Robolectric.buildActivity(GameActivity.class, new Intent(ctx, GameActivity.class).putExtra("NewGameParams", params)).setup();
        activity = ctl.get();
        game = get(activity.gameView, "game");
        frames();
    }

    /** Frames for a second: the board slides in over 700 ms of drawing and takes no touch until then. */
    void frames() {
        draw();
        idle(1000);
        draw();
    }

    /** The parameters MenuScreen's new-game button builds from the saved options. */
    static WordGridParameters params(int mode, int category, int language) {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("gamesets", 0).edit().putString("language", "" + language).commit();
        GameSettings s = new GameSettings();
        s.loadAll(ctx);
        s.gameMode = mode;
        s.gameCategory = category;
        return new WordGridParameters(ctx, s);
    }

    /** A field the app keeps private; o may be a Class for a static one. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.gameView.dispatchTouchEvent(e);
        e.recycle();
        idle(0);
    }

    void tap(RectF r) {
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
    }

    /** Taps a button of the pause/finish panel (group "pauseButtons", "finishButtons" or "menuButtons"). */
    void tap(String group, int id) {
        idle(100); // the panel is laid out 50 ms after it is asked for
        draw();
        for (Object b : (List<?>) get(get(game.modalPanel, group), "buttons"))
            if ((Integer) get(b, "id") == id) {
                tap((RectF) get(b, "bounds"));
                idle(300); // an advert may come first and repost the press 200 ms later
                return;
            }
        throw new AssertionError("no button " + id + " in " + group);
    }

    RectF cell(int col, int row) {
        WordGridView b = game.board;
        float x = b.offsetX + col * b.cellWidth, y = b.offsetY + row * b.cellHeight;
        return new RectF(x, y, x + b.cellWidth, y + b.cellHeight);
    }

    void drag(int x0, int y0, int x1, int y1) {
        RectF a = cell(x0, y0), b = cell(x1, y1);
        touch(MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
        touch(MotionEvent.ACTION_MOVE, b.centerX(), b.centerY());
        touch(MotionEvent.ACTION_UP, b.centerX(), b.centerY());
    }

    void find(WordSearchGrid.WordEntry w) {
        drag(w.startX, w.startY, w.endX, w.endY);
    }

    /** Finds every word still hidden; the finish panel follows 300 ms after the last. */
    void win() {
        frames();
        for (WordSearchGrid.WordEntry w : game.board.puzzle.wordEntries)
            if (!w.found) find(w);
        idle(400);
    }

    Bitmap draw() {
        Bitmap b = Bitmap.createBitmap((int) game.viewWidth, (int) game.viewHeight, Bitmap.Config.ARGB_8888);
        game.onDraw(new Canvas(b));
        return b;
    }
}
