/*
 * A view that draws an editable copy of a picture through one matrix: fitted, centred, zoomed,
 * then panned. In draw mode each touch point is mapped back through the inverse matrix into the
 * picture's pixels and added to the current path. The whole path is then cleared from the copy.
 * Paths and their widths are kept so that undo can rebuild the copy from the untouched original.
 */
package com.melnevex.photoeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.melnevex.photoeditor.EditorActivity;

import java.util.ArrayList;

/**
 * Shows a picture fitted to the view. While EditorActivity.flag is true a one-finger drag erases
 * along its path, the pixels becoming transparent; while it is false a pinch zooms and a drag pans.
 * Strokes are kept in the picture's own pixels, so they land where they were drawn at any zoom.
 */
public class ScaleImageView extends View {
    /**
     * Never drawn on; undo repaints edited from it.
     */
    private final Bitmap original;
    /** The original with every stroke erased from it. */
    private final Bitmap edited;
    /**
     * Erase strokes are drawn into edited through this canvas.
     */
    private final Canvas editedCanvas;
    /**
     * Empty until ResizeBitmap is called.
     */
    private Bitmap bitmap2;
    /**
     * Parallel to strokeWidths: a stroke and its width share an index, and the two lists are only
     * added to and removed from together.
     */
    private final ArrayList<Path> strokes = new ArrayList<>();
    private final ArrayList<Float> strokeWidths = new ArrayList<>();
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every pictureToView call; after a call it holds the current mapping.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix viewToPicture = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * zoom stays within 1 to 8. panX and panY are in view pixels. lastX and lastY hold the
     * previous touch point.
     */
    private float zoom = 1, panX, panY, lastX, lastY;
    /** Brush width in dp, 0-100 from the slider. */
    private int brushSize = 20;

    public ScaleImageView(Context context, Bitmap bitmap) {
        super(context);
        original = bitmap;
        // The copy is mutable because a Canvas can only draw into a mutable bitmap.
        edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        editedCanvas = new Canvas(edited);
        // CLEAR mode sets every pixel under the path to transparent, whatever its colour was.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is clamped to 1–8. For example, at zoom 7 a factor of 1.5 gives 8, not
                // 10.5, and at zoom 1 a shrinking pinch stays at 1.
                zoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), 8f));
                invalidate();
                return true;
            }
        });
    }

    /** Maps the picture's pixels onto the view: fitted and centred, then zoomed and panned. */
    private Matrix pictureToView() {
        // The fit scale is the smaller of the two ratios, so the whole picture shows. For example,
        // a 100 x 100 picture in a 1080 x 1920 view gets 10.8, and the next line offsets it by (0,
        // 420).
        float fit = Math.min(getWidth() / (float) original.getWidth(), getHeight() / (float) original.getHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - original.getWidth() * fit) / 2, (getHeight() - original.getHeight() * fit) / 2);
        // Zooming happens around the view's centre, so the centre point stays in place.
        matrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        // Panning comes last, so a drag moves the picture by exactly the finger's distance in view
        // pixels at any zoom.
        matrix.postTranslate(panX, panY);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(edited, pictureToView(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!EditorActivity.flag) {
            scaleDetector.onTouchEvent(event);
            // Only single-finger moves pan, so a pinch doesn't also shift the picture. lastX and
            // lastY are updated on every event, so the first move after a finger goes down starts
            // from that point.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                panX += event.getX() - lastX;
                panY += event.getY() - lastY;
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        pictureToView().invert(viewToPicture);
        float[] point = {event.getX(), event.getY()};
        viewToPicture.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(point[0], point[1]);
            strokes.add(path);
            // The brush width is converted to picture pixels by dividing by the view pixels per
            // picture pixel. For example, 20 dp at density 2.0 with fit 10.8 and zoom 1 gives 40 /
            // 10.8 ≈ 3.7 pixels, so the width on screen stays the same whatever the zoom.
            strokeWidths.add(brushSize * getResources().getDisplayMetrics().density / matrix.mapRadius(1f));
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
            // A move with no stroke begun adds nothing.
            strokes.get(strokes.size() - 1).lineTo(point[0], point[1]);
        } else {
            // Up, cancel and other actions neither change strokes nor redraw.
            return true;
        }
        // The whole current path is cleared again on each event. Because clearing already-clear
        // pixels changes nothing, this only adds the new segment.
        erase(strokes.size() - 1);
        invalidate();
        return true;
    }

    /**
     * Clears a single stroke from edited at the width it had when it was begun.
     */
    private void erase(int stroke) {
        eraser.setStrokeWidth(strokeWidths.get(stroke));
        editedCanvas.drawPath(strokes.get(stroke), eraser);
    }

    public void setBrushSize(int size) {
        // The new size takes effect from the next stroke; strokes already drawn keep their width.
        brushSize = size;
    }

    /** Takes the last stroke back. */
    public void reDrawUndo() {
        if (strokes.isEmpty()) {
            return;
        }
        strokes.remove(strokes.size() - 1);
        strokeWidths.remove(strokeWidths.size() - 1);
        // The copy is wiped and the original redrawn before the remaining strokes are replayed,
        // since cleared pixels can't be brought back any other way.
        editedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        editedCanvas.drawBitmap(original, 0, 0, null);
        for (int i = 0; i < strokes.size(); i++) {
            erase(i);
        }
        invalidate();
    }

    /** Whether there is any stroke to apply. */
    public boolean sendvalue() {
        return !strokes.isEmpty();
    }

    /** Renders the edited picture at the bitmap's own size, for getBitmap2. */
    public void ResizeBitmap() {
        // An immutable copy, so later strokes on edited don't change it. It stays at the picture's
        // own pixel size, not the view's.
        bitmap2 = edited.copy(Bitmap.Config.ARGB_8888, false);
    }

    public Bitmap getBitmap2() {
        return bitmap2;
    }
}
