// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat): a plain Activity whose
// support action bar wraps the framework action bar of the activity's theme.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
