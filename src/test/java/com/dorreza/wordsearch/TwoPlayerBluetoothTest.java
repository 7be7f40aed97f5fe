/*
 * Plays both sides of a Bluetooth two-player session: the app in MenuActivity and GameActivity,
 * and the other device through the BtPeer helper. Each test acts on the app, then checks button
 * visibility codes, screenState, session and link fields, activities started for a result, and the
 * text lines the two sides exchange. Lines take the form KIND|body, as in DATA|NAME:, NEWGAME|,
 * JOIN| and MOVE0|. Effects of a line from the peer are checked through condition lambdas given to
 * until or await rather than read at once.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.DraviZo.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;

/**
 * Two players over Bluetooth (GAMES button 13): connect (70-73), join (76-78, options 80-85) and
 * moves in the game, with the other device played by BtPeer through the socket's shadow streams.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerBluetoothTest {
    /**
     * Each test assigns a fresh peer; tearDown closes it even after a failed assertion, and the
     * null check covers a test that threw before assigning it.
     */
    BtPeer p;

    @After
    public void tearDown() {
        if (p != null) p.close();
    }

    @Test
    public void hostAsksForBluetoothThenLinksAndSwapsNames() throws Exception {
        // false gives an adapter that starts disabled, so button 13 asks for ACTION_REQUEST_ENABLE
        // at once; tests built with true see no such request.
        p = new BtPeer(false);
        p.press(3);
        p.press(13);
        ShadowActivity.IntentForResult ask = shadowOf(p.act).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        p.frame();
        // With the adapter off, 70 reads 3 and 71 and 72 read 1; in the next test, with it on, 70
        // reads 1 and 72 reads 3.
        assertEquals(3, p.button(70).visibility);
        assertEquals(1, p.button(71).visibility);
        assertEquals(1, p.button(72).visibility);
        // A refused enable request must leave no server socket, and pressing 70 asks again.
        shadowOf(p.act).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(p.link().serverSocket);
        p.press(70);
        ask = shadowOf(p.act).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // The adapter is switched on before the OK result is delivered, so Bluetooth is already
        // enabled when the app handles the answer.
        shadowOf(p.adapter).setEnabled(true);
        shadowOf(p.act).receiveResult(ask.intent, Activity.RESULT_OK, null);
        p.connectPeer();
        p.frame();
        // The app sends its player name and avatar first, and the peer's two DATA lines must then
        // end up in the session.
        assertEquals("DATA|NAME:" + p.menu.settings.playerName, p.expect("DATA|NAME:"));
        assertEquals("DATA|AVATAR:F01", p.expect("DATA|AVATAR:"));
        p.send("DATA|NAME:Bob");
        p.send("DATA|AVATAR:F02");
        assertEquals(5, p.menu.screenState);
        // NAME is sent before AVATAR on the same stream, so once the avatar is in, the name can be
        // read without waiting.
        p.until(() -> "F02".equals(p.session().opponentAvatar));
        assertEquals("Bob", p.session().opponentName);
        assertTrue(p.shows("Connected to : Peer"));
    }

    @Test
    public void button72MakesDeviceDiscoverableAndListens() throws Exception {
        p = new BtPeer(true);
        p.press(3);
        p.press(13);
        assertNull(shadowOf(p.act).getNextStartedActivityForResult());
        p.frame();
        assertEquals(1, p.button(70).visibility);
        assertEquals(3, p.button(72).visibility);
        // Button 73 opens a dialog, which is closed here before going on.
        p.press(73);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        p.press(72);
        ShadowActivity.IntentForResult ask = shadowOf(p.act).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.intent.getAction());
        shadowOf(p.act).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(p.link().serverSocket);
        p.press(72);
        // The discoverable request answers with the granted duration in seconds as its result
        // code, so 120 is an accepted request, unlike the RESULT_CANCELED above.
        shadowOf(p.act).receiveResult(shadowOf(p.act).getNextStartedActivityForResult().intent, 120, null);
        p.connectPeer();
        p.frame();
        assertEquals(5, p.menu.screenState);
        p.expect("DATA|NAME:");
    }

    @Test
    public void button71ConnectsToDevicePickedInList() throws Exception {
        p = new BtPeer(true);
        // The bonded device fills row 0 and the ACTION_FOUND broadcast adds the peer as row 1;
        // idling the main looper delivers the broadcast before the list is read.
        BluetoothDevice paired = p.adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(paired).setName("Paired");
        shadowOf(p.adapter).setBondedDevices(Collections.singleton(paired));
        p.press(3);
        p.press(13);
        p.press(71);
        ShadowActivity.IntentForResult pick = shadowOf(p.act).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        BluetoothDevice found = p.adapter.getRemoteDevice(BtPeer.PEER);
        shadowOf(found).setName("Peer");
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals("Paired\n00:11:22:33:44:66", rows.getItemAtPosition(0));
        // Row 1 picks the found peer, and the list's result intent goes back to the menu as the
        // picker's answer.
        shadowOf(rows).performItemClick(1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(p.act).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        BtPeer.await(() -> p.session().isConnected());
        // Here the app dialled out, so the socket comes from the link's connection rather than
        // from connectPeer.
        p.socket = p.link().connection.socket;
        p.frame();
        assertEquals(5, p.menu.screenState);
        p.expect("DATA|AVATAR:");
        p.frame();
        assertTrue(p.shows("Connected to : Peer"));
        shadowOf(p.socket).getInputStreamFeeder().close(); // the peer is lost
        // Ending the input stream must bring isConnected back to false.
        BtPeer.await(() -> !p.session().isConnected());
    }

    @Test
    public void hostOffersGameAndStartsItWhenPeerJoins() throws Exception {
        p = BtPeer.linked();
        p.press(76);
        p.press(80);
        // Item 4 of the options dialog sets gameMode to 5.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        assertEquals(5, p.menu.settings.gameMode);
        p.press(85);
        String offer = p.expect("NEWGAME|");
        assertEquals("NEWGAME|OK.1." + p.menu.pendingParams.toSaveString(), offer);
        assertTrue(offer.startsWith("NEWGAME|OK.1.1;5;"));
        p.frame();
        // While waiting for the peer, buttons 80 to 85 all read 1.
        for (int id = 80; id <= 85; id++)
            assertEquals(1, p.button(id).visibility);
        assertTrue(p.shows("Waiting for Peer"));
        // JOIN|OK starts GameActivity with request code 85 and the host as player 1, and the two
        // frames after it must not start it again.
        p.send("JOIN|OK");
        p.until(() -> shadowOf(p.act).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult game = shadowOf(p.act).getNextStartedActivityForResult();
        assertEquals(85, game.requestCode);
        WordGridParameters params = game.intent.getParcelableExtra("NewGameParams");
        assertEquals(1, params.playerNumber);
        assertEquals(p.menu.pendingParams.toSaveString(), params.toSaveString());
        p.frame();
        p.frame();
        assertNull("one game, not one a frame", shadowOf(p.act).getNextStartedActivityForResult());
    }

    @Test
    public void receivedGameIsJoined() throws Exception {
        p = BtPeer.linked();
        p.frame();
        assertEquals(1, p.button(77).visibility);
        // Before an offer 77 reads 1; after the NEWGAME line it reads 3 and 76 reads 1.
        p.send("NEWGAME|OK.1." + BtPeer.numbersGame());
        p.until(() -> p.shows("Game received : OK"));
        assertEquals(1, p.button(76).visibility);
        assertEquals(3, p.button(77).visibility);
        // Joining sends JOIN|OK and starts the received game with request code 77 and this side as
        // player 2.
        p.press(77);
        assertEquals("JOIN|OK", p.expect("JOIN|"));
        ShadowActivity.IntentForResult game = shadowOf(p.act).getNextStartedActivityForResult();
        assertEquals(77, game.requestCode);
        WordGridParameters params = game.intent.getParcelableExtra("NewGameParams");
        assertEquals(2, params.playerNumber);
        assertEquals(BtPeer.numbersGame(), params.toSaveString());
    }

    @Test
    public void gameFromOtherVersionIsRefused() throws Exception {
        p = BtPeer.linked();
        // Only the number after "OK." differs from receivedGameIsJoined, 2 instead of 1, and that
        // alone makes 77 show the bt_error_join toast, start no game and leave joinSent false.
        p.send("NEWGAME|OK.2." + BtPeer.numbersGame());
        p.until(() -> p.session().hasNewGame());
        p.press(77);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(p.act.getString(R.string.bt_error_join), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p.act).getNextStartedActivityForResult());
        assertFalse(p.session().joinSent);
    }

    @Test
    public void backFromOptionsCancelsAndButton78Disconnects() throws Exception {
        p = BtPeer.linked();
        p.press(76);
        p.press(85);
        p.expect("NEWGAME|");
        // Back from the options, after an offer was sent, withdraws it with DATA|CANCEL: and
        // returns to screenState 5.
        p.act.onBackPressed();
        assertEquals("DATA|CANCEL:", p.expect("DATA|"));
        assertEquals(5, p.menu.screenState);
        assertFalse(p.session().newGameSent);
        p.send("NEWGAME|OK.1." + BtPeer.numbersGame());
        p.until(() -> p.button(77).visibility == 3);
        p.send("DATA|CANCEL:"); // the peer withdraws its offer
        p.until(() -> p.button(77).visibility == 1);
        // Button 78 ends the link and returns to the main menu, after which the peer's next write
        // fails with IOException.
        p.press(78);
        assertEquals(MenuScreen.STATE_MENU_MAIN, p.menu.screenState);
        assertFalse(p.session().isConnected());
        assertThrows(IOException.class, () -> p.send("DATA|NAME:Bob"));
    }

    @Test
    public void findsAreSentAsMovesAndOpponentsAreShown() throws Exception {
        p = BtPeer.linked();
        // The game as button 77 starts it on the joining side.
        WordGridParameters params = new WordGridParameters();
        params.loadFrom(BtPeer.numbersGame());
        // Player 2 makes this device the joining side; the GameSession is read from the view's
        // private field game by reflection.
        params.playerNumber = 2;
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intent(p.act, GameActivity.class).putExtra("NewGameParams", params)).setup().get();
        GameSession s = ReflectionHelpers.getField(game.gameView, "game");
        // Drawing onto a bitmap the size of the session's view lets onDraw advance the board until
        // its overlay is gone.
        Canvas c = new Canvas(Bitmap.createBitmap((int) s.viewWidth, (int) s.viewHeight, Bitmap.Config.ARGB_8888));
        BtPeer.await(() -> { s.onDraw(c); return !s.board.overlayActive; }); // the board slides in
        WordSearchGrid.WordEntry w = s.board.puzzle.wordEntries.get(0);
        int total = s.board.puzzle.wordEntries.size();
        // Touches land on cell centres: x = offsetX + (column + 0.5) * cellWidth, so column 2 with
        // 40 px cells and offsetX 10 gives 110. Down on the first letter, then move and up on the
        // last, select the word.
        float[][] at = {{w.startX, w.startY}, {w.endX, w.endY}, {w.endX, w.endY}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i],
                    s.board.offsetX + (at[i][0] + 0.5f) * s.board.cellWidth,
                    s.board.offsetY + (at[i][1] + 0.5f) * s.board.cellHeight, 0));
        assertTrue(w.found);
        // Finding one word sends "1 / total", encoded by DeviceUtils.encodeDottedString, on MOVE0.
        assertEquals("MOVE0|" + DeviceUtils.encodeDottedString("1 / " + total), p.expect("MOVE0|"));
        // The peer's count of 2 must reach the panel as "  VS 2 / " and the total.
        p.send("MOVE0|" + DeviceUtils.encodeDottedString("2 / " + total));
        BtPeer.await(() -> { s.onDraw(c); return s.panel.vsText.equals("  VS 2 / " + total); });
    }
}
