/*
 * Wraps a BluetoothController for a two-player game, sending and taking tagged messages (NEWGAME,
 * JOIN, DATA and one tag per move number) and recording the handshake in public flags. connect
 * creates the controller on first use; until then the methods that use it return early with false,
 * "" or no effect. The read methods poll the controller and update the session fields, so callers
 * check newGameData, joinReceived, cancelled and the opponent fields after polling.
 */
package com.dorreza.wordsearch;

import android.app.Activity;

import com.DraviZo.DeviceUtils;
import com.DraviZo.BluetoothSupport.BluetoothController;

public class MultiplayerSession {
    public BluetoothController connection = null;

    public String newGameData = "";
    public boolean joinReceived = false;
    public boolean cancelled = false;
    public boolean newGameSent = false;
    public boolean joinSent = false;

    public String opponentName = "";
    public String opponentAvatar = ""; // store name not bitmap

    public void closeConnection()
    {
        if (connection==null) return;
        connection.disconnect();
    }

    /**
     * Reuses an existing controller and attaches the given activity on every call, so it can be
     * called again after the activity changes.
     */
    public void connect(Activity activity)
    {
        if (connection==null)
            connection = new BluetoothController();

        connection.attachActivity(activity);

        if (!isBluetoothEnabled())
            connection.startServer(activity);
    }

    public void initTwoPlayers(Activity activity)
    {
        if (connection==null) return;
        connection.attachActivity(activity);
    }

    public String getPeerName()
    {
        if (connection==null) return "";
        return connection.getPeerName();
    }

    public void startHosting(Activity activity)
    {
        if (connection==null) return;

        if (!isBluetoothEnabled())
            connection.startServer(activity);
    }

    public void chooseDevice(Activity activity)
    {
        if (connection==null) return;

        if (isBluetoothEnabled())
            connection.connectToDevice(activity, DeviceListActivity.class);
    }

    public void requestDiscoverable(Activity activity)
    {
        if (connection==null) return;

        if (isBluetoothEnabled())
            connection.requestDiscoverable(activity);
    }

    public boolean isConnected()
    {
        if (connection==null)
            return false;

        return connection.isConnected();
    }

    public boolean isBluetoothEnabled()
    {
        if (connection==null)
            return false;

        return connection.isBluetoothEnabled();
    }

    public boolean hasNewGame()
    {
        // Non-empty newGameData means an offer is waiting; readNewGame fills it and a CANCEL:
        // message clears it.
        return newGameData.length() > 0;
    }
    public void readNewGame()
    {
        if (connection==null) return;
        String ng = connection.takeMessage("NEWGAME");

        // A null result is treated as no message waiting and leaves any earlier offer in place.
        if (ng != null) {
            newGameData = ng;
        }
    }

    public void readJoin()
    {
        if (connection==null) return;
        String join = connection.takeMessage("JOIN");

        if (join != null) {
            joinReceived = true;
        }
    }

    public String readData()
    {
        if (connection==null) return "";
        String msg = connection.takeMessage("DATA");

        // Control messages are consumed here and give null: CANCEL: sets cancelled and drops the
        // pending offer, while NAME: and AVATAR: store the text after the prefix. Any other
        // message is returned unchanged.
        if (msg != null) {
            if (msg.startsWith("CANCEL:"))
            {
                cancelled = true;
                newGameData = "";
                msg = null;
            }
            else if (msg.startsWith("NAME:"))
            {
                opponentName = msg.substring("NAME:".length()); // may be empty
                msg = null;
            }
            else if (msg.startsWith("AVATAR:"))
            {
                opponentAvatar = msg.substring("AVATAR:".length());
                msg = null;
            }
        }
        return msg;
    }


    public String readMove(int movenum)
    {
        if (connection==null) return "";
        // Each move number has its own tag, so moves are taken by number; the text is decoded with
        // the same dotted encoding that sendMove applies.
        String msg = connection.takeMessage("MOVE" + movenum);

        return DeviceUtils.decodeDottedString(msg);
    }

    // remove all queues
    public synchronized void reset()
    {
        // Clears only the handshake state; the connection, opponent name and avatar are kept.
        newGameData = "";

        joinReceived = false;
        cancelled = false;
        newGameSent = false;
        joinSent = false;
    }

    public void cancelGame()
    {
        sendData("CANCEL:");
        // Runs even when there is no connection and nothing was sent.
        newGameSent = false;
    }

    public void sendData(String data)
    {
        if (connection==null) return;
        connection.sendMessage("DATA", data);
    }

    public void sendNewGame(String data)
    {
        if (connection==null) return;
        connection.sendMessage("NEWGAME", data);
        newGameSent = true;
    }

    public void sendJoin()
    {
        if (connection==null) return;
        connection.sendMessage("JOIN", "OK");
        // Accepting an offer moves this side from offering to joined, so newGameSent is cleared.
        joinSent = true;
        newGameSent = false;
    }

    public void sendMove(String text, int num)
    {
        if (connection==null) return;
        connection.sendMessage("MOVE"+num, DeviceUtils.encodeDottedString(text));
    }

}
