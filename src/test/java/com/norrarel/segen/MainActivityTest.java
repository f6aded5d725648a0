/*
 * Robolectric tests of the home screen. They cover its buttons and the screens they open, the
 * unread badge and the notification channel. They also cover the token sent to the server, the
 * sync that stores, updates and deletes notifications after a push, and the logging of an extra in
 * the starting intent. Queued background work runs only inside runBackground, so each test calls
 * it after the step that queues work.
 */
package com.norrarel.segen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Button;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norrarel.segen.entity.ENotifica;
import com.norrarel.segen.model.MNotifica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * Seconds, like the data field of served notifications. (NOW + 200) * 1000 later turns it into
     * the milliseconds in which the last update time is kept.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    @Test
    public void startShowsHomeWithUnreadBadgeAndSendsToken() throws Exception {
        storeNotification(11, "Prima", 1000, false);
        storeNotification(12, "Seconda", 2000, false);
        storeNotification(13, "Letta", 3000, true);
        startServer();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(List.of("News", "Calendario", "Dizionario", "Eco centri", "Segnalazioni", "Contatti"),
                buttons(activity.findViewById(android.R.id.content)).stream().map(b -> b.getText().toString()).toList());
        // Two of the three stored notifications are unread, so the badge reads 2.
        assertEquals("2", badge(activity));
        assertNotNull(activity.findViewById(R.id.HeaderNotificheTV).getBackground());
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));

        // The token upload is queued work, so server.tokens stays empty until here. The expected
        // id_utente is "0".
        runBackground();
        assertEquals(1, server.tokens.size());
        assertEquals("0", server.tokens.get(0).get("id_utente"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.tokens.get(0).get("token"));
    }

    @Test
    public void syncStoresUpdatesAndDeletesAndPushReloads() throws Exception {
        serveNotifications(notification(1, 0, 1700000000, "Ingombranti", "Sabato in piazza", "http://localhost:1/1.jpg")
                + "," + notification(2, 0, 1700000100, "Calendario", "Nuovo calendario", ""));
        startServer();
        // setup() followed by pause().resume() takes the activity through a full resume cycle
        // before any queued work runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        MainActivity home = controller.get();
        runBackground();

        MNotifica store = new MNotifica(context);
        List<ENotifica> stored = store.recuperaNotifiche();
        assertEquals(2, stored.size());
        // recuperaNotifiche lists newest first, so notification 1, the older one, is at index 1.
        ENotifica first = stored.get(1);
        assertEquals("Ingombranti", first.getTitolo());
        assertEquals("Sabato in piazza", first.getTesto());
        assertEquals("http://localhost:1/1.jpg", first.getImmagine());
        // The served seconds are stored as milliseconds: 1700000000 becomes 1700000000000.
        assertEquals(1700000000000L, first.getData());
        assertEquals("2", badge(home));
        assertTrue(home.recuperaSharedPreferences() > 0);

        // Read on the device, changed on the server; notification 2 removed from the server.
        first.setLetto(true);
        // The item is marked read locally before the server changes it. This checks that a server
        // update keeps the local read flag.
        store.updateContact(first.getId(), first);
        serveNotifications(notification(1, 0, NOW + 100, "Ingombranti rinviata", "Sabato prossimo", ""));
        // The push carries no data of its own; its arrival alone must trigger a fetch. That fetch
        // replaces notification 1 and drops notification 2, which the server no longer lists.
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        push.onMessageReceived(new RemoteMessage("server", Collections.emptyMap(),
                new RemoteMessage.Notification("Avviso", "Nuova notifica")));
        runBackground();

        stored = store.recuperaNotifiche();
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getId_server());
        assertEquals("Ingombranti rinviata", stored.get(0).getTitolo());
        assertTrue(stored.get(0).isLetto());
        // The only notification left is read, so the badge is empty rather than "0".
        assertEquals("", badge(home));

        // An answer with nothing newer leaves the last update time as it was.
        context.getSharedPreferences(MainActivity.LAST_UPDATE_TIME_NOTIFICHE, 0).edit()
                .putLong(MainActivity.LAST_UPDATE_TIME_NOTIFICHE, (NOW + 200) * 1000).commit();
        // The served NOW + 100 seconds is earlier than the stored (NOW + 200) * 1000 milliseconds,
        // so nothing counts as newer. The list must still keep its one notification.
        push.onMessageReceived(new RemoteMessage("server", Collections.emptyMap(),
                new RemoteMessage.Notification("Avviso", "Ancora")));
        runBackground();
        assertEquals((NOW + 200) * 1000, home.recuperaSharedPreferences());
        assertEquals(1, store.recuperaNotifiche().size());
        controller.destroy();
        // Destroying the activity must unregister every broadcast receiver it registered.
        assertEquals(0, shadowOf(context).getRegisteredReceivers().size());
    }

    @Test
    public void readsNumericTypeAtStartAndAsNewIntent() {
        // The extra is a string, and both "3" and "-1" must be logged exactly as given under the
        // tag NotificaTap.
        Intent start = new Intent(context, MainActivity.class).putExtra(MainActivity.NOTIFICATION_DATA, "3");
        Robolectric.buildActivity(MainActivity.class, start).setup()
                .newIntent(new Intent(context, MainActivity.class).putExtra(MainActivity.NOTIFICATION_DATA, "-1"));
        assertEquals(List.of("Key: type Value: 3", "Key: type Value: -1"),
                ShadowLog.getLogsForTag("NotificaTap").stream().map(item -> item.msg).toList());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<Button> home = buttons(activity.findViewById(android.R.id.content));
        // The expected screen for each home button, in on-screen order. The first four are web
        // pages opened in StoreOnlineActivity.
        Class<?>[] screens = { StoreOnlineActivity.class, StoreOnlineActivity.class, StoreOnlineActivity.class,
                StoreOnlineActivity.class, SegnalazioniActivity.class, ContattiActivity.class };
        for (int i = 0; i < screens.length; i++) {
            home.get(i).performClick();
            Intent screen = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // Only the four web buttons carry the title, URL and PDF extras.
            if (i < 4) {
                assertEquals(home.get(i).getText().toString(), screen.getStringExtra(MainActivity.TITLE_WEB));
                assertTrue(screen.getStringExtra(MainActivity.URL_WEB).startsWith("https://"));
                // Only the dictionary is a PDF.
                assertEquals(i == 2, screen.getBooleanExtra(MainActivity.CHECK_PDF, i != 2));
            }
        }
    }
}
