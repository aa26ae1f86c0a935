/*
 * Answers whether a network is connected and whether it is Wi-Fi, and forwards each connectivity
 * broadcast to MainActivity.onNetworkStatusChanged with both answers read fresh from the
 * connectivity service.
 */
package com.quavalin.cs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the network state, and tells the activity of every connectivity change.
 */
public class NetworkManager {
    private final ConnectivityManager connManager;

    public NetworkManager(final MainActivity activity) {
        connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.onNetworkStatusChanged(isAvailable(), isWifi());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isAvailable() {
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // isAvailable short-circuits the test, so getType is reached only after a network was
        // reported connected.
        return isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
