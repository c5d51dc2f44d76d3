package com.application.beans;

/** Result of BroadcastManager.sendRequest: the raw response body on success or failure. */
public interface ResponseListener {

    void onSuccessResponse(String response);

    void onFailureResponse(String response);
}
