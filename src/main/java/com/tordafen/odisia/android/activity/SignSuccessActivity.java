package com.tordafen.odisia.android.activity;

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

/**
 * The SignSuccessActivity activity (confirmation view) is displayed when all files are signed successfully and
 * it gives the user the option to quit the Odisia app.
 */
public class SignSuccessActivity extends AppCompatActivity {

    /**
     * Prefix prepended to every log message, which is written under the shared "Odisia" tag.
     */
    private static final String TAG = "SignSuccessActivity: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_success);
        Utils.setActionBarLogo(this, SignSuccessActivity.class);

        // Get the skin.
        Skin skin = Utils.getSkin(this);
        ImageView successIcon = findViewById(R.id.success_icon);
        // Change the success icon and background color of the button based on the skin.
        Button quitButton = findViewById(R.id.quit_app);
        // A null skin or any other value leaves the layout's default icon and button background.
        if (skin == Skin.purple) {
            successIcon.setImageResource(R.mipmap.success_purple);
            quitButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_purple);
        } else if (skin == Skin.black) {
            successIcon.setImageResource(R.mipmap.success_black);
            quitButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_black);
        } else if (skin == Skin.golden) {
            successIcon.setImageResource(R.mipmap.success_golden);
            quitButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_golden);
        }

        Log.d("Odisia", TAG + "all transactions are signed successfully");
    }

    /**
     * Quit the Odisia app.
     *
     * @param v - the {@link View} that was clicked
     */
    public void quitApplication(View v) {
        Log.d("Odisia", TAG + "quit Odisia app");
        // The preferences are written before the scanner starts, so it reads both flags as true.
        updateSP();
        makeQRCodeScannerNewTaskRoot();
        // Closes this activity and every activity below it in the current task, leaving only the
        // new scanner task.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen: it runs the same exit sequence as the quit
        // button.
        Log.d("Odisia", TAG + "quit Odisia app on back button pressed");
        updateSP();
        makeQRCodeScannerNewTaskRoot();
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Update the necessary data in the shared preferences.
     */
    public void updateSP() {
        SharedPreferences.Editor sp = getSharedPreferences("Odisia", MODE_PRIVATE).edit();
        sp.putBoolean("isSignatureSuccess", true);
        sp.putBoolean("isQRCodeScannerNewTaskRoot", true);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sp.apply();
    }

    /**
     * Make the QR code scanner activity new task root.
     */
    public void makeQRCodeScannerNewTaskRoot() {
        Intent intent = new Intent(this, QRCodeScannerActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so the scanner becomes its
        // only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
