/*
 * Shows the picture named by the "image_Uri" string extra, and its edit button starts
 * EditorActivity. The same string is passed on under "imageToShare-uri", the key EditorActivity
 * reads its picture from.
 */
package com.melnevex.photoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the cropped picture of the "image_Uri" extra; its button opens the editor on it.
 */
public class ImageSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        // The value stays a string so it can be parsed here for display and also passed on
        // unchanged to the editor. It is final so the click listener can capture it.
        final String imageUri = getIntent().getStringExtra("image_Uri");
        ((ImageView) findViewById(R.id.image)).setImageURI(Uri.parse(imageUri));
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageSelectionActivity.this, EditorActivity.class);
                // The key matches the one ShareImageActivity reads, so the editor receives the
                // value in the same form that it later passes on.
                intent.putExtra("imageToShare-uri", imageUri);
                startActivity(intent);
            }
        });
    }
}
