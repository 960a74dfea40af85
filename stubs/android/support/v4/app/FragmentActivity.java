// Stand-in for android.support.v4.app.FragmentActivity (Android Support Library): only the type, which
// zxing-android-embedded 3.5.0's IntentIntegrator names, so that the JVM can verify that class.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
