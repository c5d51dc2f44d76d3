/*
 * Builds a horizontal bar holding one single-line edit text that fills it, with the keyboard's
 * action key set to search. attachTo installs the handler that hides the keyboard on that key.
 * bindMenuItem records a menu item id and activity and makes the box visible. Screens read and
 * watch the typed text through getSearchEditText.
 */
package com.application.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.Logger;

/**
 * A search field: one line of text the screen listens to through getSearchEditText().
 */
public class SearchBox extends LinearLayout {
    public static final String TAG = SearchBox.class.getSimpleName();

    public AppCompatEditText searchEditText;
    public int menuItemId;
    public Activity activity;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchEditText = new AppCompatEditText(context);
        searchEditText.setSingleLine(true);
        // The hint is the platform's own string, so it follows the device language without an app
        // resource.
        searchEditText.setHint(android.R.string.search_go);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A width of 0 with weight 1 makes the edit text take all of the box's width.
        addView(searchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** The menu item this box opens from: the box shows itself in that item's place. */
    public void bindMenuItem(int menuItemId, Activity activity) {
        this.menuItemId = menuItemId;
        this.activity = activity;
        setVisibility(View.VISIBLE);
    }

    /** Hides the activity's keyboard when the search key is pressed. */
    public void attachTo(final Activity activity) {
        this.activity = activity;
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // Only the search action is consumed; any other action returns false and keeps
                    // its default handling, and a failure is logged and also returns false.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The keyboard is hidden through the activity passed to attachTo, not the
                        // field that bindMenuItem may later replace.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
                return false;
            }
        });
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }
}
