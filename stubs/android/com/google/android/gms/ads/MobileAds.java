/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it serves no ads, it only lets
 * the app's ad code run. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    static final String TAG = "Ads";

    /**
     * Only logs here; the library starts its SDK.
     */
    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }
}
