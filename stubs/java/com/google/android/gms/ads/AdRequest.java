/*
 * Stand-in for Google Play Services ads (com.google.android.gms.ads), an ad service that no
 * package registry reachable here serves. It loads nothing and calls nothing outside.
 */
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
