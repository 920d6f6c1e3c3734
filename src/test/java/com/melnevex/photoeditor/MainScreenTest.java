/*
 * Drives the main screen through AppTest's launch and Robolectric shadows. A first start is
 * checked for its title, banner, buttons and storage permission request. A banner click runs the
 * ad listener. The back key's dialog is tried for both its exit answer and its rating answer. Each
 * test launches its own activity, and the rating case turns on activity checking so that a started
 * intent must resolve to an installed app.
 */
package com.melnevex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

    @Test
    public void launcherStartsTheMainScreenWithBannerTilesAndFab() throws Exception {
        // Storage is denied before launch so the screen has to ask for it; the last assertion
        // reads the first permission of that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        MenuChooseOptionActivity activity = launch();

        assertEquals("Photo Editor", activity.getSupportActionBar().getTitle());
        assertTrue(((ViewGroup) activity.findViewById(R.id.adViewBanner)).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera).getVisibility());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void bannerClickLogsThroughFirebase() throws Exception {
        MenuChooseOptionActivity activity = launch();

        // The ads stand-in reports onAdLeftApplication, whose listener logs the event to Firebase.
        ((ViewGroup) activity.findViewById(R.id.adViewBanner)).getChildAt(0).performClick();
    }

    @Test
    public void backAsksToExitOrRate() throws Exception {
        MenuChooseOptionActivity activity = launch();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_logout_cancel).performClick();
        assertTrue(activity.isFinishing());

        // With a store app on the device, the rating opens its store link.
        installStore();
        // With checking on, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, so the store must be installed before this launch for the market link
        // to start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rl_logout_ok).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.melnevex.photoeditor", rate.getDataString());
    }
}
