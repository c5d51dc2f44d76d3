/*
 * Sends app usage events to Firebase Analytics through a lazily created shared instance.
 * getInstance sets up the analytics client once and tags it with the stored employee ID and fixed
 * application details. actionPerformed and screenVisited each build a Bundle of the non-empty
 * values given, add device, version, employee and timestamp fields, and log one named event.
 * screenVisitedDetails maps a numeric source code to a source label and calls screenVisited for a
 * module's detail screen.
 */
package com.application.beans;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.Logger;

public class MixPanel {

    public static final String TAG = MixPanel.class.getSimpleName();
    /**
     * Set in the same block as mFirebaseAnalytics inside getInstance, so once the client exists
     * this instance does too.
     */
    public static MixPanel mixPanel;
    public static FirebaseAnalytics mFirebaseAnalytics = null;

    public static MixPanel getInstance() {

        // Setup runs only while the client is null. The employee ID for the user ID and user
        // property is read only at this moment, though each event below reads the current ID
        // again.
        if (mFirebaseAnalytics == null) {
            String eid = ApplicationLoader.getInstance().getPreferences().getEmployeeId();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationLoader.getInstance());
            mFirebaseAnalytics.setUserId(eid);
            mFirebaseAnalytics.setUserProperty("EmployeeID", eid);
            mFirebaseAnalytics.setUserProperty("ApplicationID", "com.example.app");
            mFirebaseAnalytics.setUserProperty("ApplicationVersion", "1.3.2");
            mixPanel = new MixPanel();
        }
        return mixPanel;
    }


    public void actionPerformed(String Action, String ScreenName, String FileNames, String TagName, String FileName, String FileID, String Type, String Duration, String AttemptNumber, String AttemptLimit, String ScorePercentage, String Comment, String BroadcastTitle, String ModuleName, String KeyWord) {
        // Passes null for BannerURL and TagSelected, so those two keys are left out of the event.
        actionPerformed(Action, ScreenName, FileNames, TagName, FileName, FileID, Type, Duration, AttemptNumber, AttemptLimit, ScorePercentage, Comment, BroadcastTitle, ModuleName, KeyWord, null, null);
    }

    public void actionPerformed(String Action, String ScreenName, String FileNames, String TagName, String FileName, String FileID, String Type, String Duration, String AttemptNumber, String AttemptLimit, String ScorePercentage, String Comment, String BroadcastTitle, String ModuleName, String KeyWord, String BannerURL, String TagSelected) {

        // Returns without logging until getInstance has created the client.
        if (mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();

        // Each argument is added only when it is non-null and non-empty, so absent values produce
        // missing keys rather than empty ones.
        if (!TextUtils.isEmpty(Action))
            bundle.putString("Action", Action);

        if (!TextUtils.isEmpty(BroadcastTitle))
            bundle.putString("BroadcastTitle", BroadcastTitle);

        if (!TextUtils.isEmpty(ModuleName))
            bundle.putString("ModuleName", ModuleName);

        if (!TextUtils.isEmpty(FileNames))
            bundle.putString("FileNames", FileNames);

        if (!TextUtils.isEmpty(FileName))
            bundle.putString("FileName", FileName);

        if (!TextUtils.isEmpty(FileID))
            bundle.putString("FileID", FileID);

        if (!TextUtils.isEmpty(Type))
            bundle.putString("Type", Type);

        if (!TextUtils.isEmpty(Duration))
            bundle.putString("Duration", Duration);

        if (!TextUtils.isEmpty(TagName))
            bundle.putString("TagName", TagName);

        if (!TextUtils.isEmpty(AttemptNumber))
            bundle.putString("AttemptNumber", AttemptNumber);

        if (!TextUtils.isEmpty(AttemptLimit))
            bundle.putString("AttemptLimit", AttemptLimit);

        if (!TextUtils.isEmpty(ScorePercentage))
            bundle.putString("ScorePercentage", ScorePercentage);

        if (!TextUtils.isEmpty(Comment))
            bundle.putString("Comment", Comment);

        // Key names differ from parameter names here: KeyWord goes under "Keyword" and ScreenName
        // under "Source".
        if (!TextUtils.isEmpty(KeyWord))
            bundle.putString("Keyword", KeyWord);

        if (!TextUtils.isEmpty(ScreenName))
            bundle.putString("Source", ScreenName);

        if (!TextUtils.isEmpty(BannerURL))
            bundle.putString("BannerURL", BannerURL);

        if (!TextUtils.isEmpty(TagSelected))
            bundle.putString("TagSelected", TagSelected);

        bundle.putString("DeviceName", Build.MODEL);
        bundle.putString("ApplicationVersion", "1.3.2");
        bundle.putString("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
        // The timestamp is the current time in milliseconds since the epoch, sent as decimal text.
        bundle.putString("Timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        mFirebaseAnalytics.logEvent("ActionPerformed", bundle);
    }

    public void screenVisited(String ScreenName, String Source, String Title, String BroadcastTitle) {

        if (mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();

        // Here ScreenName keeps its own key, unlike in actionPerformed, where it is sent as
        // Source.
        if (!TextUtils.isEmpty(ScreenName))
            bundle.putString("ScreenName", ScreenName);

        if (!TextUtils.isEmpty(Source))
            bundle.putString("Source", Source);

        if (!TextUtils.isEmpty(BroadcastTitle))
            bundle.putString("BroadcastTitle", BroadcastTitle);

        if (!TextUtils.isEmpty(Title))
            bundle.putString("Title", Title);

        bundle.putString("DeviceName", Build.MODEL);
        bundle.putString("ApplicationVersion", "1.3.2");
        bundle.putString("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
        bundle.putString("Timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        mFirebaseAnalytics.logEvent("ScreenVisited", bundle);

    }
    //Source 1-Module List , 2-Push Notification, 3-Notification List, 4-Search, 5- Banner
    public void screenVisitedDetails(String moduleName, Universal item, int Source) {
        try {
            // A null item skips logging altogether; calling getInstance also makes sure the client
            // is set up before any event is sent.
            if (item != null && getInstance() != null) {

                // Every branch builds the same screen name, the formatted module name plus "
                // Detail", and differs only in the source label. A Source outside 1 to 5 logs
                // nothing. Title is always null, and the item's title goes in as BroadcastTitle.
                if (Source == 1) {
                    // Concatenation turns a null moduleName into the text "null" before
                    // formatting.
                    moduleName = moduleName + "";
                    moduleName = AppUtils.formatName(moduleName) + " Detail";

                    MixPanel.getInstance().screenVisited(moduleName, "Module List", null, item.getTitle());
                } else if (Source == 2) {
                    moduleName = moduleName + "";
                    moduleName = AppUtils.formatName(moduleName) + " Detail";

                    MixPanel.getInstance().screenVisited(moduleName, "Push Notification", null, item.getTitle());
                } else if (Source == 3) {
                    moduleName = moduleName + "";
                    moduleName = AppUtils.formatName(moduleName) + " Detail";

                    MixPanel.getInstance().screenVisited(moduleName, "Notification List", null, item.getTitle());

                } else if (Source == 4) {

                    moduleName = moduleName + "";
                    moduleName = AppUtils.formatName(moduleName) + " Detail";


                    MixPanel.getInstance().screenVisited(moduleName, "Search", null, item.getTitle());

                } else if (Source == 5) {
                    moduleName = moduleName + "";
                    moduleName = AppUtils.formatName(moduleName) + " Detail";

                    MixPanel.getInstance().screenVisited(moduleName, "Banner", null, item.getTitle());
                }
            }
        } catch (Exception e) {
            // Any exception, such as one from item.getTitle or formatName, is logged and not
            // rethrown, so event tracking never interrupts the caller.
            Logger.log(TAG, e);
        }
    }
}
