/*
 * Shows one birthday entry in a closable screen, with the name, channel and location read from the
 * Intent extras. Empty or missing channel and location values are hidden rather than shown blank,
 * while the name is always set. The close button finishes the screen with a close transition.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;

import unnamed.ActivityNavigator;
import unnamed.BaseActivity2;
import unnamed.Logger;

/**
 * The logged-in employee's own birthday row of BirthdayActivity: name, channel and location from
 * the extras ({@code title}, {@code channel}, {@code location}).
 */
public class BirthdayDetailsActivity extends BaseActivity2 {

    public static final String TAG = BirthdayDetailsActivity.class.getSimpleName();

    public ImageView closeButton;
    public AppCompatTextView nameView, channelView, locationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_details);
        // onContentViewSet is called right after the layout is set and before any view is looked
        // up.
        onContentViewSet();
        try {
            closeButton = findViewById(R.id.birthday_details_close);
            nameView = findViewById(R.id.birthday_details_name);
            channelView = findViewById(R.id.birthday_details_channel);
            locationView = findViewById(R.id.birthday_details_location);
            Intent intent = getIntent();
            nameView.setText(intent.getStringExtra("title"));
            show(channelView, intent.getStringExtra("channel"));
            show(locationView, intent.getStringExtra("location"));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.applyCloseTransition(BirthdayDetailsActivity.this);
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Sets the text and then hides the view when the text is null or empty, so a missing extra
     * takes up no space.
     */
    public static void show(AppCompatTextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
