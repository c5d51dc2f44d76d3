/*
 * Types text out over time on the main thread. animateText resets the shared fullText and index
 * and posts typer. Each run of typer shows the first index characters and reposts itself after
 * characterDelay until the whole text is on screen.
 */
package com.application.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView that types its text one character after another. */
public class TypewriterTextView extends AppCompatTextView {

    public long characterDelay = 100;
    public CharSequence fullText = "";
    public int index;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable typer = new Runnable() {
        @Override
        public void run() {
            // Shows index characters, then advances. For "abc" the runs show "", "a", "ab" and
            // "abc", and the fourth run leaves index at 4, so nothing is reposted.
            setText(fullText.subSequence(0, index++));
            if (index <= fullText.length()) {
                handler.postDelayed(typer, characterDelay);
            }
        }
    };

    public TypewriterTextView(Context context) {
        super(context);
    }

    public TypewriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Milliseconds between two characters. */
    public void setCharacterDelay(long millis) {
        characterDelay = millis;
    }

    /** Clears the view and types text from its first character. */
    public void animateText(CharSequence text) {
        fullText = text == null ? "" : text;
        index = 0;
        setText("");
        // Drops a run still pending from an earlier call, which would otherwise also step through
        // the new text and double its pace.
        handler.removeCallbacks(typer);
        handler.postDelayed(typer, characterDelay);
    }
}
