package com.tordafen.odisia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.util.Utils;

public class QRCodeScannerActivity extends AppCompatActivity {

    private IntentIntegrator qrCodeScanner;
    private Context applicationContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationContext = getApplicationContext();

        // An instance started with FLAG_ACTIVITY_BROUGHT_TO_FRONT closes at once, before any
        // layout or scan is set up.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_qr_code_scanner);
        Utils.setActionBarLogo(this, QRCodeScannerActivity.class);
        qrCodeScanner = new IntentIntegrator(this);
        // Scanning uses AnyOrientationCaptureActivity and is limited to QR codes, with orientation
        // unlocked, no beep and no saved barcode image.
        qrCodeScanner.setCaptureActivity(AnyOrientationCaptureActivity.class);
        qrCodeScanner.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        qrCodeScanner.setOrientationLocked(false);
        qrCodeScanner.setPrompt(getString(R.string.scan_qr_code));
        qrCodeScanner.setBarcodeImageEnabled(false);
        qrCodeScanner.setBeepEnabled(false);
        // A recreated scanner (saved state given) still has its capture screen on top, whose
        // result comes to onActivityResult: no second scan.
        if (savedInstanceState == null) {
            qrCodeScanner.initiateScan();
        }

        SharedPreferences sharedPreferences = this.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
        boolean isQRCodeScannerNewTaskRoot = sharedPreferences.getBoolean("isQRCodeScannerNewTaskRoot", false);
        // The flag is cleared before the task moves back, so only the first creation after the
        // flag was set hides the task.
        if (isQRCodeScannerNewTaskRoot) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isQRCodeScannerNewTaskRoot", false);
            editor.apply();
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult gives null for results that do not come from the scanner, and those
        // go to the default handling.
        if (result != null) {
            String content = result.getContents();
            if (content == null) {
                qrCodeScanner.initiateScan();
            } else {
                if (!content.startsWith("odisia://")) {
                    qrCodeScanner.initiateScan();
                } else {
                    Intent intentBefore = new Intent(QRCodeScannerActivity.this, MainActivity.class);
                    // The activity is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK; this scanner then finishes.
                    intentBefore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentBefore.putExtra("launcherRequest", content);
                    applicationContext.startActivity(intentBefore);
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back keeps this activity alive and only hides the task.
        moveTaskToBack(true); // Put Odisia app in background
    }
}
