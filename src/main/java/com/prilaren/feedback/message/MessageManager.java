package com.prilaren.feedback.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.prilaren.feedback.http.ApiUrl;
import com.prilaren.feedback.http.HttpError;
import com.prilaren.feedback.http.HttpRequester;
import com.prilaren.feedback.http.response.AutoMsgSendResponse;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.message.callback.AutoReplyCallback;
import com.prilaren.feedback.message.callback.CompletionCallback;
import com.prilaren.feedback.message.callback.CountCallback;
import com.prilaren.feedback.message.callback.MessagesCallback;
import com.prilaren.feedback.message.callback.StatusCallback;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.litepal.crud.DataSupport;

/**
 * The feedback API and the local message store. Every request names this install by a device id
 * kept in the app's preferences; every callback runs on the main thread. A message is stored once
 * the server has given it its msgId, so the store holds the conversation in msgId order.
 */
public class MessageManager {
    // messages in one page of history
    private static final int PAGE_SIZE = 20;

    private static final MessageManager INSTANCE = new MessageManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String deviceId;

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends auto replies that were shown to the user, so the server keeps the whole conversation;
     * they are stored as auto replies. An empty list succeeds without a request.
     */
    public void sendMessages(final List<Message> messages, final CompletionCallback callback) {
        if (messages.isEmpty()) {
            mainHandler.post(() -> callback.onComplete(false));
            return;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Message message : messages) {
            items.add(messageParams(message));
        }
        Map<String, Object> params = baseParams();
        params.put("messages", items);
        post(ApiUrl.autoMsgSendUrl, params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                AutoMsgSendResponse result = response == null ? null
                        : JsonUtil.deserialize(response, AutoMsgSendResponse.class);
                if (result == null || result.msgIds == null || result.msgIds.size() != messages.size()) {
                    callback.onComplete(true);
                    return;
                }
                for (int i = 0; i < messages.size(); i++) {
                    Message message = messages.get(i);
                    message.setMsgId(result.msgIds.get(i));
                    message.setAutoFlag(1);
                    message.save();
                }
                callback.onComplete(false);
            }
        });
    }

    /**
     * Sends one message of the user, tagged with its question (Message.getRequestQidString).
     */
    public void sendMessage(final Message message, final CompletionCallback callback) {
        Map<String, Object> params = baseParams();
        params.putAll(messageParams(message));
        post(ApiUrl.msgSendUrl, params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                Message sent = response == null ? null : JsonUtil.deserialize(response, Message.class);
                if (sent == null || sent.getMsgId() <= 0) {
                    callback.onComplete(true);
                    return;
                }
                message.setMsgId(sent.getMsgId());
                message.save();
                callback.onComplete(false);
            }
        });
    }

    /**
     * Tells the server the question answered by the message msgId is solved, which ends the bout.
     */
    public void solveQuestion(long msgId, final StatusCallback callback) {
        Map<String, Object> params = baseParams();
        params.put("msgId", msgId);
        post(ApiUrl.boutEndUrl, params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                callback.onStatus(response == null);
            }
        });
    }

    /**
     * The stored conversation, oldest first.
     */
    public List<Message> getMessages() {
        return DataSupport.order("msgId").find(Message.class);
    }

    public void requestAutoReply(final AutoReplyCallback callback) {
        post(ApiUrl.autoReplyListUrl, baseParams(), new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                AutoReplyResponse result = response == null ? null
                        : JsonUtil.deserialize(response, AutoReplyResponse.class);
                callback.onResult(result == null, result);
            }
        });
    }

    /**
     * One page of the conversation on the server, oldest first: the newest messages before csid, or
     * the newest of all when csid is 0. Messages not stored yet are stored. hasMore is true when
     * the page is full.
     */
    public void requestMessages(long csid, final MessagesCallback callback) {
        Map<String, Object> params = baseParams();
        params.put("csid", csid);
        params.put("size", PAGE_SIZE);
        post(ApiUrl.message2Url, params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                List<Message> messages = response == null ? null
                        : JsonUtil.<List<Message>>deserialize(response, List.class, Message.class);
                if (messages == null) {
                    callback.onMessagesResult(true, false, null);
                    return;
                }
                for (Message message : messages) {
                    if (!DataSupport.isExist(Message.class, "msgId = ?", String.valueOf(message.getMsgId()))) {
                        message.save();
                    }
                }
                callback.onMessagesResult(false, messages.size() >= PAGE_SIZE, messages);
            }
        });
    }

    /**
     * Replies of the support team that this install has not fetched yet; 0 when the request fails.
     */
    public void requestUnreadCount(final CountCallback callback) {
        post(ApiUrl.unreadCountUrl, baseParams(), new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                JsonNode result = response == null ? null : JsonUtil.deserialize(response, JsonNode.class);
                callback.onCount(result == null ? 0 : result.path("count").asInt());
            }
        });
    }

    private Map<String, Object> messageParams(Message message) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", message.getContent());
        params.put("qid", message.getRequestQidString());
        params.put("sendTime", message.getSendTime());
        return params;
    }

    private Map<String, Object> baseParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId());
        return params;
    }

    private synchronized String deviceId() {
        if (deviceId == null) {
            SharedPreferences preferences = AppContextHolder.context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
            deviceId = preferences.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    private void post(String url, Map<String, Object> params, final ResponseHandler handler) {
        HttpRequester.getInstance().post(url, params, new HttpRequester.HttpResponseCallback() {
            @Override
            public void onSuccess(final String responseStr) {
                mainHandler.post(() -> handler.onResponse(responseStr));
            }

            @Override
            public void onError(HttpError error, String msg) {
                mainHandler.post(() -> handler.onResponse(null));
            }
        });
    }

    /**
     * Runs on the main thread with the response body, or null when the request failed.
     */
    private interface ResponseHandler {
        void onResponse(String response);
    }
}
