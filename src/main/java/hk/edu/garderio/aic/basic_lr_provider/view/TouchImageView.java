/*
 * An image view that zooms around the pinch point and pans while it is zoomed in. Touches go to a
 * scale detector and a gesture detector. Both change one shared Matrix and the scale field, and
 * applyMatrix pushes the matrix to the view. At 1x the view keeps FIT_CENTER; the first zoom
 * switches it to MATRIX mode.
 */
package hk.edu.garderio.aic.basic_lr_provider.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with a pinch (1x to 4x) and pans with a drag. A single tap goes to the
 * click listener.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix imageMatrix = new Matrix();
    /**
     * The product of all factors applied so far, kept between 1 and MAX_SCALE by the clamp in
     * onScale.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the total stays in range: at scale 3 a factor of 2
                // becomes 4/3, giving 4. At scale 1.5 a factor of 0.5 becomes 2/3, giving 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout, so the click listener fires once
                // per single tap.
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are old minus new positions, so they are negated to move
                    // the image with the finger.
                    imageMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only at 1x is the view put back to fit-center on resize, so a zoomed matrix is not lost.
        if (scale == 1f) setScaleType(ScaleType.FIT_CENTER);
    }

    private void applyMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            // The fit-center matrix is put in front of the zoom, so the first zoom starts from the
            // image as shown instead of jumping to its unscaled top-left placement.
            imageMatrix.preConcat(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, so both detectors see each gesture from its down event to its
        // end.
        return true;
    }
}
