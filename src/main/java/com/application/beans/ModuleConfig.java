/*
 * Holds the settings of one home-grid tile as public fields with plain getters and setters, and
 * does no parsing or checking of its own. Its defaults keep fresh objects free of nulls: strings
 * start empty, both group fields start as "0" with isGroup false, the two enable flags start as
 * the text "false", and the tag list starts as the text of an empty JSON array. Flags and priority
 * are kept as strings, and broadcastTags stays unparsed JSON text, so callers convert or parse
 * them where they read them.
 */
package com.application.beans;

/**
 * One tile of the home grid: a module or a group of modules ("G-" + GroupID), as stored in the
 * modules table (ModuleUris) by BannerModuleFragment.saveModule.
 */
public class ModuleConfig {
    public static final String TAG = ModuleConfig.class.getSimpleName();

    public String mModuleID = "";
    public String mName = "";
    public String mClientName = "";
    public String mColor = "";
    /**
     * Priority is kept as text, and comparing it as a string puts "10" before "9", so numeric
     * ordering needs parsing first.
     */
    public String mPriority = "";
    public String mIconURL = "";
    public String mIconPath = "";
    public String mIconName = "";
    /**
     * Together with mGroupType set to "0" and isGroup set to false, a fresh object reads as a
     * single ungrouped module until these fields are set.
     */
    public String mGroupId = "0";
    public String mGroupType = "0";
    public boolean isGroup = false;
    /**
     * Count shown on the tile, starting at zero.
     */
    public int mUnread = 0;
    public String mUiType = "";
    /**
     * Kept as text, like isFilterEnabled, so callers compare against strings such as "true" or
     * "false" rather than testing a boolean.
     */
    public String isTagListEnabled = "false";
    public String isFilterEnabled = "false";
    public String tagTemplateType = "";
    /**
     * Defaults to the text of an empty JSON array, so a fresh object already holds valid JSON for
     * this field.
     */
    public String broadcastTags = "[]";

    public String getmModuleID() { return mModuleID; }

    public void setmModuleID(String mModuleID) { this.mModuleID = mModuleID; }

    public String getmName() { return mName; }

    public void setmName(String mName) { this.mName = mName; }

    public String getmClientName() { return mClientName; }

    public void setmClientName(String mClientName) { this.mClientName = mClientName; }

    public String getmColor() { return mColor; }

    public void setmColor(String mColor) { this.mColor = mColor; }

    public String getmPriority() { return mPriority; }

    public void setmPriority(String mPriority) { this.mPriority = mPriority; }

    public String getmIconURL() { return mIconURL; }

    public void setmIconURL(String mIconURL) { this.mIconURL = mIconURL; }

    public String getmIconPath() { return mIconPath; }

    public void setmIconPath(String mIconPath) { this.mIconPath = mIconPath; }

    public String getmIconName() { return mIconName; }

    public void setmIconName(String mIconName) { this.mIconName = mIconName; }

    public String getmGroupId() { return mGroupId; }

    public void setmGroupId(String mGroupId) { this.mGroupId = mGroupId; }

    public String getmGroupType() { return mGroupType; }

    public void setmGroupType(String mGroupType) { this.mGroupType = mGroupType; }

    public boolean isGroup() { return isGroup; }

    /**
     * Sets the isGroup field; the setter is named setGroup while the field keeps its "is" prefix.
     */
    public void setGroup(boolean group) { this.isGroup = group; }

    public int getmUnread() { return mUnread; }

    public void setmUnread(int mUnread) { this.mUnread = mUnread; }

    /** "GRID" on the home screen, "LIST" in a group's screen. */
    public void setmUiType(String mUiType) { this.mUiType = mUiType; }

    public String getIsTagListEnabled() { return isTagListEnabled; }

    public void setIsTagListEnabled(String isTagListEnabled) { this.isTagListEnabled = isTagListEnabled; }

    public String getIsFilterEnabled() { return isFilterEnabled; }

    public void setIsFilterEnabled(String isFilterEnabled) { this.isFilterEnabled = isFilterEnabled; }

    public String getTagTemplateType() { return tagTemplateType; }

    public void setTagTemplateType(String tagTemplateType) { this.tagTemplateType = tagTemplateType; }

    /** JSON array text of the module's tags ("[]" when none). */
    public String getBroadcastTags() { return broadcastTags; }

    public void setBroadcastTags(String broadcastTags) { this.broadcastTags = broadcastTags; }
}
