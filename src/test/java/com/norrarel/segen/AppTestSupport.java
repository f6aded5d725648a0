package com.norrarel.segen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrarel.segen.entity.ENotifica;
import com.norrarel.segen.model.DatabaseHelper;
import com.norrarel.segen.model.MNotifica;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.SegenServer;

/**
 * Shared set-up of the app's tests: a fresh database for each test, AsyncTasks run on demand, and
 * the server stand-in on the port the app's url_* strings name, serving notificationsFile.
 */
public abstract class AppTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application context;
    protected SegenServer server;
    protected Path notificationsFile;
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Process-wide caches of the app's folders: each test gets its own application, database
        // and files.
        reset(DatabaseHelper.class, "sInstance", null);
        reset(FileProvider.class, "sCache", new HashMap<>());
        ShadowPausedAsyncTask.overrideExecutor(background);
        notificationsFile = folder.newFile("notifiche.json").toPath();
        serveNotifications("");
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    protected void startServer() throws Exception {
        server = new SegenServer(Uri.parse(context.getString(R.string.url_recupero_notifica_up)).getPort(), notificationsFile);
        server.start();
    }

    /** Writes the server's notifications file: items are JSON objects in the service's shape. */
    protected void serveNotifications(String items) throws Exception {
        Files.writeString(notificationsFile, "{\"data\":[" + items + "]}");
    }

    protected static String notification(int id, int category, long seconds, String title, String text, String image) {
        return "{\"id\":\"" + id + "\",\"id_categoria_notifica\":\"" + category + "\",\"data\":\"" + seconds
                + "\",\"titolo\":\"" + title + "\",\"testo\":\"" + text + "\",\"immagine\":{\"path\":\"" + image + "\"}}";
    }

    /** Runs the queued AsyncTasks and what they post to the main thread, until nothing is left. */
    protected void runBackground() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    protected static List<Button> buttons(View view) {
        List<Button> found = new ArrayList<>();
        if (view instanceof Button)
            found.add((Button) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    protected static String badge(Activity activity) {
        return ((TextView) activity.findViewById(R.id.HeaderNotificheTV)).getText().toString();
    }

    /** Taps the screen's button with the given label, through its android:onClick wiring. */
    protected static void click(Activity activity, int label) {
        for (Button button : buttons(activity.findViewById(android.R.id.content)))
            if (button.getText().toString().equals(activity.getString(label)))
                button.performClick();
    }

    protected long storeNotification(int idServer, String title, long millis, boolean read) {
        ENotifica item = new ENotifica(0, idServer, 0, title, "Testo di " + title, millis, read);
        return new MNotifica(context).createContact(item);
    }
}
