/*
 * Follows a picture from the main screen's camera or gallery button through the crop screen into
 * the selection screen and the editor. The main screen starts the capture or the pick; the test
 * writes or picks a file and hands the result back. crop() then builds the CropImageActivity that
 * was asked for and returns its answer, so each step must follow the previous screen's start. The
 * cancelled and unreadable cases check that nothing further is started.
 */
package com.melnevex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class PictureFlowTest extends AppTest {

    /** Opens the crop screen that the main screen asked for, presses its button and hands the answer back. */
    private CropImageActivity crop(MenuChooseOptionActivity main, boolean press) {
        // This takes the next start-for-result, so the call must come after the main screen has
        // started the crop screen; 203 is CropImage's request code.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(203, asked.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, asked.intent).setup().get();
        if (press) {
            ArrayList<View> buttons = new ArrayList<>();
            // The button is found by its text because it has no id; with press false, only what
            // onCreate set is handed back, which in the unreadable case is the error answer.
            crop.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
            buttons.get(0).performClick();
        }
        shadowOf(main).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
    }

    @Test
    public void cameraPictureIsCroppedToItsFrameAndOpensInTheEditor() throws Exception {
        MenuChooseOptionActivity main = launch();
        main.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The 80 by 60 file goes where the capture intent asked. A 60 by 60 result implies a 1:1
        // ratio: width 80 gives height 80, which is above 60, so the frame shrinks to 60 by 60 at
        // left 10, top 0.
        writePicture(new File(output.getPath()), 80, 60);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        crop(main, true);

        ImageSelectionActivity selection = next(main, ImageSelectionActivity.class);
        String cropped = selection.getIntent().getStringExtra("image_Uri");
        Bitmap picture = BitmapFactory.decodeFile(Uri.parse(cropped).getPath());
        assertEquals(60, picture.getWidth());
        assertEquals(60, picture.getHeight());

        selection.findViewById(R.id.edit).performClick();
        EditorActivity editor = next(selection, EditorActivity.class);
        assertEquals(cropped, editor.getIntent().getStringExtra("imageToShare-uri"));
    }

    @Test
    public void galleryPictureIsCroppedAndShown() throws Exception {
        MenuChooseOptionActivity main = launch();
        main.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // At 1:1, 40 by 90 gives height 40, which fits, so the frame is 40 by 40 at top 25 and the
        // cropped height is 40.
        File picture = writePicture(new File(context.getCacheDir(), "picked.png"), 40, 90);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(main, true);

        ImageSelectionActivity selection = next(main, ImageSelectionActivity.class);
        assertEquals(40, BitmapFactory.decodeFile(Uri.parse(selection.getIntent().getStringExtra("image_Uri")).getPath()).getHeight());
    }

    @Test
    public void cancelledOrUnreadablePicturesStartNothing() throws Exception {
        MenuChooseOptionActivity main = launch();
        main.findViewById(R.id.camera).performClick();
        // A cancelled capture must start nothing, not even the crop screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.gallery).performClick();
        File notAPicture = new File(context.getCacheDir(), "notes.txt");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        // The text file still reaches the crop screen, whose decode fails in onCreate, so it
        // answers at once with the error code and the exception.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notAPicture)));
        CropImageActivity crop = crop(main, false);
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop).getResultCode());
        assertNotNull(CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getError());
        // getNextStartedActivity returns the most recent start, so finding the crop screen here
        // means the error answer started nothing after it.
        assertEquals("the crop screen is the last one started", CropImageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
