/*
 * Runs the app's server traffic against the test server in server, whose devices and clicks maps
 * record what it receives. It covers ad unit ids stored on first start, device registration with a
 * broadcast token, notification links and their click counts, and the more-apps sheet with its
 * empty, unreachable and offline cases. Background requests are awaited with waitFor, while timed
 * main-thread work is stepped through the main looper's idleFor.
 */
package com.melnevex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevex.photoeditor.util.AdverticementAPICallingService;
import com.melnevex.photoeditor.util.ClsCommon;
import com.melnevex.photoeditor.util.MyService;
import com.melnevex.photoeditor.util.SharePrefrClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import webservice.WebServiceStub;

public class WebServiceTest extends AppTest {

    @Test
    public void firstStartStoresTheServersAdIdsAndTheNextStartUsesThem() throws Exception {
        launch();
        runService(AdverticementAPICallingService.class);
        SharePrefrClass stored = new SharePrefrClass(context);
        waitFor(stored::isContains);
        assertEquals("ca-app-pub-1111111111111111/1071070001", stored.getAdvBannerId());

        MenuChooseOptionActivity second = launch();
        // With the ids already stored, a second start launches no service and builds its banner
        // from the stored id, which setAdUnitId writes into the banner text.
        assertNull(shadowOf(second).getNextStartedService());
        TextView banner = (TextView) ((ViewGroup) second.findViewById(R.id.adViewBanner)).getChildAt(0);
        assertEquals("Ad placeholder ca-app-pub-1111111111111111/1071070001", banner.getText().toString());
    }

    @Test
    public void deviceIsRegisteredWithTheBroadcastTokenTwoSecondsAfterStart() throws Exception {
        launch();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("tokenReceiver").putExtra("token", "token-1"));
        // 1.9 s of looper time plus a real 300 ms wait for any background request must not
        // register the token yet; the next 100 ms reaches 2 s, and registration follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        Thread.sleep(300);
        assertFalse(server.devices.containsKey("token-1"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> server.devices.containsKey("token-1"));
        assertEquals("107", server.devices.get("token-1").get("AppID"));
    }

    /**
     * Builds the intent that a notification tap delivers; its JSON carries the link to open and
     * the id that is counted as a click.
     */
    private Intent notification(String appUrl, String id) throws Exception {
        JSONObject json = new JSONObject().put("AppURL", appUrl).put("NotificationID", id);
        return new Intent(Intent.ACTION_MAIN).putExtra("From", "NotiticationPage")
                .putExtra("NotificationJSONObject", json.toString());
    }

    @Test
    public void notificationOpensItsLinkAndIsCounted() throws Exception {
        MenuChooseOptionActivity activity = launch(notification("https://play.google.com/store/apps/details?id=com.example.framemaker&hl=en", "55"));
        // A Play Store details link becomes a market link that keeps the id and drops hl; any
        // other link opens unchanged, as the second launch checks.
        assertEquals("market://details?id=com.example.framemaker", shadowOf(activity).getNextStartedActivity().getDataString());
        runService(MyService.class);
        // The server keys a click as ID/Type, here id 55 with type Notification.
        waitFor(() -> server.clicks.containsKey("55/Notification"));

        activity = launch(notification("https://example.com/news", "56"));
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsListsTheServersAppsAndCountsATap() throws Exception {
        MenuChooseOptionActivity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        // The list fills in the background, so the test waits for three children laid out three to
        // a row.
        waitFor(() -> activity.mListViewbottomSheet.getChildCount() == 3);
        assertEquals(3, ((GridLayoutManager) activity.mListViewbottomSheet.getLayoutManager()).getSpanCount());
        View second = activity.mListViewbottomSheet.getChildAt(1);
        assertEquals("Frame Maker", ((TextView) second.findViewById(R.id.grid_text)).getText().toString());

        second.performClick();
        assertEquals("market://details?id=com.example.framemaker", shadowOf(activity).getNextStartedActivity().getDataString());
        runService(MyService.class);
        // An app-list tap reports its AppID with an empty Type, so the key ends in a slash.
        waitFor(() -> server.clicks.containsKey("202/"));
    }

    @Test
    public void moreAppsClosesOrWarnsWhenNoListComes() throws Exception {
        MenuChooseOptionActivity activity = launch();
        File data = File.createTempFile("data", ".tsv");
        // This data holds only an app row for another AppID, 999, so the answer carries an empty
        // Data list with a message, and the sheet closes.
        Files.write(data.toPath(), "app\t999\t1\tOther\tcom.example.other\n".getBytes());
        WebServiceStub noApps = new WebServiceStub(0, data);
        ClsCommon.WEBSERVICE_URL = noApps.url();
        activity.findViewById(R.id.fab).performClick();
        waitFor(() -> !activity.bottomSheetDialog.isShowing());
        noApps.stop();

        // Nothing listens on port 1 of localhost, so the request fails and the toast reports no
        // connection.
        ClsCommon.WEBSERVICE_URL = "http://localhost:1/";
        activity.findViewById(R.id.fab).performClick();
        waitFor(() -> "Internet connection not available. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the sheet never shows, so this check needs no waiting.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.fab).performClick();
        assertFalse(activity.bottomSheetDialog.isShowing());
    }
}
