/*
 * Stand-in for Google Play Services ads (com.google.android.gms.ads), an ad service that no
 * package registry reachable here serves. It loads nothing and calls nothing outside.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ads start-up; there is nothing to start.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
