/*
 * Lists the saved pictures from Utils.getFilePaths in a grid of square-cropped cells. A tap starts
 * FullScreenViewActivity with the tapped cell's index. The list is read once, in onCreate, so
 * pictures saved afterwards appear only when the activity is created again.
 */
package com.melnevex.photoeditor;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.melnevex.photoeditor.util.Utils;

/**
 * A grid of the saved pictures; a tap opens FullScreenViewActivity at that picture.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // This is the row height: 120 dp in pixels. For example, a density of 2.0 gives 240 px,
        // and the cast truncates any fraction.
        final int size = (int) (120 * getResources().getDisplayMetrics().density);
        GridView grid = (GridView) findViewById(R.id.grid);
        // The layout resource is 0 because getView builds its own ImageView and never inflates
        // one. Each item is an absolute file path.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, new Utils(this).getFilePaths()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, so its layout, scale type and bitmap are all set
                // again below for the new position.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The file is decoded at full size every time a cell is bound. If the file can't
                // be decoded, decodeFile returns null and the cell stays empty.
                image.setImageBitmap(BitmapFactory.decodeFile(getItem(position)));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this, FullScreenViewActivity.class);
                // The position is the index into the name-sorted path list from getFilePaths.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }
}
