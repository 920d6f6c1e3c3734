/*
 * Stand-in for the image cropper library's crop screen: it shows the picture with its frame, the
 * largest centred rectangle at the set aspect ratio, and a Crop button that writes the framed part
 * to a new PNG file and answers RESULT_OK with its Uri. A picture it can't read is answered at once
 * with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the exception.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private Bitmap picture;
    private Rect frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            picture = read((Uri) intent.getParcelableExtra(CropImage.EXTRA_URI));
        } catch (Exception e) {
            answer(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
            return;
        }
        int ratioX = intent.getIntExtra(CropImage.EXTRA_RATIO_X, 1);
        int ratioY = intent.getIntExtra(CropImage.EXTRA_RATIO_Y, 1);
        int width = picture.getWidth();
        // The frame is set once here, as the largest centred rectangle at the ratio; in the
        // library the user can drag and resize the crop window before cropping.
        int height = width * ratioY / ratioX;
        if (height > picture.getHeight()) {
            height = picture.getHeight();
            width = height * ratioX / ratioY;
        }
        int left = (picture.getWidth() - width) / 2;
        int top = (picture.getHeight() - height) / 2;
        frame = new Rect(left, top, left + width, top + height);

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.valueOf(intent.getStringExtra(CropImage.EXTRA_SCALE_TYPE)));
        image.setImageBitmap(framed(intent.hasExtra(CropImage.EXTRA_GUIDELINES)));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(crop);
        setContentView(layout);
    }

    private Bitmap read(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a picture: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /** The picture with the frame drawn on it, and the frame's thirds when guidelines are on. */
    private Bitmap framed(boolean guidelines) {
        Bitmap shown = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(shown);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Math.max(2, picture.getWidth() / 200f));
        canvas.drawRect(frame, paint);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3f;
                float y = frame.top + frame.height() * i / 3f;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        return shown;
    }

    private void crop() {
        Bitmap cropped = Bitmap.createBitmap(picture, frame.left, frame.top, frame.width(), frame.height());
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always PNG at quality 100 in the cache here; the library defaults to JPEG at quality
            // 90.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            answer(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
            return;
        }
        answer(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, Uri.fromFile(file)));
    }

    private void answer(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
