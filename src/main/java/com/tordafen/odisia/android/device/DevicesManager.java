/*
 * Wraps one DevicesScanThread built from the given context and listener: launchDevicesScan starts
 * it and stopDevicesScan ends it. The receiver flag starts true and the first stop clears it, so
 * only that first stop asks the thread to unregister the USB receiver.
 */
package com.tordafen.odisia.android.device;

import android.content.Context;
import android.util.Log;

public class DevicesManager {

    private DevicesScanThread devicesScanThread;

    private boolean isReceiverRegistred;

    public DevicesManager(Context context, DeviceListener deviceListener) {
        this.devicesScanThread = new DevicesScanThread(context, deviceListener);
        isReceiverRegistred = true;
    }

    public void setRefresh(boolean refresh){
        devicesScanThread.setRefresh(refresh);
    }


    /**
     * Launch the DevicesScanThread
     */
    public void launchDevicesScan() {
        Log.i("Odisia", "Start devices scan");
        // Thread.start throws IllegalThreadStateException on a second call, so one manager can
        // launch its scan only once.
        devicesScanThread.start();
    }

    /**
     * Stop the DevicesScanThread
     */
    public void stopDevicesScan(Context context) {
        Log.i("Odisia", "Stop devices scan");
        if (isReceiverRegistred){
            devicesScanThread.stopScan(context, true);
            isReceiverRegistred = false;
        }else {
            devicesScanThread.stopScan(context, false);
        }

    }
}
