package com.DraviZo;

import android.text.TextUtils;

import java.util.ArrayList;

/*
 * Helper class for handling client-server messages.
 * The class has two parts.
 *
 *   - One part is the queue of received messages, taken out by prefix.
 *   - An additional part is a thread that sends and polls messages through InternetClient.
 *
 * Messages use "|" between prefix and data and "~" as terminating symbol.
 */
public class MessageQueue {

    //
    // Member fields.
    //
    private ArrayList<String> messages; // messages. Pending to process by our class user.
    /**
     * Guards messages only; the sender thread has its own lock for outgoing messages.
     */
    private final Object lock = new Object();
    private SenderThread worker;


    public MessageQueue() {
        // The thread is created but not started here.
        worker = new SenderThread(this);
        messages = new ArrayList<>();
    }


    /**
     * Splits a "~" separated string and adds each non-empty message to the queue.
     *
     * @param msgString messages separated by "~"
     */
    public void addMessages(String msgString) {
        if (msgString == null)
            return;
        synchronized (lock) {
            // split drops trailing empty strings, e.g. "A|1~B|2~" gives "A|1" and "B|2". Empty
            // pieces from "~~" are skipped below.
            String[] array = msgString.split("~");
            if (array == null)
                return;
            for (int i = 0; i < array.length; i++) {
                if (array[i] == null || array[i].length() <= 0)
                    continue;;
                messages.add(array[i]);
            }
        }
    }


    /**
     * Removes the first message starting with prefix + "|" and returns its data after the separator.
     */
    public String takeByPrefix(String prefix) {
        synchronized (lock) {
            if (messages.size() == 0)
                return null;
            // pos + 1 skips the prefix and the "|", e.g. prefix "MV" with "MV|3,4" yields "3,4".
            int pos = prefix.length();
            for (int i = 0; i < messages.size(); i ++) {
                // Only the oldest matching message is taken; later matches stay queued. prefix
                // must be non-null.
                if (messages.get(i).startsWith(prefix + "|")) {
                    String extract = new String(messages.get(i).substring(pos + 1));
                    messages.remove(i);
                    return extract;
                }
            }
            return null;
        }
    }


    /*
     * Adds a non-empty message, terminated by "~", to the outgoing queue of the sender thread.
     */
    public void enqueue(String msgData) {
        // msgData must be non-null. Empty data is dropped, so no bare "~" is ever sent.
        if (msgData.length() <= 0) {
            return;
        }
        // The terminator matches the "~" splitting in addMessages.
        String mString = msgData + "~";
        worker.postMessage(mString);
    }






    //
    // Thread that sends outgoing messages and polls the server for incoming moves.
    //

    class SenderThread extends Thread {

        //
        // Member fields.
        //
        private ArrayList<String> pendingOutMessages;
        /**
         * Guards pendingOutMessages only; the other fields are read and written without a lock.
         */
        final private Object queueLock = new Object();

        private boolean stopped = false;
        private int roomId = 0;
        private int playerId = 0;
        private int moveMode = 0;
        private long lastSendTime = 0;
        private int lastResult = 0;
        private int serverTime = 0;
        private int opponentMoves = 0;

        // Stuff to actually process if request
        private boolean pendingNewGame = false;
        private int setupParam1 = 0;
        private int setupParam2 = 0;

        private boolean pendingCancel = false;


        private MessageQueue owner;


        SenderThread(MessageQueue queue) {
            this.owner = queue;
            pendingOutMessages = new ArrayList<String>();
        }


        /**
         * Passes received moves to the owner's queue.
         */
        private void dispatchMoves(String msgString) {
            owner.addMessages(msgString);
        }


        /**
         * @return the oldest outgoing message, or null if there is none
         */
        private String pollMessage() {
            synchronized (queueLock) {
                if (pendingOutMessages.size() > 0) {
                    // Messages leave in the order they were posted.
                    String msg = new String(pendingOutMessages.get(0));
                    pendingOutMessages.remove(0);
                    return msg;
                }
                return null;
            }
        }


        public void postMessage(String s) {
            synchronized (queueLock) {
                pendingOutMessages.add(s);
            }
        }


        /*
         * Loops every 75 ms until interrupted or an exception occurs.
         */
        @Override 
        public void run() {
            while (!this.isInterrupted()) {
                try {
                    // An interrupt during the sleep throws InterruptedException, which ends the
                    // loop below.
                    Thread.sleep(75);
                    if (stopped)
                        continue;
                    // Nothing is sent until both ids are non-zero; queued messages wait meanwhile.
                    if (roomId == 0 || playerId == 0)
                        continue;

                    // New game:
                    if (pendingNewGame) {
                        // The flag is cleared before the request, so a failing request is not
                        // retried.
                        pendingNewGame = false;
                        lastResult = InternetClient.requestG20(roomId, playerId, setupParam1, setupParam2);
                        if (this.isInterrupted()) {
                            return;
                        }
                    }

                    // Cancel:
                    if (pendingCancel) {
                        pendingCancel = false;
                        lastResult = InternetClient.requestG05(roomId, playerId);
                        if (this.isInterrupted()) {
                            return;
                        }
                    }

                    // Normal comm.
                    if (moveMode > 0) {

                        // Send one pending message, or poll when at least 850 ms have passed.
                        String msg = pollMessage(); // Could be null. Depends if there are pending messages accumulated.
                        long now = System.currentTimeMillis();
                        // At most one message goes out per 75 ms tick. With nothing queued, a poll
                        // happens once 850 ms have passed since the last exchange, e.g. last at
                        // 1000 ms, next poll at the first tick at or after 1850 ms.
                        boolean sendNow = (msg != null || now - lastSendTime >= 850);

                        if (sendNow) {
                            StringBuffer sb = new StringBuffer("");
                            lastResult = InternetClient.requestG12(roomId, playerId, msg, sb);
                            // Values are read from the response text by their "NOP=", "TIME=" and
                            // "MOVES=" markers.
                            opponentMoves = DeviceUtils.extractIntAfter(sb.toString(), "NOP=");
                            serverTime = DeviceUtils.extractIntAfter(sb.toString(), "TIME=");
                            String moves = DeviceUtils.extractStringAfter(sb.toString(), "MOVES=");

                            if (!TextUtils.isEmpty(moves))
                                dispatchMoves(moves);
                            // Taken after the request, so the 850 ms interval counts from the end
                            // of the last exchange.
                            lastSendTime = System.currentTimeMillis();
                        }

                    } else { // Or send all pending messages, then poll.

                        // Just dispatch pending messages
                        do {
                            // Drains the whole queue with 75 ms between sends. It stops early on
                            // interrupt, stop or cleared ids, and leaves the rest queued.
                            String msg = pollMessage();
                            if (msg != null) {
                                serverTime = 0;
                                lastResult = InternetClient.requestG10(roomId, playerId, msg);
                                Thread.sleep(75);
                                if (this.isInterrupted()) {
                                    break;
                                }
                                if (stopped) {
                                    break;
                                }
                                if (roomId == 0 || playerId == 0) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } while (true);

                        // Let's ask server for updates
                        long now = System.currentTimeMillis();
                        // The sends above do not update lastSendTime, so a poll can follow right
                        // after draining.
                        if (now - lastSendTime >= 850) {

                            StringBuffer sb = new StringBuffer("");
                            lastResult = InternetClient.requestG11(roomId, playerId, sb);
                            serverTime = DeviceUtils.extractIntAfter(sb.toString(), "TIME=");
                            String moves = DeviceUtils.extractStringAfter(sb.toString(), "MOVES=");

                            if (!TextUtils.isEmpty(moves))
                                dispatchMoves(moves);
                            lastSendTime = System.currentTimeMillis();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, including an interrupt, ends the thread for good.
                    break;
                }
            }
        }

    } // <- SenderThread

}
