/*
 * Shows the picture fitted through FIT_CENTER, then switches to a matrix it edits itself on the
 * first touch. A ScaleGestureDetector turns pinches into scale steps about the focus point, and
 * one-finger moves become translations, both applied to the same matrix. fScale tracks the zoom
 * relative to the fitted picture, and the bounds are checked against it.
 */
package com.solrofen.mymoment.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted, zooms it with a pinch (1x to 5x) and pans it with a drag.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound on fScale; the lower bound is 1, the fitted size.
     */
    static final float fMaxScale = 5f;
    Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted view, not the matrix's own scale.
     */
    float fScale = 1f;
    /**
     * Last touch point, updated on every event, so each move translates by the step since the
     * previous event.
     */
    PointF ptLast = new PointF();
    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The wanted scale is clamped to 1..5 first, then divided by the current scale to
                // get the step actually applied. At fScale 4, a pinch factor of 2 asks for 8,
                // which is clamped to 5, so the step is 1.25.
                float fFactor = Math.max(1f, Math.min(fMaxScale, fScale * detector.getScaleFactor())) / fScale;
                fScale *= fFactor;
                matrix.postScale(fFactor, fFactor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch takes over the fitted matrix, so the zoom starts from what is shown.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch in progress, so the fingers of a pinch do
                // not also drag the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - ptLast.x, event.getY() - ptLast.y);
                    setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen goes on panning from where it is
                int nIndex = event.getActionIndex() == 0 ? 1 : 0;
                // Returning here skips the update below, which would store pointer 0's point even
                // when that finger is the one lifting.
                ptLast.set(event.getX(nIndex), event.getY(nIndex));
                return true;
        }
        // Down, up and move events all end here, so the next move measures from this event.
        ptLast.set(event.getX(), event.getY());
        return true;
    }
}
