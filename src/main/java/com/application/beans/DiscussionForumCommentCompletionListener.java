package com.application.beans;

import java.util.ArrayList;

/**
 * Result of a discussion-reply load (BroadcastManager.loadDiscussionReplies): the replies, a
 * request code, a second code and a flag.
 */
public interface DiscussionForumCommentCompletionListener {

    void onCompleteAction(ArrayList<MobcastComment> items, int requestCode, int code, boolean flag);
}
