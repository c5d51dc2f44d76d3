/*
 * Holds a tag id and name read from a Gson JSON object, kept Serializable and compared by id. The
 * JSON constructor just calls dataSetter. equals matches another TagModel or an Event by their tag
 * id, and toString returns the name.
 */
package com.application.beans;

import java.io.Serializable;

import com.google.gson.JsonObject;

public class TagModel implements Serializable {

    public static final String TAG = TagModel.class.getSimpleName();

    public String TagID = "";
    public String TagName = "";

    public String getTagID() {
        return TagID;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagID(String tagID) {
        TagID = tagID;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    public TagModel() {

    }

    public TagModel(JsonObject jsonObject) {
        dataSetter(jsonObject);
    }

    /**
     * Method used to assign data to instance variables from json
     *
     * @param jsonObject json object to be passed
     */
    public void dataSetter(JsonObject jsonObject) {
        try {

            // A missing or JSON null key leaves the field at its previous value, which is "" for a
            // new object.
            if (jsonObject.has("TagID") && !jsonObject.get("TagID").isJsonNull())
                this.TagID = jsonObject.get("TagID").getAsString();

            if (jsonObject.has("TagName") && !jsonObject.get("TagName").isJsonNull())
                this.TagName = jsonObject.get("TagName").getAsString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean sameTagID = false;

        if (object != null && object instanceof Event) {
            String tagID = ((Event) object).getTagID();
            sameTagID = this.getTagID().equals(tagID);
        }else if (object != null && object instanceof TagModel) {
            String tagID = ((TagModel) object).getTagID();
            if(this.getTagID().equals(tagID))
            sameTagID =true;
        }

        return sameTagID;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; two TagModels that are equal by id therefore share a hash code.
        return getTagID() == null ? 0 : getTagID().hashCode();
    }

    @Override
    public String toString() {
        // Returns only the name, so any code that shows this object as text shows the tag name.
        return getTagName();
    }

}
