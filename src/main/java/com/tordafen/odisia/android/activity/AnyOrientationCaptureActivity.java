package com.tordafen.odisia.android.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen follows the device orientation (see its manifest entry).
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
