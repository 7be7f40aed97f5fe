package com.dorreza.wordsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.DraviZo.AdsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Shared steps of the settings, side screen, start-up and ads tests. */
final class Side {
    static AppGlobal app() {
        return (AppGlobal) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, 0);
    }

    /** AdsManager keeps the activation in a static field; forget it so tests don't leak into each other. */
    static void resetAds() {
        ReflectionHelpers.setStaticField(AdsManager.class, "adState", -1);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A press and release on the centre of the menu button with this id, as MenuView forwards them. */
    static void tap(MenuScreen menu, int id) {
        for (MenuLayout.MenuButton b : menu.getButtons())
            if (b.id == id) {
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                    menu.onTouchEvent(MotionEvent.obtain(0, 0, action, b.bounds.centerX(), b.bounds.centerY(), 0));
                return;
            }
        throw new AssertionError("no button " + id);
    }

    /** A numbers game (needs no word list), started the way the menu starts one. */
    static GameActivity startGame() {
        GameSettings gs = new GameSettings();
        gs.gameMode = 5;
        gs.gameSize = 4;
        Intent intent = new Intent(app(), GameActivity.class).putExtra("NewGameParams", new WordGridParameters(app(), gs));
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    static GameSession session(GameActivity game) {
        return ReflectionHelpers.getField(game.gameView, "game");
    }

    /** What a pause/finish panel button sends when released (ButtonGroup.onTouch). */
    static void panelButton(GameSession s, int id) {
        Message.obtain(s.modalPanel.handler, 1, id, 0, new PointF()).sendToTarget();
        idle(0);
    }

    /** A click on the preference with this key in the settings list. */
    static void click(PreferenceActivity a, String key) {
        ListAdapter items = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i) instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) items.getItem(i)).getKey())) {
                a.getListView().performItemClick(null, i, 0);
                idle(0);
                return;
            }
        throw new AssertionError("no preference " + key);
    }

    static AlertDialog lastAlert() {
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The page a help-style dialog shows in its WebView. */
    static String page(AlertDialog d) {
        WebView web = (WebView) shadowOf(d).getView();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
