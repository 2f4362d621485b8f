/*
 * Wraps the private "shell_app" SharedPreferences as a singleton. getInstance returns null until
 * AppInitializer calls init, and each init replaces the instance.
 */
package shell.app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences; AppInitializer sets the context.
 */
public class SpUtil {
    public static final String PREFS_NAME = "shell_app";
    private static SpUtil instance;
    private final SharedPreferences prefs;

    private SpUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static void init(Context context) {
        instance = new SpUtil(context);
    }

    public static SpUtil getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void putString(String key, String value) {
        // apply saves to disk in the background, but the in-memory prefs hold the value at once,
        // so an immediate read returns it.
        prefs.edit().putString(key, value).apply();
    }
}
