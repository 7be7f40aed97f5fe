/*
 * Plays MenuActivity as a user would. Each touch goes to the activity's MenuView, and the main
 * looper is idled so the work it posts runs before the next step. Buttons are looked up by id
 * among those MenuScreen laid out in its last draw, so tap(int) draws a frame first. game() takes
 * the next started game and reads its parameters back through a parcel.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Drives MenuActivity the way a user does: touches go through the MenuView the activity hosts. */
final class MenuDriver {
    /**
     * setup() creates, starts and resumes the activity. The controller is kept so tests can drive
     * its lifecycle further.
     */
    final ActivityController<MenuActivity> ctl = Robolectric.buildActivity(MenuActivity.class).setup();
    final MenuActivity activity = ctl.get();
    final MenuScreen menu = activity.menuView.menu;

    void touch(int action, float x, float y) {
        // Down time and event time are both 0. The event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.menuView.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tapAt(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void tap(RectF r) {
        tapAt(r.centerX(), r.centerY());
    }

    /** Draws a frame first, as the draw thread would have, then taps the button's centre. */
    void tap(int id) {
        draw();
        for (MenuLayout.MenuButton b : menu.getButtons())
            if (b.id == id) {
                // touchBounds is used when set, and bounds otherwise.
                tap(b.touchBounds != null ? b.touchBounds : b.bounds);
                return;
            }
        // Reports the current screen when no button has the id, for example a button of a screen
        // not yet opened.
        throw new AssertionError("no button " + id + " on screen " + menu.screenState);
    }

    void draw() {
        menu.draw(new Canvas(Bitmap.createBitmap((int) menu.screenWidth, (int) menu.screenHeight, Bitmap.Config.ARGB_8888)));
    }

    ShadowActivity.IntentForResult started() {
        // Takes the next activity started for a result off the queue, or null when there is none,
        // so a second call does not see the same start.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The game the menu started under request code, read back from a parcel as Android hands it on. */
    WordGridParameters game(int requestCode) {
        ShadowActivity.IntentForResult r = started();
        assertNotNull("a game is started", r);
        assertEquals(requestCode, r.requestCode);
        assertEquals(GameActivity.class.getName(), r.intent.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        // Writing and reading back gives the parameters the game would receive, rather than the
        // menu's own object.
        p.writeParcelable(r.intent.getParcelableExtra("NewGameParams"), 0);
        p.setDataPosition(0);
        WordGridParameters params = p.readParcelable(WordGridParameters.class.getClassLoader());
        p.recycle();
        return params;
    }
}
