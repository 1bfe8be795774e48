/*
 * Lets the user pick a Bluetooth device and returns its address as the activity result. onCreate
 * lists the bonded devices, and a broadcast receiver adds devices found while scanning. add
 * appends to two parallel lists, so a row's position also indexes its address. Tapping a row stops
 * discovery and finishes with RESULT_OK; leaving any other way keeps the RESULT_CANCELED set at
 * start. onDestroy stops discovery and unregisters the receiver.
 */
package com.cyrezo.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.qcloud.timchat.R;

import java.util.ArrayList;

/**
 * 选择蓝牙读卡设备：列出已配对和扫描到的设备，选中后以 device_address 返回其地址。
 */
public class DeviceListActivity extends Activity {

    /**
     * Key for the chosen address in the result intent; callers read the result with the same key.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> names;
    /**
     * Index i here and row i in names describe the same device, which keeps the click lookup
     * right. Also used to skip duplicates.
     */
    private final ArrayList<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle("选择蓝牙读卡设备");
        // Set first so a back press, or any exit without a tap, reports cancelled.
        setResult(Activity.RESULT_CANCELED);

        names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.bt_devices);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // btAdapter is null on hardware without Bluetooth, so every use is guarded.
                if (btAdapter != null) {
                    btAdapter.cancelDiscovery();
                }
                Intent intent = new Intent();
                // Valid because add appends to addresses and names in the same order.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.bt_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btAdapter != null) {
                    // Cancelling first restarts any scan already running.
                    btAdapter.cancelDiscovery();
                    btAdapter.startDiscovery();
                }
            }
        });

        // Only ACTION_FOUND broadcasts reach the receiver. Its calls to add rely on names, which
        // is created above.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            for (BluetoothDevice device : btAdapter.getBondedDevices()) {
                add(device);
            }
        }
    }

    private void add(BluetoothDevice device) {
        // A bonded device that a scan finds again, or a device reported more than once, is listed
        // only once. The check is a linear search.
        if (addresses.contains(device.getAddress())) {
            return;
        }
        addresses.add(device.getAddress());
        // Rows read "name\naddress"; a device with no name gets an empty first line.
        names.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                add(device);
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (btAdapter != null) {
            btAdapter.cancelDiscovery();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
