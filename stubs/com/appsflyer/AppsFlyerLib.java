/*
 * Stand-in for the AppsFlyer attribution SDK, an ad attribution service that is not rebuilt here:
 * logEvent writes the event to the log, sends nothing anywhere, and tells its listener it was taken.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Log.i("AppsFlyerLib", "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            // onError is never called here, unlike the real SDK.
            listener.onSuccess();
        }
    }
}
