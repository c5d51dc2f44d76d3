package com.application.beans;

/**
 * A grievance title to choose from: a root grievance tag. The spinner shows toString(), the name.
 */
public class GrievanceCategory {
    public static final String TAG = GrievanceCategory.class.getSimpleName();

    public String tagId;
    public String tagName;

    public GrievanceCategory() {
    }

    public GrievanceCategory(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String toString() {
        return tagName;
    }
}
