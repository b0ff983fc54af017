/*
 * Stand-in for the listener type of Xiaomi's GetApps referrer library, which AppsFlyer uses when
 * that optional library is present (it isn't served). AppsFlyer checks for the library's client
 * class before using it; this type alone lets AppsFlyer's classes load on a JVM, and AppsFlyer
 * then finds no GetApps client, as on a device without that store.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
