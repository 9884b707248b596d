package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the feedback server (support.feedback.example/guest), which can't be had. It
 * answers the six endpoints of com.prilaren.feedback.http.ApiUrl; each request is a JSON object
 * naming the install by "deviceId". It keeps, in memory, every message the app sends (a user's
 * text with its "qid-N" question, or the auto replies the app showed) under a msgId of its own,
 * answers the history (message2) and the end of a bout from them, and counts the replies of the
 * support team that the install has not fetched yet. The question list, the auto replies (sorted
 * by rOrder) and the per-question replies come from a data file, feedback/auto_reply.json. The
 * support team's replies come only from a test's own call to {@link #reply}.
 */
public class FeedbackServer {
    private static final long SUPPORT_ID = 1;

    private final ObjectMapper mapper = new ObjectMapper();
    private final File autoReplies;
    private final Map<String, Guest> guests = new LinkedHashMap<>();
    private long lastMsgId;
    private long lastUid = 1000;

    private static class Guest {
        final long uid;
        final List<ObjectNode> messages = new ArrayList<>();
        final Set<Long> unread = new HashSet<>();

        Guest(long uid) {
            this.uid = uid;
        }
    }

    FeedbackServer(File autoReplies) {
        this.autoReplies = autoReplies;
    }

    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        JsonNode request;
        try (InputStream in = exchange.getRequestBody()) {
            request = mapper.readTree(in);
        } catch (IOException e) {
            request = null;
        }
        String deviceId = request == null ? "" : request.path("deviceId").asText();
        if (!"POST".equals(exchange.getRequestMethod()) || deviceId.isEmpty()) {
            LocalServer.send(exchange, 400, "bad request".getBytes("UTF-8"));
            return;
        }
        Guest guest = guest(deviceId);
        JsonNode response;
        switch (path) {
            case "/list/auto/reply":
                response = autoReplies();
                break;
            case "/auto/msg/send":
                response = storeAutoReplies(guest, request.path("messages"));
                break;
            case "/message/send":
                response = store(guest, request, true);
                break;
            case "/message2":
                response = page(guest, request.path("csid").asLong(), request.path("size").asInt(20));
                break;
            case "/msg/bout/end":
                response = endBout(guest, request.path("msgId").asLong());
                break;
            case "/message/unread_count":
                response = mapper.createObjectNode().put("count", guest.unread.size());
                break;
            default:
                LocalServer.send(exchange, 404, "not found".getBytes("UTF-8"));
                return;
        }
        if (response == null) {
            LocalServer.send(exchange, 400, "bad request".getBytes("UTF-8"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        LocalServer.send(exchange, 200, mapper.writeValueAsBytes(response));
    }

    /** The support team answers the install deviceId; the reply counts as unread until fetched. */
    public synchronized void reply(String deviceId, String content) {
        Guest guest = guest(deviceId);
        ObjectNode message = newMessage(guest, content, -1, System.currentTimeMillis());
        message.put("senderId", SUPPORT_ID).put("fromMe", false).put("autoFlag", 0);
        guest.unread.add(message.get("msgId").asLong());
    }

    /** The installs that have called, in order. */
    public synchronized List<String> deviceIds() {
        return new ArrayList<>(guests.keySet());
    }

    /** Copies of what is stored for deviceId, oldest first. */
    public synchronized List<JsonNode> messages(String deviceId) {
        List<JsonNode> copies = new ArrayList<>();
        for (ObjectNode message : guest(deviceId).messages) {
            copies.add(message.deepCopy());
        }
        return copies;
    }

    private Guest guest(String deviceId) {
        Guest guest = guests.get(deviceId);
        if (guest == null) {
            guest = new Guest(++lastUid);
            guests.put(deviceId, guest);
        }
        return guest;
    }

    private JsonNode autoReplies() throws IOException {
        ObjectNode data = (ObjectNode) mapper.readTree(autoReplies);
        List<JsonNode> replies = new ArrayList<>();
        data.path("rList").forEach(replies::add);
        replies.sort(Comparator.comparingInt(reply -> reply.path("rOrder").asInt()));
        data.putArray("rList").addAll(replies);
        return data;
    }

    /** The auto replies the app showed, with the msgIds given to them; null if one has no "qid-N". */
    private JsonNode storeAutoReplies(Guest guest, JsonNode items) {
        for (JsonNode item : items) {
            if (qid(item) == null) {
                return null;
            }
        }
        ObjectNode result = mapper.createObjectNode();
        ArrayNode ids = result.putArray("msgIds");
        for (JsonNode item : items) {
            ids.add(store(guest, item, false).get("msgId").asLong());
        }
        return result;
    }

    /** A user's text (fromUser) or an auto reply the app showed; null when its qid is not "qid-N". */
    private ObjectNode store(Guest guest, JsonNode item, boolean fromUser) {
        Long qid = qid(item);
        if (qid == null) {
            return null;
        }
        ObjectNode message = newMessage(guest, item.path("content").asText(), qid, item.path("sendTime").asLong());
        message.put("senderId", fromUser ? guest.uid : SUPPORT_ID).put("fromMe", fromUser)
                .put("autoFlag", fromUser ? 0 : 1);
        return message;
    }

    private static Long qid(JsonNode item) {
        String qid = item.path("qid").asText();
        try {
            return qid.startsWith("qid-") ? Long.parseLong(qid.substring(4)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private ObjectNode newMessage(Guest guest, String content, long qid, long sendTime) {
        ObjectNode message = mapper.createObjectNode();
        message.put("msgId", ++lastMsgId).put("uid", guest.uid).put("msgContent", content).put("qid", qid)
                .put("sendTime", sendTime).put("hasMail", 0).put("boutEnd", 0);
        guest.messages.add(message);
        return message;
    }

    /** The newest size messages before csid (of all, when csid is 0), oldest first; they count as read. */
    private ArrayNode page(Guest guest, long csid, int size) {
        List<ObjectNode> before = new ArrayList<>();
        for (ObjectNode message : guest.messages) {
            if (csid <= 0 || message.get("msgId").asLong() < csid) {
                before.add(message);
            }
        }
        ArrayNode page = mapper.createArrayNode();
        for (ObjectNode message : before.subList(Math.max(0, before.size() - size), before.size())) {
            page.add(message);
            guest.unread.remove(message.get("msgId").asLong());
        }
        return page;
    }

    /** Marks the message msgId of this install as the end of its bout; null when there is none. */
    private JsonNode endBout(Guest guest, long msgId) {
        for (ObjectNode message : guest.messages) {
            if (message.get("msgId").asLong() == msgId) {
                return message.put("boutEnd", 1);
            }
        }
        return null;
    }
}
