/*
 * Confirms that signature transactions were cancelled, in a screen styled by the current skin. On
 * quit or back, it closes the app's activities and restarts the QR code scanner as the root of a
 * fresh task. The order of steps matters: updateSP writes the flags first, so that
 * QRCodeScannerActivity, created by the next call, reads isQRCodeScannerNewTaskRoot as true and
 * moves its task to the background.
 */
package com.tordafen.odisia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.util.Skin;
import com.tordafen.odisia.android.util.Utils;

public class SignCancelActivity extends AppCompatActivity {

    private static final String TAG = "SignCancelActivity: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_cancel);
        Utils.setActionBarLogo(this, SignCancelActivity.class);

        // Apply the skin's success icon and quit button background
        Skin skin = Utils.getSkin(this);
        ImageView successIcon = findViewById(R.id.success_icon);
        Button quitAppButton = findViewById(R.id.quit_app);
        if (skin == Skin.purple) {
            successIcon.setImageResource(R.mipmap.success_purple);
            quitAppButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_purple);
        } else if (skin == Skin.black) {
            successIcon.setImageResource(R.mipmap.success_black);
            quitAppButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_black);
        } else if (skin == Skin.golden) {
            successIcon.setImageResource(R.mipmap.success_golden);
            quitAppButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_golden);
        }

        Log.d("Odisia", TAG + "all signature transactions are canceled successfully");


    }

    public void quitApplication(View view) {
        Log.d("Odisia", TAG + "quit Odisia app");
        updateSP();
        makeQRCodeScannerNewTaskRoot();
        // finishAffinity then closes this activity and the ones below it in the task that share
        // its affinity.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onBackPressed() {
        Log.d("Odisia", TAG + "quit Odisia app on back button pressed");
        updateSP();
        makeQRCodeScannerNewTaskRoot();
        ActivityCompat.finishAffinity(this);
    }

    public void updateSP(){
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                "Odisia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // isQRCodeScannerNewTaskRoot is read once, then reset, by QRCodeScannerActivity's
        // onCreate.
        editor.putBoolean("isSignatureCancel", true);
        editor.putBoolean("isQRCodeScannerNewTaskRoot", true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the scanner started next already sees true.
        editor.apply();
    }

    public void makeQRCodeScannerNewTaskRoot(){
        Intent intentBefore = new Intent(this, QRCodeScannerActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the activities already in the target task and
        // makes the scanner its only activity.
        intentBefore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentBefore);
    }
}
