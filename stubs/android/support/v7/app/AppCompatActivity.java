package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which is not served: the framework
 * Activity with its action bar from the theme.
 */
public class AppCompatActivity extends Activity {
}
