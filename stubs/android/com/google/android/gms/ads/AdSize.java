/*
 * Stand-in for Google Mobile Ads (see MobileAds): the banner size the app asks for.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Always 50 dp here; the library sizes smart banners by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
