/*
 * Stand-in for Google Play Services ads (com.google.android.gms.ads), an ad service that no
 * package registry reachable here serves. It loads nothing and calls nothing outside.
 */
package com.google.android.gms.ads.interstitial;

/**
 * Only used as the type of fields that stay null.
 */
public abstract class InterstitialAd {
}
