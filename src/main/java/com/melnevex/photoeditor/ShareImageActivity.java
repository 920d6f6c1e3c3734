/*
 * Shows the picture at the "imageToShare-uri" string extra, and its share button offers the file
 * to other apps through the system chooser.
 */
package com.melnevex.photoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the saved picture of the "imageToShare-uri" extra; its button shares the file.
 */
public class ShareImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // The Uri is parsed once and shared by the preview and the share intent, so both always
        // refer to the same file.
        final Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ((ImageView) findViewById(R.id.image)).setImageURI(imageUri);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The type is always PNG, which matches the .png files that the editor saves.
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The chooser wraps the send intent, which it carries in EXTRA_INTENT, so the user
                // picks the target app each time.
                startActivity(Intent.createChooser(share, "Share image"));
            }
        });
    }
}
