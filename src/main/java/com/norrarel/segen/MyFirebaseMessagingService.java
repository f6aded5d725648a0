package com.norrarel.segen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Data messages always reach onMessageReceived. Notification messages reach it only while the app
 * is in the foreground, so the local notification and the broadcast below happen only then.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());

            // Any data payload schedules MyJobService through the dispatcher.
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            if(remoteMessage.getData().get("type") != null){
                Log.i(TAG, "TYPE: " + remoteMessage.getData().get("type"));
                sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(), remoteMessage.getData().get("type"));
            } else
                sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(), "-1");
        }

        // Tell the open activity to reload its notifications.
        if (remoteMessage.getNotification() != null) {
            String notifica = remoteMessage.getNotification().getBody();
            Intent localintent = new Intent();
            localintent.putExtra("extra", notifica);
            localintent.setAction("com.norrarel.segen.onMessageReceived");
            this.sendBroadcast(localintent);
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification that opens MainActivity with the given type.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody FCM message body received.
     * @param type notification type passed to MainActivity.
     */
    private void sendNotification(String messageTitle, String messageBody, String type) {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity parses the value with Integer.valueOf, so it must be a numeric string such
        // as "-1".
        intent.putExtra(MainActivity.NOTIFICATION_DATA, type);

        // If MainActivity is already in the task, the activities above it are closed before it
        // gets this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent be sent only once. FLAG_UPDATE_CURRENT puts this
        // type into a pending intent that an earlier notification left unsent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Must match the channel MainActivity creates on API 26 and later, or the notification is
        // not shown there.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one, so only the latest
        // is visible.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
