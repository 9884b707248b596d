package com.velnoza.logomaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Push messages reaching the app's messaging service while the app runs (FCM's calls made by hand). */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTestSupport {

    @After
    public void tearDown() throws Exception {
        clearPicasso();
    }

    private static MyFirebaseMessagingService startService() throws Exception {
        startApp();
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static List<WorkInfo> workerRuns() {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosByTag(MyWorker.class.getName()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aDataMessageQueuesMyWorkerWhichRuns() throws Exception {
        MyFirebaseMessagingService service = startService();
        // WorkManager's singleton outlives a test: count the runs from here.
        int before = workerRuns().size();

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").addData("action", "sync").build());

        waitFor(() -> workerRuns().size() == before + 1
                && workerRuns().stream().allMatch(run -> run.getState() == WorkInfo.State.SUCCEEDED));
    }

    @Test
    public void aNotificationOnlyMessageQueuesNoWork() throws Exception {
        MyFirebaseMessagingService service = startService();

        // The code only logs a notification body: no work, no request.
        int requests = server.requests.size();
        int before = workerRuns().size();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").setNotification("Hello").build());
        Thread.sleep(300);

        assertEquals(before, workerRuns().size());
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void aChangedTokenReplacesTheStoredOneAndDeletesTheOldOnly() throws Exception {
        MyFirebaseMessagingService service = startService();

        // The first token is stored, and nothing is sent for it.
        service.onNewToken("token-a");
        assertEquals("token-a", PreferenceStore.getInstance().getStringOrNull("token"));
        Thread.sleep(300);
        assertTrue(server.deletedTokens.isEmpty());

        service.onNewToken("token-b");
        waitFor(() -> server.deletedTokens.size() == 1);
        assertEquals("token-b", PreferenceStore.getInstance().getStringOrNull("token"));

        // The same token again sends nothing.
        service.onNewToken("token-b");
        Thread.sleep(300);
        assertEquals(Collections.singletonList("token-a"), server.deletedTokens);
    }
}
