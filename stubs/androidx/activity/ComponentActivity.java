// Stand-in for AndroidX's ComponentActivity (not served): invalidateMenu re-creates the options menu.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
    public void invalidateMenu() {
        invalidateOptionsMenu();
    }
}
