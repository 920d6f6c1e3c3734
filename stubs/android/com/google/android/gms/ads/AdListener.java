/*
 * Stand-in for Google Mobile Ads (see MobileAds): the events the app listens for.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
