/*
 * An item decoration that gives each grid item a right and bottom gap, plus a left and top gap
 * when includeEdge is set. Sizes are given in dp and converted with the item view's screen
 * density.
 */
package com.melnevex.photoeditor.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a grid: horizontal and vertical margins in dp on every item's right and
 * bottom, and on the left and top as well when includeEdge is true.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    /**
     * The gap sizes in dp.
     */
    private final int horizontal, vertical;
    private final boolean includeEdge;

    public MarginDecoration(int horizontal, int vertical, boolean includeEdge) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float density = view.getResources().getDisplayMetrics().density;
        // Converts dp to pixels. For example, 8 dp at density 2.0 gives 16 px, and fractions are
        // truncated.
        int h = (int) (horizontal * density);
        int v = (int) (vertical * density);
        // The order is left, top, right, bottom. Without includeEdge, neighbours are still spaced
        // by each item's right and bottom gap, but the first row and column get no outer gap.
        outRect.set(includeEdge ? h : 0, includeEdge ? v : 0, h, v);
    }
}
