/*
 * Stores the three ad ids in the private "AdvIds" preferences. Each getter falls back to
 * ClsCommon's default while nothing is stored, so callers always get a non-null id.
 */
package com.melnevex.photoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad ids that AdverticementAPICallingService fetched from the web service.
 */
public class SharePrefrClass {
    private static final String ADV_APP_ID = "AdvAppID";
    private static final String ADV_BANNER_ID = "AdvBannerID";
    private static final String ADV_INTER_ID = "AdvInterID";

    private final SharedPreferences preferences;

    public SharePrefrClass(Context context) {
        preferences = context.getSharedPreferences("AdvIds", Context.MODE_PRIVATE);
    }

    /**
     * Only the app id key is checked; setAdvIds always writes all three keys together.
     */
    public boolean isContains() {
        return preferences.contains(ADV_APP_ID);
    }

    public void setAdvIds(String appId, String bannerId, String interId) {
        // The three keys are committed in one edit; apply writes them to disk in the background.
        preferences.edit().putString(ADV_APP_ID, appId).putString(ADV_BANNER_ID, bannerId)
                .putString(ADV_INTER_ID, interId).apply();
    }

    public String getAdvAppId() {
        // The default is used until setAdvIds has stored a value.
        return preferences.getString(ADV_APP_ID, ClsCommon.ADV_APP_ID);
    }

    public String getAdvBannerId() {
        return preferences.getString(ADV_BANNER_ID, ClsCommon.ADV_BANNER_ID);
    }

    public String getAdvInterId() {
        return preferences.getString(ADV_INTER_ID, ClsCommon.ADV_INTERSTITIAL_ID);
    }
}
