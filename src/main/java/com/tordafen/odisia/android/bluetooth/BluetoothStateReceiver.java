/*
 * Listens for Bluetooth adapter state broadcasts and posts a BLUETOOTH_STATE message to the
 * Handler, which handles it on its own looper thread. Only the final on and off states are
 * forwarded; the turning-on and turning-off states and any other action are dropped.
 */
package com.tordafen.odisia.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Forwards Bluetooth adapter state changes to the Handler as BLUETOOTH_STATE messages: arg1 is
 * STATE_ON or STATE_OFF below.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 2;

    public static final int BLUETOOTH_STATE = 61423;

    private final Handler handler;

    public BluetoothStateReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra yields BluetoothAdapter.ERROR, which matches neither branch, so
            // nothing is sent.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                // arg2 is unused and set to -1; the message carries no object.
                handler.obtainMessage(BLUETOOTH_STATE, STATE_ON, -1).sendToTarget();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                handler.obtainMessage(BLUETOOTH_STATE, STATE_OFF, -1).sendToTarget();
            }
        }
    }
}
