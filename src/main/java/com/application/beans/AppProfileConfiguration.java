/*
 * Reads the profile screen settings from a configuration JSON object at construction time. The
 * four switches are kept as raw text, and the list of fields to display is kept as a JsonArray.
 * Each value that is missing or null keeps its default, "" or an empty array.
 */
package com.application.beans;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AppProfileConfiguration {
    public String
            ShowQRCode = "",
            ShowLogoutButton = "",
            ShowProfilePicture = "",
            UploadProfilePicture = "";

    public JsonArray DisplayFields = new JsonArray();

    /**
     * An exception, such as a non-string switch value, is printed and stops the remaining keys, so
     * later fields keep their defaults.
     */
    public AppProfileConfiguration(JsonObject AppConfiguration) {
        try {

            if (AppConfiguration.has("ShowQRCode") && !AppConfiguration.get("ShowQRCode").isJsonNull()) {
                ShowQRCode = AppConfiguration.get("ShowQRCode").getAsString();
            }

            if (AppConfiguration.has("ShowLogoutButton") && !AppConfiguration.get("ShowLogoutButton").isJsonNull()) {
                ShowLogoutButton = AppConfiguration.get("ShowLogoutButton").getAsString();
            }

            if (AppConfiguration.has("ShowProfilePicture") && !AppConfiguration.get("ShowProfilePicture").isJsonNull()) {
                ShowProfilePicture = AppConfiguration.get("ShowProfilePicture").getAsString();
            }

            if (AppConfiguration.has("UploadProfilePicture") && !AppConfiguration.get("UploadProfilePicture").isJsonNull()) {
                UploadProfilePicture = AppConfiguration.get("UploadProfilePicture").getAsString();
            }

            if (AppConfiguration.has("DisplayFields") && !AppConfiguration.get("DisplayFields").isJsonNull()) {
                // A DisplayFields value that is not an array makes getAsJsonArray throw; since
                // this is the last step, the four switches read above are kept.
                DisplayFields = AppConfiguration.get("DisplayFields").getAsJsonArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonArray getDisplayFields() {
        return DisplayFields;
    }

    public String getShowLogoutButton() {
        return ShowLogoutButton;
    }

    public String getShowProfilePicture() {
        return ShowProfilePicture;
    }

    public String getShowQRCode() {
        return ShowQRCode;
    }

    public String getUploadProfilePicture() {
        return UploadProfilePicture;
    }
}
