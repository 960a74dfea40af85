package com.tordafen.token.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.AbstractSmartCardReader;
import com.tordafen.token.SmartCardManager;
import com.tordafen.token.android.usb.UsbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detects smart card devices connected over USB (OTG) to an Android device.
 */
public class AndroidSmartCardManager extends SmartCardManager {
	private Context context = null;
	private UsbManager usbManager = null;
	private NotificationManager notificationManager = null;

	private PendingIntent permissionIntent = null;

	/** Get the permission when reading the usb's smart card **/
	public static final String ACTION_USB_PERMISSION = "com.tordafen.android.USB_PERMISSION";
	/**
	 * Used instead of 0 from Android S on, where getBroadcast requires an explicit mutability
	 * flag.
	 */
	public static final int PENDING_INTENT_FLAG_MUTABLE = PendingIntent.FLAG_MUTABLE;
	public static final int SNOW_CONE_ANDROID_API_LEVEL = Build.VERSION_CODES.S;

	/** Wakes up the thread waiting for the USB permission answer **/
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// Wakes the thread waiting in getSmartCardReaders whether permission was granted or
		// refused, so the caller checks hasPermission again afterwards.
		@Override
		public void onReceive(Context context, Intent intent) {
			// get the action to get Permission
			String action = intent.getAction();
			// if the action matches the one defined above
			if (ACTION_USB_PERMISSION.equals(action)) {
				// release the thread waiting on the lock object for the permission
				synchronized (notificationManager) {
					// notify must run while holding the same monitor used by wait, otherwise
					// IllegalMonitorStateException is thrown.
					notificationManager.notify();
				}
			}
		}
	};
	
	/**
	 * AndroidSmartCardManager class helps manage smart card manager.
	 * @param context the Android Context of the application.
	 */
	public AndroidSmartCardManager(Context context) {
		this.context = context;
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT >= SNOW_CONE_ANDROID_API_LEVEL){
			permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PENDING_INTENT_FLAG_MUTABLE);
		}else {
			permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		}
		// register the receiver for the permission action; on a matching action its onReceive
		// method releases the lock object so that the blocked thread resumes
		context.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
		System.out.println("LPNativeTokenAndroid: AndroidSmartCardManager: mUsbReceiver registred= "+mUsbReceiver);
	}

	/**
	 * Unregister the BroadcastReceiver mUsbReceiver from the creation Context of the object AndroidSmartCardManager
	 * @param context
	 */
	public void unRegisterMUsbReceiver(Context context){
		// The context must be the one the receiver was registered on; unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		context.unregisterReceiver(mUsbReceiver);
		System.out.println("LPNativeTokenAndroid: AndroidSmartCardManager: mUsbReceiver unregistred= "+mUsbReceiver);
	}
	
	public UsbManager getUsbManager() {
		return usbManager;
	}

	@Override
	public List<AbstractSmartCardReader> getSmartCardReaders() throws TokenException {
		List<AbstractSmartCardReader> readers = new ArrayList<AbstractSmartCardReader>();
		/** USB devices in Android */
		
		// Get USB devices available in Android device
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		// Each device without permission blocks this thread until the permission broadcast
		// arrives; that broadcast is delivered on the main thread, so this must not run there.
		for(UsbDevice usbDevice : deviceList.values()){
			Log.d("AndroidSmartCardManager", "USB device access...");

			// check whether the application is allowed to communicate with the usb device
			if (!usbManager.hasPermission(usbDevice)) {
				// wait for permission
				synchronized (notificationManager) {
					// device not ready, request permission; requested while holding the lock, so
					// the answer cannot be notified before this thread waits
					usbManager.requestPermission(usbDevice, permissionIntent);
					try {
						// An interrupt ends the wait early and is kept, so later devices do not
						// wait; the permission is then checked again below.
						notificationManager.wait();
					} catch (InterruptedException e) {
						Log.d("", e.getMessage(), e);
						Thread.currentThread().interrupt();
					}
				}
			}
			
			// security check
			if (!usbManager.hasPermission(usbDevice)) {
				// Devices still without permission, refused or interrupted, are left out of the
				// result.
				continue;
			}
			
			// A device whose reader cannot be built is only logged, so the returned list may be
			// empty.
			try {
				// create the current reader
				AndroidSmartCardReader reader = new AndroidSmartCardReader(this, usbDevice);
				readers.add(reader);
			} catch (UsbException e) {
				// log error
				Log.d("AndroidSmartCardManager", e.getMessage(), e);
			}
		}

		return readers;
	}

}
