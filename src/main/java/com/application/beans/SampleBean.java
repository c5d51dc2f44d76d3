package com.application.beans;

import java.io.Serializable;

import unnamed.JsonObject;

public class SampleBean implements Serializable {

    public static final String TAG = SampleBean.class.getSimpleName();
    public String ItemOne = "",ItemTwo = "";

   public void dataSetter(JsonObject dataJsonObject) {
       try {
           if (dataJsonObject.c("ItemOne") && !dataJsonObject.a("ItemOne").m()) {
               ItemOne = dataJsonObject.a("ItemOne").g();
           }

           if (dataJsonObject.c("ItemTwo") && !dataJsonObject.a("ItemTwo").m()) {
               ItemTwo = dataJsonObject.a("ItemTwo").g();
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Two beans are equal when ItemOne matches exactly, case-sensitive; ItemTwo is ignored. This
     * bean's ItemOne must not be null.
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

    public String getItemOne() {
        return ItemOne;
    }

    public String getItemTwo() {
        return ItemTwo;
    }



}
