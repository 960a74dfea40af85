// Stand-in for androidx.multidex.MultiDex (AndroidX MultiDex): nothing to install, the platform
// (API 21+) and the JVM load every class themselves.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    public static void install(Context context) {
    }
}
