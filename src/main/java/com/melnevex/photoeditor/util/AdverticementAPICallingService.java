/*
 * Runs once per start on the IntentService worker thread. It asks the web service for the app's
 * three ad ids and stores them through SharePrefrClass. On any failure it stores nothing, so
 * isContains stays false.
 */
package com.melnevex.photoeditor.util;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches this app's ad ids from the web service and stores them, then stops. Started by the main
 * screen while none are stored.
 */
public class AdverticementAPICallingService extends IntentService {

    public AdverticementAPICallingService() {
        super("AdverticementAPICallingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Sends the method name getADVID with the form pair AppID=107.
        String response = ClsCommon.CallWebservice(new String[]{"getADVID", "AppID", "107"});
        // These are the two failure answers: the service's error body and CallWebservice's own
        // marker for an unreachable service.
        if (response.contains("[{'Error':'Error'}]") || response.equals("NetworkException")) {
            return;
        }
        try {
            // The answer must be an object whose "Data" object has all three keys. If any key is
            // missing, a JSONException is thrown before setAdvIds runs, so no id is written.
            JSONObject ids = new JSONObject(response).getJSONObject("Data");
            new SharePrefrClass(this).setAdvIds(ids.getString("AdvAppID"), ids.getString("AdvBannerID"),
                    ids.getString("AdvInterID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
