/*
 * Turns Bluetooth broadcasts into Handler messages for the card reader code. The Handler and
 * reader type are static, so every receiver instance shares them. They are set by the two-argument
 * constructor or by registerCardStatusMonitoring, and an instance built with the no-argument
 * constructor still uses whatever was set last. Each message has what BLUETOOTH_STATUS, arg1 one
 * of the event codes below and arg2 -1. Which events are forwarded depends on the reader type.
 */
package com.tordafen.odisia.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.tordafen.odisia.android.util.ReaderType;

public class BluetoothConnectionReceiver extends BroadcastReceiver {

    /**
     * Event codes sent as arg1 of a BLUETOOTH_STATUS message.
     */
    public static final int BLUETOOTH_CONNECT			    		    = 1;
    public static final int BLUETOOTH_DISCONNECT			    		    = 2;
    public static final int BLUETOOTH_BOND_STATE_CHANGED                                    = 3;
    
    public static final int BLUETOOTH_STATUS 					    = 57346;  

    private static Handler handler;
    private static ReaderType readerType;
    
    public BluetoothConnectionReceiver() { }
    
    public BluetoothConnectionReceiver(Handler handler, ReaderType readerType) { 
        BluetoothConnectionReceiver.handler = handler;
        BluetoothConnectionReceiver.readerType = readerType;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
	    
	   String action = intent.getAction();
	   BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	 
	   if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	       // discovered devices are ignored
	   } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
	       Log.d("Odisia", "Device connected: " + device.getName());
	       if (readerType == ReaderType.FEITIAN_B3) {
               if (handler != null) {
                   // obj carries the BluetoothDevice, so whoever handles the message can tell
                   // which device connected.
                   handler.obtainMessage(
                           BluetoothConnectionReceiver.BLUETOOTH_STATUS,
                           BluetoothConnectionReceiver.BLUETOOTH_CONNECT, -1, device).sendToTarget();
               }
	       }
	  } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
              Log.d("Odisia", "Device disconnected: " + device.getName());
              // Disconnects are forwarded for both FEITIAN_B3 and FEITIAN_BLE, and they carry no
              // device as obj. Connects and bond changes are forwarded only for FEITIAN_B3.
              if (readerType == ReaderType.FEITIAN_B3 || readerType == ReaderType.FEITIAN_BLE) {
                  if (handler != null) {
                      handler.obtainMessage(
                              BluetoothConnectionReceiver.BLUETOOTH_STATUS,
                              BluetoothConnectionReceiver.BLUETOOTH_DISCONNECT, -1).sendToTarget();
                  }
              }
	  } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
              Log.d("Odisia", "Device bond state changed: " + device.getName());
              if (readerType == ReaderType.FEITIAN_B3) {
                  if (handler != null) {
                      handler.obtainMessage(
                              BluetoothConnectionReceiver.BLUETOOTH_STATUS,
                              BluetoothConnectionReceiver.BLUETOOTH_BOND_STATE_CHANGED, -1, device).sendToTarget();
                  }
              }
          }
    
    }

    /**
     * Stores the Handler and reader type for all receivers, replacing any earlier pair. It always
     * returns 0.
     */
    public static int registerCardStatusMonitoring(Handler handler, ReaderType readerType) {
        BluetoothConnectionReceiver.handler = handler;
        BluetoothConnectionReceiver.readerType = readerType;
        return 0;
    }
    
}
