package com.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The app's seek bar with the API of AnderWeb's discrete-seekbar (setNumericTransformer,
 * setOnProgressChangeListener) on a plain SeekBar; min/max/progress are the SeekBar's own. No value
 * bubble is drawn: the transformer is kept for its text.
 */
public class DiscreteSeekBar extends SeekBar {
    public static final String TAG = DiscreteSeekBar.class.getSimpleName();

    public NumericTransformer numericTransformer;
    public OnProgressChangeListener onProgressChangeListener;

    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer;
    }

    /** The SeekBar's changes and drags go to listener with this bar as the source. */
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        onProgressChangeListener = listener;
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                onProgressChangeListener.onProgressChanged(DiscreteSeekBar.this, value, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onProgressChangeListener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onProgressChangeListener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    /** Turns a progress value into the shown value or text. */
    public static abstract class NumericTransformer {
        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        public boolean useStringTransform() {
            return false;
        }
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
