package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;

import com.prilaren.feedback.message.MessageManager;
import com.prilaren.feedback.message.callback.CountCallback;

/**
 * What the app calls from outside the chat: open the feedback screen, ask how many replies of the
 * support team are unread.
 */
public class FeedbackManager {
    private static final FeedbackManager INSTANCE = new FeedbackManager();

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public void openFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * The count comes on the main thread; 0 when the server can't be reached.
     */
    public void requestUnreadCount(CountCallback callback) {
        MessageManager.getInstance().requestUnreadCount(callback);
    }
}
