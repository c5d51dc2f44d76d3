package com.application.beans;

import com.google.gson.JsonObject;

import unnamed.Logger;

/**
 * One module of the manager dashboard meta (Modules[]): the tab's module id, its title, its
 * priority and whether it is hidden ("0" shown, "1" hidden).
 */
public class ModuleTag {
    public static final String TAG = ModuleTag.class.getSimpleName();

    public String ModuleID = "";
    public String ModuleClientName = "";
    public String Priority = "0";
    public String IsHidden = "0";

    /** Copies each key that is present and not null; the others keep their defaults. */
    public ModuleTag(JsonObject jsonObject) {
        try {
            if (jsonObject.has("ModuleID") && !jsonObject.get("ModuleID").isJsonNull())
                ModuleID = jsonObject.get("ModuleID").getAsString();
            if (jsonObject.has("ModuleClientName") && !jsonObject.get("ModuleClientName").isJsonNull())
                ModuleClientName = jsonObject.get("ModuleClientName").getAsString();
            if (jsonObject.has("Priority") && !jsonObject.get("Priority").isJsonNull())
                Priority = jsonObject.get("Priority").getAsString();
            if (jsonObject.has("IsHidden") && !jsonObject.get("IsHidden").isJsonNull())
                IsHidden = jsonObject.get("IsHidden").getAsString();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public String getModuleID() {
        return ModuleID;
    }

    public String getModuleClientName() {
        return ModuleClientName;
    }

    public String getPriority() {
        return Priority;
    }

    public String getIsHidden() {
        return IsHidden;
    }
}
