package com.application.beans;

import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;

import unnamed.Logger;

/**
 * The employee of a password login (data[0] of the login response), stored into the preferences
 * the rest of the app reads.
 */
public class EmployeeDetail {
    public static final String TAG = EmployeeDetail.class.getSimpleName();

    public String
            EmployeeID = "",
            UserID = "",
            UserName = "",
            EmployeeName = "",
            EmployeeEmailAddress = "",
            EmployeeMobileNumber = "",
            EmployeeProfilePictureURL = "",
            UserType = "",
            BirthdayYear = "",
            AccessToken = "",
            APIToken = "";

    public EmployeeDetail(JsonObject jsonObject) {
        try {
            EmployeeID = getString(jsonObject, "EmployeeID");
            UserID = getString(jsonObject, "UserID");
            UserName = getString(jsonObject, "UserName");
            EmployeeName = getString(jsonObject, "EmployeeName");
            EmployeeEmailAddress = getString(jsonObject, "EmployeeEmailAddress");
            EmployeeMobileNumber = getString(jsonObject, "EmployeeMobileNumber");
            EmployeeProfilePictureURL = getString(jsonObject, "EmployeeProfilePictureURL");
            UserType = getString(jsonObject, "UserType");
            BirthdayYear = getString(jsonObject, "BirthdayYear");
            AccessToken = getString(jsonObject, "AccessToken");
            APIToken = getString(jsonObject, "APIToken");
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** The field's text; "" when it is absent or null. */
    public static String getString(JsonObject jsonObject, String key) {
        if (jsonObject.has(key) && !jsonObject.get(key).isJsonNull()) {
            return jsonObject.get(key).getAsString();
        }
        return "";
    }

    /**
     * Writes the employee into the preferences. UserID and UserName are read back through
     * getUserId()/getUserName(), which the preferences keep under the employee id and name; the
     * access token is the session token (the login's Authorization-Token replaces it when sent),
     * and getApiToken() reads the same token.
     */
    public void setUserDetailsAppPreferences() {
        try {
            AppPreferences preferences = ApplicationLoader.getInstance().getPreferences();
            preferences.setEmployeeId(EmployeeID);
            preferences.setEmployeeName(EmployeeName);
            preferences.setEmployeeEmail(EmployeeEmailAddress);
            preferences.setUserMobileNumber(EmployeeMobileNumber);
            preferences.setEmployeeProfilePictureUrl(EmployeeProfilePictureURL);
            preferences.setUserType(UserType);
            preferences.setBirthdayYear(BirthdayYear);
            preferences.setAuthToken(AccessToken);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
