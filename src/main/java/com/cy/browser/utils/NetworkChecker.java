/*
 * Reports whether the active network is Wi-Fi, looking up the ConnectivityManager from the stored
 * Context on every call.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifi() {
        ConnectivityManager networkManager = getConnectivityManager();
        NetworkInfo networkInfo = networkManager.getActiveNetworkInfo();
        // Returns false when there is no active network at all.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
