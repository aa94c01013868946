package fenteza.transport.app.ui.activity.base;

import android.app.Activity;

/**
 * Base of the app's screens: a framework {@link Activity}; the app theme gives it the native ActionBar.
 * Subclasses override onCreate, onResume, onPause, onDestroy and attachBaseContext as Activity declares them.
 */
public class BaseActivity extends Activity {
}
