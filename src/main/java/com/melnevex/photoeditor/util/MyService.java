/*
 * Sends one InsertClickCount call to the web service per start and ignores the answer.
 */
package com.melnevex.photoeditor.util;

import android.app.IntentService;
import android.content.Intent;

/**
 * Reports a click to the web service, then stops: KEY1 is the NotificationID or the AppID, type is
 * "Notification" for a notification and "" for the app list.
 */
public class MyService extends IntentService {

    public MyService() {
        super("MyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra is sent as an empty value, because CallWebservice replaces a null value
        // with "".
        ClsCommon.CallWebservice(new String[]{"InsertClickCount", "ID", intent.getStringExtra("KEY1"),
                "Type", intent.getStringExtra("type")});
    }
}
