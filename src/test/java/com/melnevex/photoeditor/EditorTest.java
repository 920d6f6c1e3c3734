/*
 * Exercises the editor from end to end on a 100 x 100 opaque red picture. Touch drags at computed
 * view points erase rows, and the menu saves the picture and opens ShareImageActivity. The tests
 * then read the saved PNG back and check which rows at column 50 are transparent. Row positions
 * come from the fit scale, so the checks hold for any view size while nothing is zoomed or panned.
 */
package com.melnevex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melnevex.photoeditor.util.ScaleImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Each test may call open more than once, and each call replaces editor and image.
 */
public class EditorTest extends AppTest {
    private EditorActivity editor;
    private ScaleImageView image;

    /** The editor on an opaque red 100 x 100 picture, in draw mode. */
    private void open() throws Exception {
        // The picture is written to the cache folder and passed as a file Uri string, the form the
        // editor reads.
        File picture = writePicture(new File(context.getCacheDir(), "cropped.png"), 100, 100);
        editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("imageToShare-uri", Uri.fromFile(picture).toString())).setup().get();
        // The editor's ScaleImageView is the first child of the paint layout.
        image = (ScaleImageView) ((ViewGroup) editor.findViewById(R.id.paintlayout)).getChildAt(0);
        // Draw mode is selected so that drags erase rather than pan.
        editor.findViewById(R.id.draw).performClick();
    }

    /** View pixels per picture pixel, the picture being fitted and centred. */
    private float fit() {
        // For example, in a 1080 x 1920 view, fit is 1080 / 100 = 10.8.
        return Math.min(image.getWidth(), image.getHeight()) / 100f;
    }

    /** The view's y of a picture row while nothing is zoomed or panned. */
    private float y(int row) {
        // Row 50 sits at the view's centre. With that fit and a 1920-high view, row 30 is at 960 −
        // 20 × 10.8 = 744.
        return image.getHeight() / 2f + (row - 50) * fit();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // One down event, ten evenly spaced moves and an up event, all with one pointer.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A stroke across the whole view at that picture row. */
    private void stroke(int row) {
        // The stroke runs from x 0 to the full width, which covers column 50 whatever the offset.
        drag(0, y(row), image.getWidth(), y(row));
    }

    /** Saves through the menu; returns the share screen that the save opens. */
    private ShareImageActivity save() {
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        // Advances the main looper by one second so the save work and the start of the share
        // screen complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(editor, ShareImageActivity.class);
    }

    private static Bitmap saved(ShareImageActivity share) {
        // The extra holds a file Uri string; its path is decoded from disk.
        return BitmapFactory.decodeFile(Uri.parse(share.getIntent().getStringExtra("imageToShare-uri")).getPath());
    }

    private static boolean erased(Bitmap picture, int row) {
        // A pixel counts as erased only when its alpha is exactly 0.
        return Color.alpha(picture.getPixel(50, row)) == 0;
    }

    @Test
    public void aStrokeIsErasedInTheSavedPictureWhichIsShared() throws Exception {
        open();
        stroke(50);
        ShareImageActivity share = save();

        String path = Uri.parse(share.getIntent().getStringExtra("imageToShare-uri")).getPath();
        // The saved file is named with the app name and digits, with a .png extension, in the
        // app-name folder on external storage.
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/Photo Editor/Photo Editor_\\d+\\.png"));
        // The first media insert records the same path in its DATA column.
        assertEquals(path, MediaProvider.inserted.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
        Bitmap picture = saved(share);
        assertEquals(100, picture.getWidth());
        assertTrue(erased(picture, 50));
        // Rows 10 and 90 stay red, so the stroke cleared only a band around row 50.
        assertEquals(Color.RED, picture.getPixel(50, 10));
        assertEquals(Color.RED, picture.getPixel(50, 90));

        assertNotNull(((ImageView) share.findViewById(R.id.image)).getDrawable());
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent inside the chooser carries the saved file's Uri.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSaveKeepsEarlierPicturesAndAFailedSaveSharesNothing() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Photo Editor");
        // Fills the folder with 100 earlier pictures first.
        for (int i = 0; i < 100; i++) {
            writePicture(new File(folder, "Photo Editor_" + i + ".png"), 1, 1);
        }
        open();
        save();
        // The save adds a file and leaves the earlier 100 in place.
        assertEquals(101, folder.list().length);

        for (File picture : folder.listFiles()) {
            picture.delete();
        }
        folder.delete();
        // An empty file now sits where the folder should be, so the next save can't create its
        // file.
        Files.write(folder.toPath(), new byte[0]);
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(editor).getNextStartedActivity());
        // The failed save added no media row, started no activity and showed its failure toast.
        assertEquals(1, MediaProvider.inserted.size());
        assertEquals("Image is not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brushSizeAndUndoChangeWhatIsErased() throws Exception {
        open();
        stroke(50);
        // Counts the erased rows at column 50 left by a stroke of the default brush.
        int narrow = countErased(saved(save()));

        open();
        editor.findViewById(R.id.brush).performClick();
        ((SeekBar) editor.findViewById(R.id.seek)).setProgress(100);
        stroke(50);
        // The slider at 100 erases more than three times as many rows as the default brush does.
        assertTrue(narrow > 0 && countErased(saved(save())) > 3 * narrow);

        open();
        stroke(30);
        stroke(70);
        // Undo removes the stroke at row 70 and keeps the one at row 30.
        editor.findViewById(R.id.undo).performClick();
        Bitmap picture = saved(save());
        assertTrue(erased(picture, 30));
        assertEquals(Color.RED, picture.getPixel(50, 70));
    }

    private static int countErased(Bitmap picture) {
        int count = 0;
        for (int row = 0; row < picture.getHeight(); row++) {
            count += erased(picture, row) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aZoomModeDragPansWithoutErasingAndBackLeaves() throws Exception {
        open();
        editor.findViewById(R.id.zoom).performClick();
        float x = image.getWidth() / 2f;
        // In zoom mode, a drag of 20 picture rows downward pans the picture, so view y(50) now
        // shows picture row 30.
        drag(x, y(50), x, y(50) + 20 * fit());
        editor.findViewById(R.id.draw).performClick();
        stroke(50);
        Bitmap picture = saved(save());
        assertEquals(Color.RED, picture.getPixel(50, 50));
        // Row 50 stays red, showing that the pan erased nothing.
        assertTrue("drawn on the panned picture's row 30", erased(picture, 30));

        editor.findViewById(R.id.back_to_Imageselection).performClick();
        // The back button finishes the editor.
        assertTrue(editor.isFinishing());
    }
}
