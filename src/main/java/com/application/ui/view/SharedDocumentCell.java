/*
 * Builds a file-list row entirely in code. A 40dp frame stacks an image under an extension label,
 * and a column with a title line and a value line takes the remaining width.
 * setTextAndValueAndTypeAndThumb sets every part on each call, so a reused row loses its earlier
 * badge and image.
 */
package com.application.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * A row of the file picker: an icon (or a badge with the file's extension), the name and a second
 * line (size, folder or free space).
 */
public class SharedDocumentCell extends LinearLayout {
    public static final String TAG = SharedDocumentCell.class.getSimpleName();

    public ImageView iconView;
    public TextView extensionView;
    public TextView titleView;
    public TextView valueView;

    public SharedDocumentCell(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes go through dp, e.g. at density 3 the 12dp side padding is 36px.
        int padding = dp(12);
        setPadding(padding, dp(8), padding, dp(8));

        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(dp(40), dp(40)));
        extensionView = new TextView(context);
        extensionView.setGravity(Gravity.CENTER);
        extensionView.setTextColor(Color.WHITE);
        extensionView.setBackgroundColor(0xFF607D8B);
        extensionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The label is added after the image, so in the frame it draws on top of it and covers it
        // when visible.
        iconFrame.addView(extensionView, new FrameLayout.LayoutParams(dp(40), dp(40)));
        addView(iconFrame, new LayoutParams(dp(40), dp(40)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF212121);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        valueView.setTextColor(0xFF757575);
        valueView.setSingleLine(true);
        texts.addView(titleView);
        texts.addView(valueView);
        // A width of 0 with weight 1 makes the text column fill what the 40dp icon leaves, and the
        // left margin repeats the row padding as the gap.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textParams.leftMargin = padding;
        addView(texts, textParams);
    }

    public final int dp(int value) {
        // The product is truncated, not rounded: 12dp at density 1.5 is 18px, and 7dp at 1.5 is
        // 10px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * title and value are the two lines. A type (e.g. "PDF") shows as a badge in place of the icon;
     * otherwise iconRes is shown, or the thumb image file when one is given.
     */
    public void setTextAndValueAndTypeAndThumb(String title, String value, String type, String thumb, int iconRes) {
        titleView.setText(title);
        valueView.setText(value);
        // Only null hides the badge; an empty type still shows an empty coloured square over the
        // icon.
        if (type != null) {
            extensionView.setText(type);
            extensionView.setVisibility(View.VISIBLE);
        } else {
            extensionView.setVisibility(View.GONE);
        }
        // A thumbnail path wins over the resource, and an iconRes of 0 means none; clearing the
        // image otherwise stops a reused row from keeping the last picture.
        if (!TextUtils.isEmpty(thumb)) {
            iconView.setImageURI(Uri.fromFile(new File(thumb)));
        } else if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setImageDrawable(null);
        }
    }
}
