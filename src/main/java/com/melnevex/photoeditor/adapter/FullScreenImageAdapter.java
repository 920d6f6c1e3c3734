/*
 * Pager adapter with one page per picture path. Each page is a new ImageView that is fitted whole
 * inside the page. It is added to the container when the pager asks for the page and removed when
 * the pager discards it.
 */
package com.melnevex.photoeditor.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page a picture path, each showing its picture whole.
 */
public class FullScreenImageAdapter extends PagerAdapter {
    /**
     * The context used to create the page views.
     */
    private final Activity activity;
    /**
     * Kept as given rather than copied; getCount reads its size on every call.
     */
    private final ArrayList<String> imagePaths;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object that instantiateItem returns is the page's view itself, so an identity
        // comparison is enough to match them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The picture is decoded at full size for each page created. An unreadable file gives a
        // null bitmap and a blank page.
        image.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem added, so it is removed from the same
        // container.
        container.removeView((View) object);
    }
}
