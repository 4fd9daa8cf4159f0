/*
 * Reports whether the device has an active network that is both available and connected, checking
 * for null before use.
 */
package com.ixbevo.polymathapp;

import android.content.Context;
import android.net.ConnectivityManager;

public class InternetConnection {
    public static boolean ensureInternetConnection(Context c){
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().
                isConnected();
    }
}
