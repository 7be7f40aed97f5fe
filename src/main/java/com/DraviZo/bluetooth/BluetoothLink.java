package com.DraviZo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.DraviZo.BluetoothSupport;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * Bluetooth RFCOMM link between two devices for a two-player game. One device listens on
 * BluetoothSupport.APP_UUID, the other connects to it. Messages are "prefix|data" lines of UTF-8
 * text; received ones wait in a queue until taken by prefix. Accepting, connecting, reading and
 * writing run on threads of their own, which never touch the UI.
 *
 * Link state changes hold the controller's monitor, which also guards its connected flag, so the
 * flag and the link always change together. The controller calls in while holding it already.
 */
public class BluetoothLink {

    /**
     * Name of the extra in which the device picker started by startRequest(act, 1, cls) returns
     * the address of the picked device.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    // Request codes of the activities this link starts; their results come to onActivityResult.
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_DISCOVERABLE = 2;
    private static final int REQUEST_ENABLE_BT = 3;

    // Name of the service record for APP_UUID.
    private static final String SERVICE_NAME = "WordSearch";

    /**
     * The default Bluetooth adapter, null when the device has no Bluetooth.
     */
    public final BluetoothAdapter adapter;

    /**
     * The open link to the peer, null when there is none.
     */
    public volatile Connection connection = null;

    /**
     * The socket listening for a peer, null when not listening. A test plays the peer through it.
     */
    public volatile BluetoothServerSocket serverSocket = null;

    private final BluetoothSupport.BluetoothController controller;
    private final ArrayList<String> messages = new ArrayList<>();
    private final Object lock = new Object(); // guards messages only
    private Opener opener = null; // the pending accept or connect, guarded by the controller
    private Activity activity = null;


    public BluetoothLink(BluetoothSupport.BluetoothController controller) {
        this.controller = controller;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }


    /**
     * Attaches the activity that asks Android for things when a call gives none.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * @return the peer device's name (its address when it has none), or "" with no link
     */
    public String getPeerName() {
        Connection conn = connection;
        return (conn != null) ? conn.peerName : "";
    }


    /**
     * Removes the oldest received message starting with prefix + "|" and returns its data after
     * the separator, or null when there is none. The same rule as MessageQueue.takeByPrefix.
     */
    public String takeMessage(String prefix) {
        synchronized (lock) {
            String start = prefix + "|";
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).startsWith(start)) {
                    return messages.remove(i).substring(start.length());
                }
            }
            return null;
        }
    }


    /**
     * Sends one message to the peer; with no link it is dropped.
     */
    public void send(String message) {
        Connection conn = connection;
        if (conn != null) {
            conn.send(message);
        }
    }


    /**
     * Stops listening or connecting, closes the link and drops the received messages.
     */
    public void reset() {
        synchronized (controller) {
            cancelOpener();
            Connection conn = connection;
            if (conn != null) {
                conn.close();
            }
        }
        synchronized (lock) {
            messages.clear();
        }
    }


    /**
     * Listens for one peer. When Bluetooth is off, asks to turn it on first; listening starts
     * when that request comes back accepted.
     */
    public void startServer(Activity act) {
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            listen();
        } else {
            ask(act, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }


    /**
     * Code 1 starts the device picker cls, whose chosen device is connected to. Code 2 asks to
     * make this device discoverable, then listens for the peer.
     */
    public void startRequest(Activity act, int code, Class<?> cls) {
        if (code == REQUEST_CONNECT_DEVICE && cls != null) {
            Activity host = (act != null) ? act : activity;
            if (host != null) {
                ask(host, new Intent(host, cls), REQUEST_CONNECT_DEVICE);
            }
        } else if (code == REQUEST_DISCOVERABLE) {
            ask(act, new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), REQUEST_DISCOVERABLE);
        }
    }


    /**
     * Takes the results of the requests this link started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONNECT_DEVICE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                connectTo(data.getStringExtra(EXTRA_DEVICE_ADDRESS));
            }
        } else if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                listen();
            }
        } else if (requestCode == REQUEST_DISCOVERABLE) {
            // Accepted, the result code is the discoverable time in seconds.
            if (resultCode != Activity.RESULT_CANCELED) {
                listen();
            }
        }
    }


    /**
     * Starts an activity for result from act, or from the attached activity when act is null.
     */
    private void ask(Activity act, Intent intent, int requestCode) {
        Activity host = (act != null) ? act : activity;
        if (host == null) {
            return;
        }
        try {
            host.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            // Nothing can answer the request, or Bluetooth permission is missing: nothing starts.
        }
    }


    /**
     * Opens a server socket and accepts one peer on a thread, unless already listening,
     * connecting or linked.
     */
    private void listen() {
        if (adapter == null) {
            return;
        }
        synchronized (controller) {
            if (connection != null || opener != null) {
                return;
            }
            BluetoothServerSocket server;
            try {
                server = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, BluetoothSupport.APP_UUID);
            } catch (IOException | SecurityException e) {
                return;
            }
            serverSocket = server;
            opener = new Opener(server, null, null);
            opener.start();
        }
    }


    /**
     * Connects to the device at address on a thread, in place of any listening or link.
     */
    private void connectTo(String address) {
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        synchronized (controller) {
            cancelOpener();
            Connection conn = connection;
            if (conn != null) {
                conn.close();
            }
            BluetoothDevice device = adapter.getRemoteDevice(address);
            BluetoothSocket socket;
            try {
                socket = device.createRfcommSocketToServiceRecord(BluetoothSupport.APP_UUID);
            } catch (IOException | SecurityException e) {
                return;
            }
            opener = new Opener(null, socket, device);
            opener.start();
        }
    }


    /**
     * Stops the pending accept or connect. Call holding the controller's monitor.
     */
    private void cancelOpener() {
        if (opener != null) {
            opener.cancel();
            opener = null;
        }
        serverSocket = null;
    }


    /**
     * Ends an accept or connect: with a socket, makes it the link and reports it connected.
     */
    private void attach(Opener source, BluetoothSocket socket, BluetoothDevice peer) {
        Connection conn = null;
        if (socket != null) {
            try {
                conn = new Connection(socket, peer);
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }
        synchronized (controller) {
            if (opener == source) {
                opener = null;
                serverSocket = null;
            }
            if (conn == null) {
                return;
            }
            if (source.cancelled || connection != null) {
                conn.close();
                return;
            }
            synchronized (lock) {
                messages.clear();
            }
            connection = conn;
            conn.start();
            controller.setConnected(true);
        }
    }


    private void queue(String message) {
        synchronized (lock) {
            messages.add(message);
        }
    }


    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // Already closed or broken: nothing more to release.
        }
    }


    private static String nameOf(BluetoothDevice device) {
        if (device == null) {
            return "";
        }
        try {
            String name = device.getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } catch (SecurityException e) {
            // Without permission to read names the address stands in.
        }
        String address = device.getAddress();
        return (address != null) ? address : "";
    }


    /**
     * Thread that accepts one peer on a server socket, or connects a client socket, then hands
     * the socket to attach.
     */
    private final class Opener extends Thread {
        private final BluetoothServerSocket server; // listening side, or null
        private final BluetoothSocket client; // connecting side, or null
        private final BluetoothDevice device; // the device the client connects to
        private volatile boolean cancelled = false;

        Opener(BluetoothServerSocket server, BluetoothSocket client, BluetoothDevice device) {
            super("BluetoothLink-open");
            setDaemon(true);
            this.server = server;
            this.client = client;
            this.device = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket = null;
            BluetoothDevice peer = device;
            try {
                if (server != null) {
                    socket = server.accept();
                    peer = socket.getRemoteDevice();
                } else {
                    try {
                        // Discovery slows a connection down.
                        adapter.cancelDiscovery();
                    } catch (SecurityException e) {
                        // Not allowed to scan, so not discovering either.
                    }
                    client.connect();
                    socket = client;
                }
            } catch (IOException e) {
                closeQuietly(client);
            } finally {
                // One peer only.
                closeQuietly(server);
            }
            attach(this, socket, peer);
        }

        void cancel() {
            cancelled = true;
            closeQuietly(server);
            closeQuietly(client);
            // A closed server socket may not wake a waiting accept everywhere; an interrupt does.
            interrupt();
        }
    }


    /**
     * An open link to the peer: the socket, its streams, a reader thread that queues each line
     * received and a writer thread that sends the lines given to send.
     */
    public class Connection {
        /**
         * The connected socket; a test feeds and reads the peer's side through its shadow.
         */
        public final BluetoothSocket socket;
        final String peerName;
        private final InputStream input;
        private final OutputStream output;
        private final LinkedBlockingQueue<String> outgoing = new LinkedBlockingQueue<>();
        private final Thread reader;
        private final Thread writer;
        private volatile boolean closed = false;

        Connection(BluetoothSocket socket, BluetoothDevice peer) throws IOException {
            this.socket = socket;
            this.peerName = nameOf(peer);
            this.input = socket.getInputStream();
            this.output = socket.getOutputStream();
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            }, "BluetoothLink-read");
            reader.setDaemon(true);
            writer = new Thread(new Runnable() {
                @Override
                public void run() {
                    write();
                }
            }, "BluetoothLink-write");
            writer.setDaemon(true);
        }

        void start() {
            reader.start();
            writer.start();
        }

        void send(String message) {
            if (!closed) {
                outgoing.offer(message);
            }
        }

        /**
         * Closes the socket and ends both threads. When this is the current link, it is
         * dropped and reported disconnected.
         */
        public void close() {
            synchronized (controller) {
                if (closed) {
                    return;
                }
                closed = true;
                if (connection == this) {
                    connection = null;
                    controller.setConnected(false);
                }
            }
            closeQuietly(socket);
            closeQuietly(input);
            closeQuietly(output);
            // Wakes threads that a closed stream does not wake everywhere.
            reader.interrupt();
            writer.interrupt();
        }

        private void read() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.length() > 0) {
                        queue(line);
                    }
                }
            } catch (IOException e) {
                // Link lost or closed: handled below.
            }
            close();
        }

        private void write() {
            try {
                while (!closed) {
                    String line = outgoing.take() + "\n";
                    output.write(line.getBytes(StandardCharsets.UTF_8));
                    output.flush();
                }
            } catch (InterruptedException e) {
                // Only close interrupts this thread, so the link is already closed.
            } catch (IOException e) {
                close();
            }
        }
    }
}
