/*
 * Holds one answer option of a question, filled from a JSON object and passed between components
 * as a Parcelable. The correctness flag is kept as the raw text, and getIsCorrect turns it into a
 * boolean.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class AnswersQuestion implements Parcelable {
    public static final String TAG = AnswersQuestion.class.getSimpleName();

    public String
            AnswerID = "",
            Title = "",
            IsCorrect = "";

    public AnswersQuestion() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public AnswersQuestion(Parcel in) {
        AnswerID = in.readString();
        Title = in.readString();
        IsCorrect = in.readString();
    }

    public void dataSetter(JsonObject dataJsonObject) {
        try {

            if (dataJsonObject.has("AnswerID") && !dataJsonObject.get("AnswerID").isJsonNull()) {
                AnswerID = dataJsonObject.get("AnswerID").getAsString();
            }

            if (dataJsonObject.has("Title") && !dataJsonObject.get("Title").isJsonNull()) {
                Title = dataJsonObject.get("Title").getAsString();
                // Replaces each pair of commas with one, scanning left to right without overlap,
                // so "a,,b" becomes "a,b" and ",,," becomes ",,".
                Title = Title.replaceAll(",,", ",");
            }

            if (dataJsonObject.has("IsCorrect") && !dataJsonObject.get("IsCorrect").isJsonNull()) {
                IsCorrect = dataJsonObject.get("IsCorrect").getAsString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAnswerID() {
        return AnswerID;
    }

    public String getTitle() {
        return Title;
    }

    /**
     * True for "true" in any case or for "1"; "0", "", "yes" and any other text give false.
     */
    public boolean getIsCorrect() {
        return IsCorrect.equalsIgnoreCase("true") || IsCorrect.equalsIgnoreCase("1");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AnswerID);
        dest.writeString(Title);
        dest.writeString(IsCorrect);
    }

    public static final Creator<AnswersQuestion> CREATOR = new Creator<AnswersQuestion>() {
        @Override
        public AnswersQuestion createFromParcel(Parcel in) {
            return new AnswersQuestion(in);
        }

        @Override
        public AnswersQuestion[] newArray(int size) {
            return new AnswersQuestion[size];
        }
    };
}
