// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core): finishAffinity only.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
