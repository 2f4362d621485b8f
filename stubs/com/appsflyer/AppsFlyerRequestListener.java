/*
 * Stand-in (see AppsFlyerLib): what hears whether an event was taken.
 */
package com.appsflyer;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
