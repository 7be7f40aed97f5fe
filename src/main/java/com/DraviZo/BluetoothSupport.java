package com.DraviZo;

import android.app.Activity;
import android.content.Intent;

import com.DraviZo.bluetooth.BluetoothLink;

import java.util.UUID;

/*
 * Helper class for two-player connections over Bluetooth or through the Internet message queue.
 */
public class BluetoothSupport {

    // Bluetooth proeprties
    public final static UUID APP_UUID = new UUID(20120901L, 20230859L);


    /**
     * mode decides which medium sends and takes messages: 1 Bluetooth, 2 the Internet queue, 0
     * neither.
     */
    public static class BluetoothController {

        private int mode; // 0: unset, 1: bluetooth, 2: internet
        private BluetoothLink bluetoothLink;
        private MessageQueue queue;
        private boolean connected;
        private boolean pendingReconnect = false;


        public BluetoothController() {
            mode = 0;
            connected = false;
            bluetoothLink = new BluetoothLink(this);
            queue = new MessageQueue();
        }


        /**
         * Closes connections
         */
        public synchronized void disconnect() {
            // The link is closed only while marked connected; the flag is cleared in every case.
            if (connected) {
                if (bluetoothLink != null) {
                    if (bluetoothLink.connection != null) {
                        bluetoothLink.connection.close();
                    }
                }
            }
            setConnected(false);
        }


        /**
         * Returns the peer's name while connected, otherwise an empty string.
         */
        public synchronized String getPeerName() {

            // Always reads the Bluetooth link, whatever the mode.
            if (connected) {
                return bluetoothLink.getPeerName();
            } else {
                return "";
            }
        }


        /**
         * Simple get for connected flag.
         */
        public synchronized boolean isConnected() {
            return connected;
        }


        /**
         * Simple check.
         */
        public synchronized boolean isBluetoothEnabled() {
            boolean enabled = false;

            // Without an adapter Bluetooth counts as disabled.
            if (bluetoothLink.adapter != null) {
                enabled = bluetoothLink.adapter.isEnabled();
            }
            return enabled;
        }


        /**
         * Method to call from activity at onActivityResult. Fire it in the following manner:
         * <p>
         * bluetoothControl.onActivityResult(requestCode, resultCode, data);
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (bluetoothLink != null) {
                bluetoothLink.onActivityResult(requestCode, resultCode, data);
            }
        }


        /**
         * @param act activity starting the request
         * @return error code. 0 request started, 1 Bluetooth is not enabled.
         */
        public int requestDiscoverable(Activity act) {
            if (!isBluetoothEnabled()) {
                return 1;
            } else {

                // The outcome arrives through onActivityResult.
                bluetoothLink.startRequest(act, BluetoothLink.REQUEST_DISCOVERABLE, null);
                return 0; // manage onActivityResult status.
            }
        }


        /**
         * Takes a message from the current medium, Bluetooth or Internet. If a message with the prefix is found,
         * removes it from the list and returns its data after the separator.
         */
        public synchronized String takeMessage(String msgPrefix) {
            if (!connected)
                return null;
            // In mode 1 with no link connection this falls through and returns null.
            if (mode == 1) { //~ Bluetooth
                if (bluetoothLink.connection != null) {
                    return bluetoothLink.takeMessage(msgPrefix);
                }
            }
            if (mode == 2) { //~ Internet
                // Uses the same prefix matching as the Bluetooth path: "prefix|data".
                return queue.takeByPrefix(msgPrefix);
            }
            return null;
        }


        /**
         * @return error code. 0 request started, 1 Bluetooth is not enabled.
         */
        public int connectToDevice(Activity act, Class<?> cls) {

            if (!isBluetoothEnabled()) {
                return 1;
            }

            mode = 1; // Bluetooth mode, as startServer sets it for the listening side

            // Start bluetooth at selected device
            bluetoothLink.startRequest(act, BluetoothLink.REQUEST_CONNECT_DEVICE, cls);
            return 0; // <-- For UI use.
        }


        /**
         * Switches to Bluetooth mode and starts a Bluetooth server.
         *
         * @param act activity asking for a server
         * @return always 0
         */
        public int startServer(Activity act) {
            // Set before the server starts, so sending and taking switch to Bluetooth right away.
            mode = 1; // Bluetooth mode

            bluetoothLink.reset();
            bluetoothLink.startServer(act);
            return 0;
        }


        /**
         * Sends a prefixed message through the current medium.
         *
         * @param prefix message prefix
         * @param data message data
         */
        public void sendMessage(String prefix, String data) {
            // In mode 0 the message is silently dropped. Both media use the "prefix|data" format
            // that takeMessage expects.
            if (mode == 1) { //~ Bluetooth

                bluetoothLink.send(prefix + "|" + data);
            }
            if (mode == 2) { //~ Internet

                queue.enqueue(prefix + "|" + data);
            }
        }


        /**
         * Also switches to Bluetooth mode: with Bluetooth already on, connect never reaches
         * startServer, and in mode 0 every message would be dropped.
         */
        public void attachActivity(Activity activity) {
            mode = 1; // Bluetooth mode
            bluetoothLink.setActivity(activity);
        }


        /**
         * Setter for flag.
         */
        public synchronized void setConnected(boolean flag) {
            connected = flag;
        }
    }

}
