/*
 * Checks the saved-pictures screen, which opens from the main screen's my-creation button. It is
 * opened first with an empty grid, then with five PNGs written under the external storage's Photo
 * Editor folder, and a tapped tile opens the full-screen pager at the same position.
 * interstitialsShown counts the "interstitial shown" lines that InterstitialAd.show logs under the
 * Ads tag, so page changes can be compared against a baseline.
 */
package com.melnevex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class MyCreationTest extends AppTest {

    private MyCreationActivity openMyCreations() throws Exception {
        MenuChooseOptionActivity main = launch();
        main.findViewById(R.id.mycreation).performClick();
        return next(main, MyCreationActivity.class);
    }

    private static int interstitialsShown() {
        // Idling runs posted main-thread work, such as the ads' delayed onAdLoaded, before the log
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (int) ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("interstitial shown")).count();
    }

    @Test
    public void savedPicturesOpenFullScreenWithAnInterstitialEveryThirdPage() throws Exception {
        assertEquals(0, ((GridView) openMyCreations().findViewById(R.id.grid)).getAdapter().getCount());

        for (int i = 0; i < 5; i++) {
            // Widths 10 to 14 tell the pictures apart: the tile at position 1 is 11 pixels wide,
            // which the pager loop below looks for.
            writePicture(new File(Environment.getExternalStorageDirectory(), "Photo Editor/Photo Editor_" + i + ".png"), 10 + i, 10);
        }
        GridView grid = (GridView) openMyCreations().findViewById(R.id.grid);
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        FullScreenViewActivity full = next((MyCreationActivity) grid.getContext(), FullScreenViewActivity.class);
        ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            shown |= ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 11;
        }
        assertTrue(shown);
        assertTrue(((ViewGroup) full.findViewById(R.id.adViewBanner)).getChildAt(0) instanceof AdView);

        // Opening may already show one, so counts are compared to this baseline: moving to page 3
        // adds one, and going back to page 1 adds none.
        int opening = interstitialsShown();
        pager.setCurrentItem(3);
        assertEquals(opening + 1, interstitialsShown());
        pager.setCurrentItem(1);
        assertEquals(opening + 1, interstitialsShown());
    }
}
