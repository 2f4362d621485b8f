/*
 * Logs whether the AppsFlyer "App Install" request succeeded or failed, under MainActivity's
 * className tag and with the SDK's code and message on failure. It changes no state.
 */
package shell.app.core;

import com.appsflyer.AppsFlyerRequestListener;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;
import shell.app.core.util.Logger;

/**
 * Hears whether the "App Install" event reached the attribution service.
 */
public class InstallEventListener implements AppsFlyerRequestListener {
    private final MainActivity activity;

    public InstallEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Logger.instance.logTag(activity.className, "App Install reported");
    }

    @Override
    public void onError(int code, String message) {
        Logger.instance.logTag(activity.className, "App Install not reported: " + code + " " + message);
    }
}
