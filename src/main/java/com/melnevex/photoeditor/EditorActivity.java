/*
 * Loads the image whose URI string arrives in the launching intent and hands it to a
 * ScaleImageView placed as the first child of the paint layout. The user can switch between zoom
 * and erase modes, undo, and change the brush size. Saving starts from the menu in saveImage,
 * which waits one second behind a progress dialog, takes a bitmap from the view, writes it as a
 * PNG through saveBitmap and passes the file URI to ShareImageActivity. saveBitmap and saveImage
 * share savedImageUri, which saveBitmap clears on entry and sets only after a successful write.
 */
package com.melnevex.photoeditor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.photoeditor.util.ScaleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EditorActivity extends AppCompatActivity implements View.OnClickListener {
    int D_height,D_width;
    /**
     * Shared by all instances and readable from other classes: it starts true, becomes true after
     * the draw button (title shows Zoom) and false after the zoom button (title shows Erase).
     */
    public static boolean flag = true;
    /**
     * Last progress reported by the brush seek bar, from 0 to 100.
     */
    int slidervalue;
    private ImageButton undo, btndraw, btnzoom,back_to_Imageselection;
    private ScaleImageView imageview;
    ProgressDialog progressDialog;
    Uri savedImageUri;
    SeekBar seekBar;
    TextView title_show;
    /**
     * Bitmap captured by the most recent save; it is a field because the delayed Runnable in
     * saveImage assigns it.
     */
    Bitmap bim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit");

        seekBar = (SeekBar) findViewById(R.id.seek);
        seekBar.setVisibility(View.GONE);

        title_show = (TextView) findViewById(R.id.title_show);
        btndraw = (ImageButton) findViewById(R.id.draw);
        btnzoom = (ImageButton) findViewById(R.id.zoom);
        undo = (ImageButton) findViewById(R.id.undo);
        back_to_Imageselection = (ImageButton) findViewById(R.id.back_to_Imageselection);
        undo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                imageview.reDrawUndo();
            }
        });

        btndraw.setOnClickListener(this);
        btnzoom.setOnClickListener(this);
        back_to_Imageselection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        InputStream inputStream = null;
        try {
            // The intent carries the image URI under "imageToShare-uri".
            inputStream = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("imageToShare-uri")));
        } catch (FileNotFoundException e) {
            // On failure the stream stays null, so decodeStream below returns null and the bmp ==
            // null check ends the activity.
            e.printStackTrace();
        }
        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Covers both an unreadable URI and data that is not a decodable image; returning skips
        // the rest of setup, so imageview is never created for this instance.
        if (bmp == null) {
            Toast.makeText(this, "Image can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final RelativeLayout paintlayout = (RelativeLayout) findViewById(R.id.paintlayout);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
       D_width =  displayMetrics.widthPixels;
        // Leaves 120 dp below the screen height; e.g. heightPixels 1920 at density 2.0 gives 1920
        // - 240 = 1680 px.
        D_height = displayMetrics.heightPixels - (int)(120 * getResources().getDisplayMetrics().density);

        final int I_width = bmp.getWidth();
        final int I_height = bmp.getHeight();
        System.out.print("I_width"+I_width+"I_height"+I_height);

        // The scaled bitmap is only printed here; the unscaled bmp is what goes into the view.
        System.out.println("^^^^^^^^^^^^^^^^^"+scaleToFitWidth(bmp,D_width,D_height));

        paintlayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            int finalHeight, finalWidth;

            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this run on the first pre-draw only, so the layout
                // is resized once and not on every frame.
                paintlayout.getViewTreeObserver().removeOnPreDrawListener(this);
                finalHeight = paintlayout.getMeasuredHeight();
                finalWidth = paintlayout.getMeasuredWidth();

                // Fixes the paint area to the full screen width and the reduced height computed
                // above.
                paintlayout.getLayoutParams().width = D_width;
                paintlayout.getLayoutParams().height = D_height ;

                paintlayout.requestLayout();

                return true;
            }


        });


        imageview = new ScaleImageView(this, bmp);
        // Index 0 makes the view the layout's first child, which the drawing-cache fallback in
        // saveImage depends on.
        paintlayout.addView(imageview, 0);
        imageview.setBackgroundColor(Color.TRANSPARENT);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if (id == R.id.menu_done) {
            // Both branches fall through to the superclass result, so the item still reaches the
            // default handling.
            saveImage();
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only the draw and zoom buttons, because undo and back have their own listeners; each
     * branch sets the mode flag and swaps the button icons and the title text.
     */
    @Override
    public void onClick(View v) {
        if (btndraw.equals(v)) {
            flag = true;
            btndraw.setImageResource(R.mipmap.ic_zoom_out);
            btnzoom.setImageResource(R.mipmap.ic_eraser);
            title_show.setText("Zoom");

        } else if (btnzoom.equals(v)) {
            flag = false;
            btnzoom.setImageResource(R.mipmap.ic_eraser);
            btndraw.setImageResource(R.mipmap.ic_zoom_in);
            title_show.setText("Erase");

        }
    }






    /**
     * Scales b so its longer side fills the matching bound while keeping the aspect ratio, and a
     * square image takes the width branch. E.g. 1000x2000 into 1080x1680: the height is longer,
     * factorH = 0.84, scaledSide = 840, result 840x1680. Scaled sides are truncated to int, not
     * rounded, and the result is whatever createScaledBitmap returns.
     */
    public static Bitmap scaleToFitWidth(Bitmap b, int width, int height)
    {


        float factorH = height / (float) b.getHeight();
        float factorW = width / (float) b.getWidth();
        float scale=0,scaledSide=0;

        if(b.getHeight()>b.getWidth()){
            scale=factorH;
            scaledSide=scale*b.getWidth();
            b=Bitmap.createScaledBitmap(b, (int)scaledSide,height, true);
        }
        else{
            scale=factorW;
            scaledSide=scale*b.getHeight();
            b=Bitmap.createScaledBitmap(b, width,(int)scaledSide, true);
        }



        return b;
    }

    /**
     * Null or recycled bitmaps, and a failed write, leave savedImageUri null.
     */
    public void saveBitmap(Bitmap bitmapToSave) {
        savedImageUri = null;


        // A recycled bitmap can't be compressed, so it is skipped along with null.
        if (bitmapToSave != null && !bitmapToSave.isRecycled()) {


            File sdCardDirectory = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
            sdCardDirectory.mkdirs();

            FileOutputStream fos = null;
            // Named by the time of saving, so a save never overwrites an earlier file.
            final long savedAt = System.currentTimeMillis();
            // The name is the app name string, an underscore, the time in milliseconds and .png.
            File fileBitmap = new File(sdCardDirectory, String.format("%s_%d.png", getResources().getString(R.string.app_name), savedAt));
            try {
                fos = new FileOutputStream(fileBitmap);
                // PNG is lossless, so the quality value 100 does not change the output; a false
                // result means the write failed, and the method returns with savedImageUri still
                // null.
                if (!bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {

                // Closes the stream on every path, including the early returns above.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            // Runs only once the write succeeded; savedImageUri set here is what saveImage reads
            // next.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, getResources().getString(R.string.app_name));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Gives the written file a row in the media provider under its absolute path.
            values.put(MediaStore.Images.ImageColumns.DATA, fileBitmap.getAbsolutePath());
            savedImageUri = Uri.fromFile(fileBitmap.getAbsoluteFile());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    public void saveImage() {

        // Runs on the calling thread before the dialog shows and before the delayed capture.
        if (imageview.sendvalue()) {
            imageview.ResizeBitmap();
        }

        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");

        // Created on the main thread, so the Runnable runs on the UI thread, where the view and
        // the dialog can be touched.
        final Handler handler = new Handler();
        // Capture runs 1000 ms later on the main thread while the dialog is up; the dialog closes
        // after ShareImageActivity is started, or when the save fails.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                bim = imageview.getBitmap2();
                // Falls back to the drawing cache of the paint layout's first child, the
                // ScaleImageView added in onCreate.
                if (bim == null) {
                    RelativeLayout paintlayout = (RelativeLayout) findViewById(R.id.paintlayout);
                    View v1 = paintlayout.getChildAt(0);
                    v1.setDrawingCacheEnabled(true);
                    bim = v1.getDrawingCache();
                }

                saveBitmap(bim);
                Log.e("Edit", "2");
                // The dialog is dismissed on both paths; on failure the user gets a toast and
                // stays in the editor.
                if (savedImageUri == null) {
                    progressDialog.dismiss();
                    Toast.makeText(EditorActivity.this, "Image is not saved", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent goToShare = new Intent(EditorActivity.this, ShareImageActivity.class);
                // Uses the same extra key that this activity's own onCreate reads.
                goToShare.putExtra("imageToShare-uri", savedImageUri.toString());
                startActivityForResult(goToShare, 2);
                progressDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Performs the same steps as saveImage(); the View parameter gives it the signature of a
     * layout click handler.
     */
    public void saveImage(View v) {
        if (imageview.sendvalue()) {
            imageview.ResizeBitmap();
        }

        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                bim = imageview.getBitmap2();
                if (bim == null) {
                    RelativeLayout paintlayout = (RelativeLayout) findViewById(R.id.paintlayout);
                    View v1 = paintlayout.getChildAt(0);
                    v1.setDrawingCacheEnabled(true);
                    bim = v1.getDrawingCache();
                }

                saveBitmap(bim);
                Log.e("Edit", "2");
                if (savedImageUri == null) {
                    progressDialog.dismiss();
                    Toast.makeText(EditorActivity.this, "Image is not saved", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent goToShare = new Intent(EditorActivity.this, ShareImageActivity.class);
                goToShare.putExtra("imageToShare-uri", savedImageUri.toString());
                startActivityForResult(goToShare, 2);
                progressDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Toggles the brush seek bar; both branches set the same brush icon.
     */
    public void showSlider(View view) {

        ImageButton showseek = (ImageButton) findViewById(R.id.brush);

        if (seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setVisibility(View.GONE);
            showseek.setImageResource(R.mipmap.ic_brush);

        } else {
            seekBar.setVisibility(View.VISIBLE);
            showseek.setImageResource(R.mipmap.ic_brush);

            seekBar.setMax(100);
            // setProgress runs before the listener below is attached, so on the first show the
            // value 10 does not reach setBrushSize. On later shows the listener from the previous
            // show is still attached and receives it if the progress changes.
            seekBar.setProgress(10);

            seekBar.setVisibility(View.VISIBLE);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Every progress change, from the user or from setProgress, goes straight to
                    // the view as the brush size.
                    slidervalue = progress;
                    imageview.setBrushSize(slidervalue);
                    System.out.println(".....333......." + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {


                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


        }
    }




}
