/*
 * Zooms the whole view from pinch gestures by setting its X and Y scale, with zoom holding the
 * running factor across gestures. Every touch event goes only to the scale detector.
 */
package com.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user can zoom with two fingers (1x to 4x); the picture is set with
 * setImageBitmap as on any ImageView.
 */
public class TouchImageView extends AppCompatImageView {
    public static final String TAG = TouchImageView.class.getSimpleName();

    public float zoom = 1f;
    public ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step multiplies the current zoom and clamps it, e.g. 3.5 times a factor of
                // 1.5 gives 5.25, kept at 4.
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned and the ImageView's own touch handling is not called,
        // so taps on this view do not reach its click listeners.
        return scaleDetector.onTouchEvent(event);
    }
}
