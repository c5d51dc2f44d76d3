/*
 * Holds two strings filled from a JSON object and is Serializable. Two instances count as equal
 * when their ItemOne values match, and hashCode uses only ItemOne to stay consistent with that.
 */
package com.application.beans;

import java.io.Serializable;

import com.google.gson.JsonObject;

public class SampleBean implements Serializable {

    public static final String TAG = SampleBean.class.getSimpleName();
    public String ItemOne = "",ItemTwo = "";

   /**
    * A missing or JSON-null key keeps the "" default, and any exception is printed, not thrown.
    */
   public void dataSetter(JsonObject dataJsonObject) {
       try {
           if (dataJsonObject.has("ItemOne") && !dataJsonObject.get("ItemOne").isJsonNull()) {
               ItemOne = dataJsonObject.get("ItemOne").getAsString();
           }

           if (dataJsonObject.has("ItemTwo") && !dataJsonObject.get("ItemTwo").isJsonNull()) {
               ItemTwo = dataJsonObject.get("ItemTwo").getAsString();
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * ItemTwo is ignored, so two beans with the same ItemOne but different ItemTwo are equal and a
     * HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof SampleBean){
            String title = ((SampleBean) obj).getItemOne();
            if(getItemOne().equals(title))
                return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getItemOne() == null ? 0 : getItemOne().hashCode();
    }

    public String getItemOne() {
        return ItemOne;
    }

    public String getItemTwo() {
        return ItemTwo;
    }



}
