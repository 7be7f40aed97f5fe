package com.dorreza.wordsearch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.DraviZo.bluetooth.BluetoothLink;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The menu side of a two-player game, with the other device played through the Bluetooth
 * socket's shadow streams: lines written to the feeder arrive at the app, what the app sends is
 * read from the sink.
 */
class BtPeer {
    static final String PEER = "00:11:22:33:44:55";
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final ActivityController<MenuActivity> controller;
    final MenuActivity act;
    final MenuScreen menu;
    /** Text drawn by the last frame. */
    final List<String> drawn = new ArrayList<>();
    BluetoothSocket socket;

    BtPeer(boolean bluetoothOn) {
        shadowOf(adapter).setEnabled(bluetoothOn);
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        act = controller.get();
        menu = act.menuView.menu;
    }

    MultiplayerSession session() {
        return AppGlobal.getAppGlobal(act).multiplayer;
    }

    BluetoothLink link() {
        return ReflectionHelpers.getField(session().connection, "bluetoothLink");
    }

    /** Draws one frame, as the menu's draw loop does, keeping the text drawn. */
    void frame() {
        drawn.clear();
        Bitmap b = Bitmap.createBitmap((int) menu.screenWidth, (int) menu.screenHeight, Bitmap.Config.ARGB_8888);
        menu.draw(new Canvas(b) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
    }

    MenuLayout.MenuButton button(int id) {
        for (MenuLayout.MenuButton b : menu.getButtons())
            if (b.id == id) return b;
        throw new AssertionError("no button " + id + " on screen " + menu.screenState);
    }

    /** Draws a frame, then taps the button: down and up at its centre. */
    void press(int id) {
        frame();
        RectF r = button(id).bounds;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            act.menuView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
    }

    static void sleep() {
        try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            sleep();
        }
    }

    /** Draws frames until cond holds. */
    void until(BooleanSupplier cond) {
        await(() -> { frame(); return cond.getAsBoolean(); });
    }

    /** Bluetooth on; 72 makes this device discoverable, the peer connects, names are sent. */
    static BtPeer linked() throws Exception {
        BtPeer p = new BtPeer(true);
        p.press(3);
        p.press(13);
        p.press(72);
        shadowOf(p.act).receiveResult(shadowOf(p.act).getNextStartedActivityForResult().intent, 120, null);
        p.connectPeer();
        p.frame();
        p.expect("DATA|AVATAR:");
        return p;
    }

    /** A numbers game (mode 5 needs no word list) as the save string a NEWGAME carries. */
    static String numbersGame() {
        WordGridParameters g = new WordGridParameters();
        g.gameType = 5;
        g.language = 1;
        g.gridWidth = g.gridHeight = 7;
        g.wordCount = 3;
        g.seed = 12345;
        g.code = "manual";
        return g.toSaveString();
    }

    /** The peer connects to the listening link. */
    void connectPeer() {
        BluetoothDevice d = adapter.getRemoteDevice(PEER);
        shadowOf(d).setName("Peer");
        socket = shadowOf(link().serverSocket).deviceConnected(d);
        await(() -> session().isConnected());
    }

    void send(String line) throws Exception {
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        out.write((line + "\n").getBytes("UTF-8"));
        out.flush();
    }

    /** Reads the app's messages until one starts with prefix and returns it. */
    String expect(String prefix) throws Exception {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        long end = System.currentTimeMillis() + 5000;
        StringBuilder line = new StringBuilder();
        while (System.currentTimeMillis() < end) {
            if (in.available() == 0) { sleep(); continue; }
            int c = in.read();
            if (c != '\n') { line.append((char) c); continue; }
            if (line.toString().startsWith(prefix)) return line.toString();
            line.setLength(0);
        }
        throw new AssertionError("no " + prefix);
    }

    boolean shows(String text) {
        for (String s : drawn)
            if (s.contains(text)) return true;
        return false;
    }

    void close() {
        session().closeConnection();
        controller.pause().stop().destroy();
    }
}
