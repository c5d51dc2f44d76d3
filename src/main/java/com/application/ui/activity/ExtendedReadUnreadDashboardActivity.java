package com.application.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.Logger;

/**
 * The manager dashboard's "user activity" screen for one module (extra moduleId). Nothing in the
 * app opens it with data of its own yet (ManagerDashboardActivity shows the link only with
 * isShowNext), so it shows the module's title and an empty message.
 */
public class ExtendedReadUnreadDashboardActivity extends BaseActivity2 {
    public static final String TAG = ExtendedReadUnreadDashboardActivity.class.getSimpleName();
    public String moduleId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_read_unread_dashboard);
        try {
            if (getIntent().hasExtra("moduleId"))
                moduleId = getIntent().getStringExtra("moduleId");
            AppCompatTextView title = findViewById(R.id.toolbar_title);
            title.setText(AppUtils.getModuleTitle(moduleId));
            ImageView back = findViewById(R.id.iv_toolbarNavigation);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.applyExitTransition(this);
    }
}
