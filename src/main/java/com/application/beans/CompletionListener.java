package com.application.beans;

import java.util.ArrayList;

/**
 * Result of a broadcast load (BroadcastManager, MediaUniversalRepository): the items, a request
 * code, a second code/count and a flag (BroadcastManager passes (list, 1000, requestType, hasMoreItems)).
 */
public interface CompletionListener {

    void onCompleteAction(ArrayList<Universal> items, int requestCode, int code, boolean flag);
}
