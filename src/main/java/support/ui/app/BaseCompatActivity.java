package support.ui.app;

import android.app.Activity;

/**
 * Base of the app's activities.
 */
public class BaseCompatActivity extends Activity {
}
