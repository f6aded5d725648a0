/*
 * Drives MyFirebaseMessagingService by calling onMessageReceived with hand-built RemoteMessages,
 * then checks the effects through Robolectric shadows of the shared test context: the next started
 * service, the posted notifications and the sent broadcasts. A data-only message with a type is
 * expected to start MyJobService and post nothing. The captured start intent is then given to a
 * freshly built MyJobService to check its log and that it stops itself. A notification payload is
 * expected to post one notification, send a broadcast carrying its body and start no service.
 */
package com.norrarel.segen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    @Test
    public void dataPayloadRunsMyJobServiceThroughTheDispatcher() {
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        push.onMessageReceived(new RemoteMessage("server", Map.of("type", "2"), null));
        // getNextStartedService reads the intent passed to startService on this context, so the
        // job is expected to be started as a service on the same context.
        Intent job = shadowOf(context).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // Starts a new service with the exact intent captured above, with startId 1.
        // isStoppedBySelf then shows the service ended itself after its one job.
        ServiceController<MyJobService> started = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);
        // ShadowLog keeps every log call of the run. Only tag MyJobService is read, and it must
        // hold exactly this one message.
        assertEquals(List.of("Performing long running task in scheduled job"),
                ShadowLog.getLogsForTag("MyJobService").stream().map(item -> item.msg).toList());
        assertTrue(shadowOf(started.get()).isStoppedBySelf());
    }

    @Test
    public void notificationPayloadPostsNotificationOpeningHomeAndBroadcastsReload() {
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        push.onMessageReceived(new RemoteMessage("server", Collections.emptyMap(),
                new RemoteMessage.Notification("Raccolta sospesa", "Domani niente raccolta")));

        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Raccolta sospesa", shadowOf(notification).getContentTitle().toString());
        assertEquals("Domani niente raccolta", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // This message's data has no type, so the home screen is expected to receive "-1" as its
        // notification data.
        assertEquals("-1", open.getStringExtra(MainActivity.NOTIFICATION_DATA));

        // get(0) is the first broadcast sent in this test, and it must carry the notification body
        // as its extra.
        Intent reload = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.norrarel.segen.onMessageReceived", reload.getAction());
        assertEquals("Domani niente raccolta", reload.getStringExtra("extra"));
        // Null means no service start was recorded: a message with a notification and empty data
        // starts no job.
        assertNull(shadowOf(context).getNextStartedService());

        // A typed message: tapping its notification hands that type to the home screen.
        push.onMessageReceived(new RemoteMessage("server", Map.of("type", "2"), new RemoteMessage.Notification("Vetro", "Campane")));
        // getNotification(0) reads the notification posted with id 0 and no tag, which must now be
        // the second message's. Its content intent must carry that message's type, "2".
        Notification typed = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("2", shadowOf(typed.contentIntent).getSavedIntent().getStringExtra(MainActivity.NOTIFICATION_DATA));
    }
}
