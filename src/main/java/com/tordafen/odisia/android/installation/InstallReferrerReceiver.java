package com.tordafen.odisia.android.installation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.QRCodeScannerActivity;

public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReferrerReceiver: ";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("Odisia", TAG + "referrer received from Google Play: " + referrer);
        // No referrer, or one starting with "utm", opens the QR scanner. Any other value goes to
        // MainActivity, with the referrer passed along as an extra.
        if (referrer == null || referrer.startsWith("utm")) {
            Intent activityIntent = new Intent(context, QRCodeScannerActivity.class);
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        } else {
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.putExtra("referrer", referrer);
            context.startActivity(activityIntent);
        }

    }
}
