package com.dorreza.wordsearch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.DraviZo.bluetooth.BluetoothLink;

import java.util.ArrayList;
import java.util.Set;

/*
 * Picks the Bluetooth device to play against: lists the paired devices and those that discovery
 * finds. A tap returns RESULT_OK with the device's address in EXTRA_DEVICE_ADDRESS; leaving
 * without a tap returns RESULT_CANCELED.
 */
public class DeviceListActivity extends AppCompatActivity {

    /**
     * Extra of the result intent holding the picked device's address, as BluetoothLink reads it.
     */
    public static final String EXTRA_DEVICE_ADDRESS = BluetoothLink.EXTRA_DEVICE_ADDRESS;

    private BluetoothAdapter adapter;
    private ArrayAdapter<String> listAdapter;
    /**
     * Addresses in the order of the list rows.
     */
    private final ArrayList<String> addresses = new ArrayList<>();
    private boolean receiverRegistered = false;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setResult(RESULT_CANCELED);

        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < addresses.size()) {
                    returnDevice(addresses.get(position));
                }
            }
        });
        setContentView(listView);

        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    addDevice(device);
                }
            }
        } catch (SecurityException e) {
            // Without Bluetooth permission no paired device is listed.
        }
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        receiverRegistered = true;
        try {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            adapter.startDiscovery();
        } catch (SecurityException e) {
            // Without scan permission only the paired devices are listed.
        }
    }

    /**
     * Adds a row "name" + new line + "address" for a device not listed yet.
     */
    private void addDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        String address = device.getAddress();
        if (address == null || addresses.contains(address)) {
            return;
        }
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // The address alone identifies the device.
        }
        addresses.add(address);
        listAdapter.add(TextUtils.isEmpty(name) ? address : name + "\n" + address);
    }

    private void returnDevice(String address) {
        stopDiscovery();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void stopDiscovery() {
        if (adapter == null) {
            return;
        }
        try {
            adapter.cancelDiscovery();
        } catch (SecurityException e) {
            // Not allowed to scan, so not discovering either.
        }
    }

    @Override
    protected void onDestroy() {
        stopDiscovery();
        if (receiverRegistered) {
            unregisterReceiver(foundReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }
}
