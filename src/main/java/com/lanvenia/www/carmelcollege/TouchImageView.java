/*
 * Lets the user pinch-zoom the picture. The first pinch copies the matrix that the layout's scale
 * type produced into fitMatrix and switches the view to MATRIX, which it never leaves. Each scale
 * step then multiplies the zoom about the fingers' focal point, kept between the fitted size and
 * MAX_SCALE.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// an ImageView that zooms with a pinch, from its fitted size up to four times
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private Matrix fitMatrix = new Matrix();
    private Matrix matrix = new Matrix();
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Only the first gesture captures the fit; later gestures go on from the current
                // matrix and scale.
                if (getScaleType() != ScaleType.MATRIX) {
                    // start from the fitted picture the layout shows
                    fitMatrix.set(getImageMatrix());
                    matrix.set(fitMatrix);
                    scale = 1f;
                    setScaleType(ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // E.g. scale 3.5 with factor 1.5 gives 5.25, which is clamped to 4, so the matrix
                // is post-scaled by 4/3.5.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                if (newScale == 1f) {
                    // At scale 1 the fitted matrix is restored whole, which drops any offset that
                    // scaling about different focal points left behind.
                    matrix.set(fitMatrix);
                } else {
                    matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                }
                scale = newScale;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the touch stream coming, so the detector sees every pointer event
        // of the gesture.
        return true;
    }
}
