/*
 * Holds the common parts of a server reply: message, status code, and the data and meta sections
 * stored as JSON text. dataSetter keeps data only when it is an array and meta only when it is an
 * object, so callers can always parse the defaults "[]" and "{}". The object also passes between
 * components as a Parcelable.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class ApiResponse implements Parcelable {
    public static final String TAG = ApiResponse.class.getSimpleName();

    public String
            message = "",
            status_code = "",
            data = "[]",
            meta = "{}";

    public ApiResponse() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public ApiResponse(Parcel in) {
        message = in.readString();
        status_code = in.readString();
        data = in.readString();
        meta = in.readString();
    }

    public void dataSetter(JsonObject dataJsonObject) {
        try {

            // Each key is optional; a missing or null key keeps the field's current value.
            if (dataJsonObject.has("message") && !dataJsonObject.get("message").isJsonNull()) {
                message = dataJsonObject.get("message").getAsString();
            }

            if (dataJsonObject.has("status_code") && !dataJsonObject.get("status_code").isJsonNull()) {
                status_code = dataJsonObject.get("status_code").getAsString();
            }

            // When data is an object or a primitive rather than an array, it is ignored and the
            // field stays "[]" on a new instance.
            if (dataJsonObject.has("data") && !dataJsonObject.get("data").isJsonNull() && dataJsonObject.get("data").isJsonArray()) {
                data = dataJsonObject.get("data").getAsJsonArray().toString();
            }

            // When meta is anything other than an object, it is ignored and the field stays "{}".
            if (dataJsonObject.has("meta") && !dataJsonObject.get("meta").isJsonNull() && dataJsonObject.get("meta").isJsonObject()) {
                meta = dataJsonObject.get("meta").getAsJsonObject().toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getData() {
        return data;
    }

    public String getMeta() {
        return meta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(status_code);
        dest.writeString(data);
        dest.writeString(meta);
    }

    public static final Creator<ApiResponse> CREATOR = new Creator<ApiResponse>() {
        @Override
        public ApiResponse createFromParcel(Parcel in) {
            return new ApiResponse(in);
        }

        @Override
        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };
}
