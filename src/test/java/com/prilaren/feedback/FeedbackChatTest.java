package com.prilaren.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prilaren.feedback.http.HttpError;
import com.prilaren.feedback.http.HttpRequester;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageAdapter;
import com.prilaren.feedback.message.MessageType;
import com.prilaren.feedback.message.QuestionState;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.message.holder.MessageImageHolder;
import com.prilaren.feedback.message.holder.MessageOptionHolder;
import com.prilaren.feedback.message.holder.MessageTextHolder;
import com.prilaren.feedback.message.holder.MessageTipHolder;
import com.prilaren.network.HttpClientFactory;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

/**
 * MyApplication (the manifest's application) starts against the class's server (AppTestSupport);
 * each test then talks to a server of its own, which it may stop.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest extends AppTestSupport {
    private static final String GREETING = "text_left: Hi! What can we help you with?";
    private static final String QUESTIONS =
            "option: How do I save my logo? | My purchase did not unlock Pro | Templates do not load";

    /** Requests of the class's server made by the starts of the earlier tests. */
    private static int startRequests;

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // this start's two requests (rate config, unread count) reach the class's server first
        List<String> requests = AppTestSupport.server.requests;
        AppTestSupport.waitFor(() -> requests.size() >= startRequests + 2 && requests.subList(startRequests,
                startRequests + 2).containsAll(Arrays.asList("/app/rate_trail.json", "/guest/message/unread_count")));
        startRequests += 2;
        server = LocalServer.start(new File("stubs/www"));
        System.setProperty(HttpClientFactory.LOCAL_SERVER, server.url());
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        System.setProperty(HttpClientFactory.LOCAL_SERVER, AppTestSupport.server.url());
        server.stop();
        clearPicasso();
    }

    @Test
    public void theHomeScreensCallOpensTheChatWithTheFirstAutoReplyThenTheQuestions() {
        FeedbackActivity activity = open().get();
        assertEquals(Arrays.asList(GREETING, QUESTIONS), waitForRows(activity, 2));
    }

    @Test
    public void aPickedQuestionAndTypedTextsAreSentAndAnsweredByTheAutoRepliesInOrder() {
        FeedbackActivity activity = open().get();
        waitForRows(activity, 2);
        pick(activity, "My purchase did not unlock Pro");
        waitForRows(activity, 4);
        type(activity, "Restore did nothing");
        waitForRows(activity, 6);
        type(activity, "Still locked");
        assertEquals(Arrays.asList(GREETING,
                "option: My purchase did not unlock Pro",
                "text_right: My purchase did not unlock Pro",
                "text_left: Open the Pro page and tap Restore.",
                "text_right: Restore did nothing",
                "text_left: Please tell us more about it.",
                "text_right: Still locked",
                "text_left: Thanks! We will answer within 24 hours, or mail us at support@example.com"),
                waitForRows(activity, 8));

        // the server keeps the conversation: the auto replies as such, the user's texts under question 2
        List<String> stored = new ArrayList<>();
        for (JsonNode message : server.feedback.messages(server.feedback.deviceIds().get(0))) {
            stored.add(message.get("autoFlag").asInt() + " " + message.get("fromMe").asBoolean() + " "
                    + message.get("qid").asLong() + " " + message.get("msgContent").asText());
        }
        assertEquals(Arrays.asList("1 false -1 Hi! What can we help you with?",
                "0 true 2 My purchase did not unlock Pro",
                "1 false -1 Open the Pro page and tap Restore.",
                "0 true 2 Restore did nothing",
                "1 false -1 Please tell us more about it.",
                "0 true 2 Still locked",
                "1 false -1 Thanks! We will answer within 24 hours, or mail us at support@example.com"), stored);
    }

    @Test
    public void reopeningShowsTheSameConversationFromTheLocalStore() {
        ActivityController<FeedbackActivity> controller = open();
        waitForRows(controller.get(), 2);
        pick(controller.get(), "How do I save my logo?");
        waitForRows(controller.get(), 4);
        type(controller.get(), "Where is My works?");
        List<String> before = waitForRows(controller.get(), 6);
        leave(controller);

        server.stop();
        FeedbackActivity reopened = open().get();
        AppTestSupport.waitFor(() -> "Can't reach the server.".equals(ShadowToast.getTextOfLatestToast()));
        List<String> expected = new ArrayList<>(before);
        expected.remove("option: How do I save my logo?");
        assertEquals(expected, rows(reopened));
    }

    @Test
    public void aSupportReplyIsCountedShownAndMarkingItSolvedEndsTheBout() {
        ActivityController<FeedbackActivity> controller = open();
        waitForRows(controller.get(), 2);
        pick(controller.get(), "Templates do not load");
        waitForRows(controller.get(), 4);
        leave(controller);
        String device = server.feedback.deviceIds().get(0);
        assertEquals(0, unreadCount());

        server.feedback.reply(device, "Fixed, please update the app");
        assertEquals(1, unreadCount());

        FeedbackActivity activity = open().get();
        List<String> rows = waitForRows(activity, 6);
        assertEquals(Arrays.asList("text_left: Fixed, please update the app", "ask"), rows.subList(4, 6));
        assertEquals(0, unreadCount());

        row(activity, 5).findViewById(R.id.tv_yes).performClick();
        rows = waitForRows(activity, 7);
        assertEquals(Arrays.asList("text_left: Fixed, please update the app", GREETING, QUESTIONS), rows.subList(4, 7));
        List<JsonNode> stored = server.feedback.messages(device);
        JsonNode reply = stored.get(stored.size() - 1);
        assertEquals("Fixed, please update the app", reply.get("msgContent").asText());
        assertEquals(1, reply.get("boutEnd").asInt());

        // the solved question is not loaded back from the store: a text after it has none
        type(activity, "Thanks");
        AppTestSupport.waitFor(() -> server.feedback.messages(device).stream()
                .anyMatch(m -> "Thanks".equals(m.get("msgContent").asText())));
        assertTrue(server.feedback.messages(device).stream().anyMatch(m ->
                "Thanks".equals(m.get("msgContent").asText()) && m.get("qid").asLong() == -1));
    }

    @Test
    public void aTextTheServerDidNotTakeIsNotShownAndStaysInTheInput() {
        FeedbackActivity activity = open().get();
        waitForRows(activity, 2);
        server.stop();
        type(activity, "Hello?");
        AppTestSupport.waitFor(() -> "Not sent. Check your network.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(GREETING, QUESTIONS), rows(activity));
        assertEquals("Hello?", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void everyKindOfMessageHasARowWhoseHolderBindsIt() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Message> messages = new ArrayList<>();
        List<Class<?>> holders = new ArrayList<>();
        for (MessageType type : MessageType.values()) {
            for (boolean fromMe : new boolean[]{false, true}) {
                Message message = new Message();
                message.setType(type);
                message.setFromMe(fromMe);
                message.setContent("mail me at help@example.com");
                message.setQuestions(new ArrayList<>());
                messages.add(message);
                holders.add(type == MessageType.TEXT ? MessageTextHolder.class
                        : type == MessageType.IMAGE ? MessageImageHolder.class
                        : type == MessageType.OPTION ? MessageOptionHolder.class
                        : type == MessageType.ASK ? MessageAskHolder.class : MessageTipHolder.class);
            }
        }
        MessageAdapter adapter = new MessageAdapter();
        adapter.setMessages(messages);
        FrameLayout parent = new FrameLayout(screen);
        for (int i = 0; i < messages.size(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            assertSame(holders.get(i), holder.getClass());
        }

        // the e-mail in a received text can be copied; in the user's own text it can't
        RecyclerView.ViewHolder received = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(received, 0);
        RecyclerView.ViewHolder own = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(own, 1);
        assertEquals(View.GONE, own.itemView.findViewById(R.id.ll_copy).getVisibility());
        View copy = received.itemView.findViewById(R.id.ll_copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("help@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paramsThatCantBeWrittenAsJsonAreNotSent() {
        AtomicReference<HttpError> error = new AtomicReference<>();
        HttpRequester.getInstance().post("https://support.feedback.example/guest/message/send",
                Collections.singletonMap("deviceId", new Object()), new HttpRequester.HttpResponseCallback() {
                    @Override
                    public void onSuccess(String responseStr) {
                    }

                    @Override
                    public void onError(HttpError e, String msg) {
                        error.set(e);
                    }
                });
        assertSame(HttpError.ParameterConstructError, error.get());
        assertTrue(server.requests.isEmpty());
    }

    /** What the home screen does: FeedbackManager starts the screen from the caller. */
    private ActivityController<FeedbackActivity> open() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedbackManager.getInstance().openFeedback(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    /** Leaves the screen and waits until it has saved the question state. */
    private void leave(ActivityController<FeedbackActivity> controller) {
        controller.pause().stop().destroy();
        AppTestSupport.waitFor(() -> DataSupport.findLast(QuestionState.class) != null);
    }

    private void pick(FeedbackActivity activity, String question) {
        RecyclerView options = row(activity, 1).findViewById(R.id.rv_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            if (question.equals(((TextView) option.findViewById(R.id.tv_content)).getText().toString())) {
                option.performClick();
            }
        }
    }

    private void type(FeedbackActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_message)).setText(text);
        activity.findViewById(R.id.tv_send).performClick();
    }

    private int unreadCount() {
        AtomicInteger count = new AtomicInteger(-1);
        FeedbackManager.getInstance().requestUnreadCount(count::set);
        AppTestSupport.waitFor(() -> count.get() >= 0);
        return count.get();
    }

    private List<String> waitForRows(FeedbackActivity activity, int count) {
        AppTestSupport.waitFor(() -> rows(activity).size() >= count);
        return rows(activity);
    }

    private static View row(FeedbackActivity activity, int position) {
        RecyclerView list = layOut(activity.findViewById(R.id.rv_messages));
        return list.getChildAt(position);
    }

    /** Each row as its layout's kind and its text: "text_left: ...", "option: a | b", "ask". */
    private List<String> rows(FeedbackActivity activity) {
        RecyclerView list = layOut(activity.findViewById(R.id.rv_messages));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String kind = app.getResources().getResourceEntryName(list.getChildViewHolder(row).getItemViewType())
                    .replace("chat_item_", "");
            if (kind.startsWith("text")) {
                kind += ": " + ((TextView) row.findViewById(R.id.chat_item_content_text)).getText();
            } else if (kind.equals("option")) {
                RecyclerView options = row.findViewById(R.id.rv_options);
                List<String> texts = new ArrayList<>();
                for (int j = 0; j < options.getChildCount(); j++) {
                    texts.add(((TextView) options.getChildAt(j).findViewById(R.id.tv_content)).getText().toString());
                }
                kind += ": " + String.join(" | ", texts);
            }
            rows.add(kind);
        }
        return rows;
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }
}
