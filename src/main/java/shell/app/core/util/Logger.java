/*
 * Writes debug-level lines to Logcat, under the fixed tag ShellApp through log or a caller's tag
 * through logTag.
 */
package shell.app.core.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "ShellApp";
    public static Logger instance = new Logger();

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void logTag(String tag, String message) {
        Log.d(tag, message);
    }
}
