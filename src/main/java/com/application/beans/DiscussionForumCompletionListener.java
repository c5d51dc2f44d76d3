package com.application.beans;

import java.util.ArrayList;

/**
 * Result of a discussion-forum list load (BroadcastManager.loadDiscussionForum): the items, a
 * request code, a second code and a flag.
 */
public interface DiscussionForumCompletionListener {

    void onCompleteAction(ArrayList<DiscussionForumItem> items, int requestCode, int code, boolean flag);
}
