/*
 * Initializes the Mobile Ads SDK when the process starts and keeps a static reference to the
 * Application, which activities use to set the static connection listener held by
 * ConnectionReceiver.
 */
package com.dornetia.live;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.dornetia.live.network.ConnectionReceiver;

public class AnalyticsApplication extends Application {

    private static AnalyticsApplication instance;

    public static synchronized AnalyticsApplication getInstance() {
        return instance;
    }

    public void setConnectionListener(ConnectionReceiver.ConnectionListener listener) {
        ConnectionReceiver.connectionListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        instance = this;
    }
}
