package com.norrarel.segen;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: launches MainActivity as the launcher would, runs
 * its background work (sync and token) to the end, and prints what the home screen shows.
 * Run it as the README says, with the server stand-in started first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        runBackground();
        StringBuilder screen = new StringBuilder("Home screen:");
        for (Button button : buttons(home.findViewById(android.R.id.content)))
            screen.append(" [").append(button.getText()).append(']');
        System.out.println(screen + "\nNotifications badge: " + (badge(home).isEmpty() ? "none" : badge(home) + " unread"));
    }
}
