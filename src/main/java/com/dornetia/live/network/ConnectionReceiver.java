package com.dornetia.live.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.indices.NetworkUtils;

/**
 * Registered in the manifest for connectivity changes; tells the listener set by the app
 * whether the device is connected now.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    // Set through AnalyticsApplication.setConnectionListener; null means nobody is told.
    public static ConnectionListener connectionListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectionListener != null) {
            connectionListener.onConnectionChanged(NetworkUtils.isOnline(context));
        }
    }

    public interface ConnectionListener {
        void onConnectionChanged(boolean isConnected);
    }
}
