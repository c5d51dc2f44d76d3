package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Universal;

import unnamed.ActivityNavigator;
import unnamed.BaseActivity;
import unnamed.Logger;

/**
 * In-app browser: loads the extra "link" in a WebView under a toolbar titled with the extra
 * "activityTitle" (a key's text, see strings web_title_*). The other extras (category, moduleId, id, position, universal_object) are kept
 * for the caller's context.
 */
public class WebViewActivity extends BaseActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();

    public WebView webView;
    public Toolbar toolbar;
    public String link, activityTitle, category, moduleId, id;
    public int position;
    public Universal universal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        try {
            readExtras(getIntent());
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // A key ("termsprivacy", "open", "scorm") shows its text; any other title (a banner's) itself.
            int titleId = getResources().getIdentifier("web_title_" + activityTitle, "string", getPackageName());
            getSupportActionBar().setTitle(titleId != 0 ? getString(titleId) : activityTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            webView = findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(link);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void readExtras(Intent intent) {
        link = intent.getStringExtra("link");
        activityTitle = intent.getStringExtra("activityTitle");
        category = intent.getStringExtra("category");
        moduleId = intent.getStringExtra("moduleId");
        id = intent.getStringExtra("id");
        position = intent.getIntExtra("position", -1);
        universal = intent.getParcelableExtra("universal_object");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        ActivityNavigator.applyExitTransition(this);
    }
}
