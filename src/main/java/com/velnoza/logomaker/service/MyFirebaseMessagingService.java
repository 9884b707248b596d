package com.velnoza.logomaker.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.MainActivity;
import com.velnoza.logomaker.manager.HttpManager;
import com.velnoza.logomaker.util.PreferenceStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM messages and token refreshes; data payloads only start background work, no
 * notification is shown here.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            for (String key : remoteMessage.getData().keySet()){
                Log.d(TAG, "remoteMessage.getData(): " + remoteMessage.getData().get(key));
            }

            // Any non-empty data payload enqueues one MyWorker run, whatever the keys hold.
            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // getNotification() is null when the message has no notification payload, so it is checked before
            // use.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    // Schedule async work using WorkManager.
    private void scheduleJob() {
        OneTimeWorkRequest work= new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance()
                .beginWith(work)
                .enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Stores the new token; when a different token was stored before, asks the server to delete
     * the old one.
     */
    private void sendRegistrationToServer(final String token) {
        final String oldToken = PreferenceStore.getInstance().getStringOrNull("token");
        Log.e(TAG, "sendRegistrationToServer: "+oldToken );
        Log.e(TAG, "sendRegistrationToServer: "+token );
        // The first token is kept, with nothing to delete.
        if (oldToken == null) {
            PreferenceStore.getInstance().putString("token", token);
        } else if(!oldToken.equals(token)){
            // The new token is saved before the delete call so a repeat refresh with the same
            // token skips the server call.
            PreferenceStore.getInstance().putString("token", token);

            HttpManager.getInstance().deleteToken(oldToken);

        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once; request code 0 means later
        // notifications reuse the same slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle((CharSequence) getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
