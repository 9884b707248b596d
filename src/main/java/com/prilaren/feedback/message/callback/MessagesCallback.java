/*
 * Delivers a list of messages together with a failure flag and a hasMore flag, as loadHistory
 * receives them.
 */
package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.message.Message;

import java.util.List;

public interface MessagesCallback {
    void onMessagesResult(boolean failed, boolean hasMore, List<Message> messages);
}
