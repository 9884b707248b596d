package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message, which is not served: the sender, the data
 * payload and the optional notification payload a host builds with {@link Builder}.
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message carries no notification payload. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    /** Builds a message; the address given to the constructor is what getFrom() reports. */
    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /** Not in the real Builder (FCM's servers set it): gives the message a notification body. */
        public Builder setNotification(String body) {
            notification = new Notification(body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, Collections.unmodifiableMap(new HashMap<>(data)), notification);
        }
    }
}
