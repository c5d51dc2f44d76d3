/*
 * Starts the in-app browser activity under Robolectric with a link extra and a title-key extra. It
 * then checks, through the WebView shadow, that the link was the last URL loaded, and that the
 * action bar shows the readable text mapped from the key.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser loads the link it was started with, under the text of the title key it was given. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheLinkUnderTheTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("link", "https://portal.example/privacy-policy");
        // The extra holds a key, not display text: "termsprivacy" must come out as the title
        // asserted below.
        intent.putExtra("activityTitle", "termsprivacy");
        // setup() runs the activity through create, start and resume, so the page has already been
        // asked for when get() returns.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("https://portal.example/privacy-policy", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Terms and privacy policy", activity.getSupportActionBar().getTitle());
    }
}
