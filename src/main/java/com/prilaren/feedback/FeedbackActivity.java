package com.prilaren.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.keyboard.KeyboardVisibilityListener;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageAdapter;
import com.prilaren.feedback.message.TalkManager;
import com.prilaren.resources.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback chat. It shows the stored conversation, then what the server has that is newer
 * (replies of the support team, each followed by a "solved?" row), then, when no question is
 * open, the first auto reply with the question options. Picking a question sends it and shows
 * the reply for its type; each text sent is followed by the next auto reply. Scrolling to the top
 * loads earlier messages from the server.
 */
public class FeedbackActivity extends AppCompatActivity implements TalkManager.TalkListener {

    private RecyclerView messagesRv;
    private EditText messageEt;
    private MessageAdapter adapter;
    private KeyboardVisibilityListener keyboardListener;
    private TalkManager talkManager;

    // The newest msgId shown; what the newest page has above it came in meanwhile.
    private long lastMsgId;
    // The reply that the "solved?" row asks about.
    private long askMsgId;
    private boolean loadingNewest;
    private boolean loadingHistory;
    private boolean noMoreHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_feedback);
        messagesRv = findViewById(AppResources.id.rv_messages);
        messageEt = findViewById(AppResources.id.et_message);

        adapter = new MessageAdapter();
        adapter.setOptionListener(this::onOptionSelected);
        adapter.setAskListener(this::onAskAnswered);
        messagesRv.setLayoutManager(new LinearLayoutManager(this));
        messagesRv.setAdapter(adapter);
        messagesRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!recyclerView.canScrollVertically(-1)) {
                    loadEarlierMessages();
                }
            }
        });
        findViewById(AppResources.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        keyboardListener = new KeyboardVisibilityListener(findViewById(android.R.id.content),
                new KeyboardVisibilityListener.KeyboardCallback() {
                    @Override
                    public void onKeyboardShown(int height) {
                        scrollToBottom();
                    }

                    @Override
                    public void onKeyboardHidden() {
                    }
                });

        talkManager = TalkManager.getInstance();
        talkManager.setListener(this);
        talkManager.load();
        // The newest page comes first, the auto replies after it, so they end up below it.
        loadingNewest = true;
        talkManager.loadHistory(0);
    }

    @Override
    protected void onDestroy() {
        findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        talkManager.release();
        super.onDestroy();
    }

    private void onOptionSelected(AppQuestion question) {
        // Kept in the adapter so the option row stays on the picked question when it is bound again.
        adapter.setAppQuestion(question);
        talkManager.askQuestion(question, failed -> {
            if (!failed) {
                talkManager.sendNextAutoReply();
            }
        });
    }

    private void onAskAnswered(boolean yes) {
        if (yes) {
            talkManager.resolveQuestion(askMsgId);
        } else {
            adapter.removeAskMessages();
        }
    }

    private void sendText() {
        String content = messageEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        talkManager.sendTextWithCallback(content, failed -> {
            if (!failed) {
                messageEt.setText("");
                talkManager.sendNextAutoReply();
            }
        });
    }

    private void loadEarlierMessages() {
        if (loadingHistory || noMoreHistory || adapter.getFirstMsgId() <= 0) {
            return;
        }
        loadingHistory = true;
        talkManager.loadHistory(adapter.getFirstMsgId());
    }

    /**
     * After a reply of the support team that was not asked about yet, asks whether it solved the
     * question.
     */
    private void askIfSolved() {
        Message reply = adapter.findLastUserMessage();
        if (reply != null && !talkManager.hasReplyAfter(reply.getMsgId())) {
            talkManager.markReplied(reply.getMsgId());
            askMsgId = reply.getMsgId();
            onMessageAdded(Message.createAskMessage());
        }
    }

    private void scrollToBottom() {
        if (adapter.getMessageCount() > 0) {
            messagesRv.scrollToPosition(adapter.getLastPosition());
        }
    }

    @Override
    public void onMessagesLoaded(List<Message> messages) {
        adapter.setMessages(messages);
        for (Message message : messages) {
            lastMsgId = Math.max(lastMsgId, message.getMsgId());
        }
        scrollToBottom();
    }

    @Override
    public void onMessageAdded(Message message) {
        adapter.addMessage(message);
        lastMsgId = Math.max(lastMsgId, message.getMsgId());
        scrollToBottom();
    }

    @Override
    public void onMessageSendFailed(Message message) {
        Toast.makeText(this, AppResources.string.feedback_send_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQuestionSolved() {
        // A new bout starts: the old options and the ask row go, and the auto replies start over
        // with a fresh question list.
        adapter.removeOptionMessages();
        adapter.removeAskMessages();
        adapter.setAppQuestion(null);
        talkManager.loadAutoReply();
    }

    @Override
    public void onAutoReplyReady() {
        if (talkManager.isSolved()) {
            talkManager.restartAutoReply();
        }
    }

    @Override
    public void onAutoReplyFailed() {
        Toast.makeText(this, AppResources.string.feedback_network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendFailed() {
        Toast.makeText(this, AppResources.string.feedback_send_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHistoryFailed() {
        if (loadingNewest) {
            loadingNewest = false;
            talkManager.loadAutoReply();
        } else {
            loadingHistory = false;
        }
    }

    @Override
    public void onMoreMessagesLoaded(long csid, List<Message> msgs) {
        if (csid == 0) {
            loadingNewest = false;
            List<Message> newer = new ArrayList<>();
            for (Message message : msgs) {
                if (message.getMsgId() > lastMsgId) {
                    newer.add(message);
                }
            }
            for (Message message : newer) {
                onMessageAdded(message);
            }
            askIfSolved();
            talkManager.loadAutoReply();
        } else {
            loadingHistory = false;
            noMoreHistory = msgs.isEmpty();
            adapter.prependMessages(msgs);
        }
    }
}
