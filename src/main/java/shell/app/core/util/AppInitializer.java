package shell.app.core.util;

import android.content.Context;

import shell.app.core.DataConfig;

/**
 * Sets up the helpers that need the app's context.
 */
public class AppInitializer {
    public AppInitializer(Context context) {
        // Must run before any SpUtil, DeviceUtil or DataConfig getter.
        SpUtil.init(context);
        DeviceUtil.context = context.getApplicationContext();
        DataConfig.context = context.getApplicationContext();
    }
}
