/*
 * Handles pinch zoom, drag, double-tap zoom and taps on an ImageView by composing two matrices
 * into its image matrix. base fits the drawable into the view and supp gathers the user's scale
 * and translation; each change ends in apply, which shifts supp so the image stays in view and
 * then sets base followed by supp on the view. update must run again when the drawable or the view
 * size changes, since base depends on both. zoomBy holds supp's scale between 1 and 3.
 */
package com.eldero.ltcarpool.views.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom (pinch, double tap) and drag for an ImageView through its image matrix: the drawable is
 * fitted to the view (base) and the user's changes (supp) are applied on top.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scales relative to the fitted image: 1 is the fit, 2 the double-tap zoom, 3 the pinch limit.
     */
    private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

    private final ImageView view;
    /**
     * draw is scratch space for base followed by supp; because supp comes after base, its
     * translations are in view pixels.
     */
    private final Matrix base = new Matrix(), supp = new Matrix(), draw = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Receives supp's nine entries when the scale is read.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        // The MATRIX scale type makes the view draw with the image matrix set in apply.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        scaler = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the previous minus the current finger position, so negating
                // them moves the image with the finger.
                supp.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2 a double tap zooms to 2 around the tapped point; at 2 or above it
                // returns to 1.
                animateScale(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /** Fits the drawable to the view again and drops the user's zoom. */
    public void update() {
        Drawable d = view.getDrawable();
        base.reset();
        supp.reset();
        if (displayRect() != null) {
            // CENTER keeps the aspect ratio and centres the whole image in the view; without a
            // drawable size or a laid-out view, base stays identity.
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger down the parent is asked not to intercept, so a surrounding pager or list does
        // not take drags meant for panning.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this listener.
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private void tap(float x, float y) {
        RectF r = displayRect();
        if (photoTapListener != null && r != null && r.contains(x, y)) {
            // Photo taps give the position as a fraction of the shown image: a tap 50 px right of
            // the left edge of a 200 px wide image gives x = 0.25.
            photoTapListener.onPhotoTap(view, (x - r.left) / r.width(), (y - r.top) / r.height());
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(view, x, y);
        }
    }

    private float getScale() {
        supp.getValues(values);
        // The x-scale entry is the whole scale because supp only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        float scale = getScale();
        // Cuts the requested factor so the new scale stays within 1..3: at scale 2.5 a factor of
        // 1.6 would give 4, so it becomes 3 / 2.5 = 1.2.
        factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor)) / scale;
        // Scaling around (x, y) keeps the image point under the focus in place.
        supp.postScale(factor, factor, x, y);
        apply();
    }

    private void animateScale(final float target, final float x, final float y) {
        final long start = SystemClock.uptimeMillis();
        final float from = getScale();
        view.post(new Runnable() {
            @Override
            public void run() {
                // t runs from 0 to 1 over 200 ms; dividing the interpolated scale by the current
                // one makes each step land on that value, still clamped by zoomBy.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / 200f);
                zoomBy((from + (target - from) * t) / getScale(), x, y);
                // Steps again on later frames until 200 ms have passed, so the last step reaches
                // target.
                if (t < 1f) {
                    SDK16.postOnAnimation(view, this); // minSdkVersion is 16
                }
            }
        });
    }

    private RectF displayRect() {
        Drawable d = view.getDrawable();
        // Returns null with no drawable, a drawable without intrinsic size, or a view not yet laid
        // out; callers then skip fitting, bounds correction and photo taps.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || view.getWidth() == 0) {
            return null;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's bounds through base then supp into view coordinates; the returned
        // RectF is the shared field, overwritten by the next call.
        draw.set(base);
        draw.postConcat(supp);
        draw.mapRect(rect);
        return rect;
    }

    /** Keeps the image on screen (centred when smaller than the view) and shows it. */
    private void apply() {
        RectF r = displayRect();
        if (r != null) {
            // Shifts supp before building draw, so the matrix set on the view already includes the
            // correction.
            supp.postTranslate(offset(r.left, r.right, view.getWidth()), offset(r.top, r.bottom, view.getHeight()));
        }
        draw.set(base);
        draw.postConcat(supp);
        view.setImageMatrix(draw);
    }

    /**
     * Shift needed on one axis: an image that fits is centred, a larger one loses any gap at its
     * start or end. With size 100, 20..80 shifts by (100-60)/2-20 = 0, 10..160 shifts by -10, and
     * -90..60 shifts by 40.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
