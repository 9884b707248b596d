/*
 * Runs one feedback conversation as a process-wide singleton. It builds user and auto-reply
 * messages, hands them to MessageManager to send, and reports each outcome to a single
 * TalkListener. Auto replies come from the AutoReplyResponse that loadAutoReply fetches, and
 * replyIndex walks through them. Messages can wait in pendingMessages and go out together in one
 * flushPendingMessages batch. QuestionState holds the current question, the last replied message
 * id and the solved status; load restores it from the LitePal store and release writes it back on
 * a background thread. Sending text reads questionState, so load, askQuestion, markReplied or
 * resolveQuestion must have set it first.
 */
package com.prilaren.feedback.message;

import android.text.TextUtils;
import android.util.Log;

import com.prilaren.feedback.FeedbackConfig;
import com.prilaren.feedback.http.response.AppAutoReply;
import com.prilaren.feedback.http.response.AppQuesTypeReply;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.message.callback.AutoReplyCallback;
import com.prilaren.feedback.message.callback.CompletionCallback;
import com.prilaren.feedback.message.callback.MessagesCallback;
import com.prilaren.feedback.message.callback.StatusCallback;

import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TalkManager {

    /**
     * Each method is called only while a listener is set; release clears the listener, after which
     * outcomes are dropped.
     */
    public interface TalkListener {

        void onMessagesLoaded(List<Message> messages);

        void onMessageAdded(Message message);

        void onMessageSendFailed(Message message);

        void onQuestionSolved();

        void onAutoReplyReady();

        void onAutoReplyFailed();

        void onSendFailed();

        void onHistoryFailed();

        /**
         * csid is the same value the caller passed to loadHistory, so the receiver can tell which
         * request the page answers.
         */
        void onMoreMessagesLoaded(long csid, List<Message> msgs);
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built the first time getInstance touches this
     * class, and JVM class initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final TalkManager INSTANCE = new TalkManager();
    }

    private QuestionState questionState;

    private TalkListener listener;

    /**
     * Messages waiting for the next batch send; addMessage appends to it, and flushPendingMessages
     * and release empty it.
     */
    private LinkedList<Message> pendingMessages;

    /**
     * Position of the next entry in autoReplyResponse.autoReplys; it is clamped on use, reset by
     * restartAutoReply and resolveQuestion, and kept across sessions through QuestionState.
     */
    private int replyIndex;
    private AutoReplyResponse autoReplyResponse;

    private TalkManager() {
        this.pendingMessages = new LinkedList<>();
    }

    public static TalkManager getInstance() {
        return TalkManager.SingletonHolder.INSTANCE;
    }

    public void setListener(TalkListener listener) {
        this.listener = listener;
    }

    /**
     * The queue is flushed first, and only a successful flush records the question and sends its
     * text with the caller's callback. attachAutoReply runs straight away, outside that callback,
     * so it happens even if the flush fails. A null question returns without ever calling the
     * callback.
     */
    public void askQuestion(final AppQuestion question, CompletionCallback callback) {
        if (question == null) {
            return;
        }
        flushPendingMessages(new CompletionCallback() {
            @Override
            public void onComplete(boolean failed) {
                if (failed) {
                    return;
                }
                // An existing state is reused so that lastReplyMsgId and the saved reply index
                // carry over into the new question.
                questionState = questionState == null ? new QuestionState() : questionState;
                questionState.setLastQuestion(question);
                questionState.setState(0);
                sendTextWithCallback(question.getContent(), callback);
            }
        });

        attachAutoReply(question);
    }

    private void notifyMessageAdded(Message message) {
        if (listener != null) {
            listener.onMessageAdded(message);
        }
    }

    /**
     * With flushAsap false, the message is shown at once, marked showed and left queued for a
     * later flush. With true, the whole queue is sent now, and the listener hears about it only
     * after a successful send.
     */
    private void addMessage(Message message, boolean flushAsap) {
        pendingMessages.add(message);
        if (!flushAsap) {
            if (listener != null) {
                listener.onMessageAdded(message);
            }
            message.setShowed(true);
        } else {
            flushPendingMessages(null);
        }
    }

    private void flushPendingMessages(final CompletionCallback callback) {
        // The queue is copied and then cleared, so anything added during the send goes into the
        // next batch and the callback reports exactly this batch.
        final List<Message> messages = new LinkedList<>();
        messages.addAll(pendingMessages);
        pendingMessages.clear();
        MessageManager.getInstance().sendMessages(messages, new CompletionCallback() {
            @Override
            public void onComplete(boolean failed) {
                // The caller's callback runs first, and it runs even when no listener is set.
                if (callback != null) {
                    callback.onComplete(failed);
                }
                if (listener == null) return;
                if (failed) {
                    listener.onSendFailed();
                } else {
                    for (Message msg : messages) {
                        // Messages already shown by addMessage with flushAsap false are skipped so
                        // they do not appear twice.
                        if (!msg.isShowed()) {
                            listener.onMessageAdded(msg);
                        }
                    }
                }
            }
        });
    }

    private void sendMessage(final Message message, final CompletionCallback callback) {
        // Tags the message with the current question's id; unlike a flush, this notifies the
        // listener before the caller's callback.
        message.setQid(questionState.getQid());
        MessageManager.getInstance().sendMessage(message, new CompletionCallback() {
            @Override
            public void onComplete(boolean failed) {
                if (listener != null) {
                    if (failed) {
                        listener.onSendFailed();
                    } else {
                        listener.onMessageAdded(message);
                    }
                }
                if (callback != null) {
                    callback.onComplete(failed);
                }
            }
        });
    }

    public void addAutoReplyText(String content) {
        Message message = Message.createAutoReplyTextMessage(content);
        addMessage(message, true);
    }

    public void showOptionMessage() {
        // The option message only goes to the listener. It is never queued or passed to
        // MessageManager, and it needs autoReplyResponse to be loaded.
        Message optionMessage = Message.createOptionMessage(autoReplyResponse.questions);
        notifyMessageAdded(optionMessage);
    }

    // Inserts the reply configured for the question's type right after the first auto reply.
    private void attachAutoReply(AppQuestion appQuestion) {
        if (appQuestion == null ||
                autoReplyResponse == null ||
                autoReplyResponse.autoReplaysIsNull() ||
                autoReplyResponse.questionTypeRepliesIsNull()) {
            return;
        }
        List<AppAutoReply> replies = autoReplyResponse.autoReplys;
        for (AppQuesTypeReply reply : autoReplyResponse.appQuesTypeReplies) {
            // Only the first type reply whose quesId matches the question's qid counts; if its
            // text for the configured language is empty, no reply is inserted.
            if (!reply.getQuesId().equals(appQuestion.qid)) continue;
            String content = reply.getReplayContent(FeedbackConfig.language);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            AppAutoReply appAutoReply = new AppAutoReply();
            appAutoReply.cContent = content;
            appAutoReply.eContent = content;
            // Setting both language fields to the same text makes the choice of language
            // irrelevant. The insert changes the shared autoReplys list, so a later
            // sendNextAutoReply that reaches index 1 sends this text, and each matching
            // askQuestion call inserts another entry.
            replies.add(1, appAutoReply);
            return;
        }
    }

    public void restartAutoReply() {
        replyIndex = 0;
        // The reset is also written into questionState, so questionState must not be null here.
        questionState.setLastReplyIndex(replyIndex);
        sendNextAutoReply();
    }

    public void sendNextAutoReply() {
        if (autoReplyResponse == null ||
                autoReplyResponse.autoReplaysIsNull()) {
            Log.e("TalkManager", "autoReplyMessage: 自动回复消息列表获取失败");
            if (listener != null) {
                listener.onAutoReplyFailed();
            }
            return;
        }
        // Clamping example: with 3 replies and replyIndex 5, min(2, 5) gives 2, so the last reply
        // is sent and replyIndex becomes 3. The next call clamps back to 2 and sends the last
        // reply again, and a negative index starts from 0.
        replyIndex = Math.max(0, replyIndex);
        replyIndex = Math.min(autoReplyResponse.autoReplys.size() - 1, replyIndex);
        Message msg = Message.createAutoReplyTextMessage(
                autoReplyResponse.autoReplys.get(replyIndex++).getReplyContent());

        // The first auto reply is shown at once and followed by the question options.
        if (replyIndex == 1) {
            // The message is only displayed and stays queued, so it is sent with the next flush,
            // such as the one askQuestion starts.
            addMessage(msg, false);
            showOptionMessage();
        } else {
            addMessage(msg, true);
        }
    }

    public void sendText(String content) {
        sendTextWithCallback(content, null);
    }

    public void sendTextWithCallback(String content, CompletionCallback callback) {
        Message msg = Message.createUserTextMessage(content);
        sendMessage(msg, callback);
    }

    public boolean isSolved() {
        return questionState != null && questionState.isSolved();
    }

    public boolean hasReplyAfter(long msgId) {
        // A freshly loaded state has lastReplyMsgId -1, so this is false for any non-negative
        // msgId.
        return questionState != null && questionState.getLastReplyMsgId() >= msgId;
    }

    public void markReplied(long msgId) {
        if (questionState == null) {
            questionState = new QuestionState();
        }
        questionState.setLastReplyMsgId(msgId);
        questionState.setState(2);
    }


    public void resolveQuestion(final long msgId) {
        // The state is created before the request so the callback always has an object to update.
        if (questionState == null) {
            questionState = new QuestionState();
        }

        MessageManager.getInstance().solveQuestion(msgId, new StatusCallback() {
            @Override
            public void onStatus(boolean failed) {
                // The state changes only after MessageManager reports success. On success the
                // in-memory and stored reply indexes are both reset, so the auto replies start
                // again from the first one.
                if (!failed) {
                    questionState.setLastQuestion(null);
                    questionState.setState(1);
                    questionState.setLastReplyMsgId(msgId);
                    questionState.setLastReplyIndex(0);
                    replyIndex = 0;
                    if (listener != null) {
                        listener.onQuestionSolved();
                    }
                } else {
                    if (listener != null) {
                        listener.onSendFailed();
                    }
                }
            }
        });
    }

    public void load() {
        // The state is restored before listeners are notified, so handlers that call isSolved or
        // hasReplyAfter see the loaded values.
        loadQuestionState();
        notifyMessagesLoaded();
    }

    private void loadQuestionState() {
        // saveQuestionState deletes every row before saving, so findLast normally finds the single
        // row that was last written.
        questionState = DataSupport.findLast(QuestionState.class);
        if (questionState == null) {
            questionState = new QuestionState();
            questionState.setLastQuestion(null);
            questionState.setLastReplyMsgId(-1);
        } else {
            questionState.getLastQuestion();
        }
        // Auto replies pick up at the index saved by the last release.
        replyIndex = questionState.getLastReplyIndex();
    }

    private void notifyMessagesLoaded() {
        List<Message> messages = MessageManager.getInstance().getMessages();
        if (listener != null) {
            listener.onMessagesLoaded(messages);
        }
    }

    public void loadAutoReply() {
        MessageManager.getInstance().requestAutoReply(new AutoReplyCallback() {
            @Override
            public void onResult(boolean failed, AutoReplyResponse response) {
                // A failed or empty result leaves any earlier response in place.
                if (!failed && response != null) {
                    autoReplyResponse = response;
                    if (listener != null) {
                        listener.onAutoReplyReady();
                    }
                } else {
                    if (listener != null) {
                        listener.onAutoReplyFailed();
                    }
                }
            }
        });
    }

    public void loadHistory(final long csid) {
        // The history page is not stored here; it goes straight to the listener.
        MessageManager.getInstance().requestMessages(csid, new MessagesCallback() {
            @Override
            public void onMessagesResult(boolean failed, boolean hasMore, List<Message> messages) {
                if (!failed && messages != null) {
                    if (listener != null) {
                        listener.onMoreMessagesLoaded(csid, messages);
                    }
                } else {
                    if (listener != null) {
                        listener.onHistoryFailed();
                    }
                }
            }
        });
    }

    public void release() {
        // The listener is detached first so callbacks still in flight reach no listener. Queued
        // messages are thrown away unsent.
        detachListener();
        pendingMessages.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveQuestionState();
            }
        }).start();
    }

    private void saveQuestionState() {
        // Deleting first keeps at most one saved row for loadQuestionState to read.
        DataSupport.deleteAll(QuestionState.class);
        if (questionState != null) {
            // LitePal's clearSavedState marks the model as unsaved, so save inserts a new row
            // instead of updating the one just deleted.
            questionState.clearSavedState();
            questionState.setLastReplyIndex(replyIndex);
            Log.i("TalkManager", "questionState save=" + questionState.save());
        }
    }

    private void detachListener() {
        this.listener = null;
    }
}
