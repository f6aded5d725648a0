/*
 * Robolectric tests of the notification list screen. They cover how it is opened and closed, its
 * header badge, row order and styling, and the detail dialog with its full-screen image and delete
 * button. openList starts the activity and builds the ListView's child rows so they can be read by
 * position. tap clicks a row and returns the view of the dialog it opened.
 */
package com.norrarel.segen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrarel.segen.entity.ENotifica;
import com.norrarel.segen.model.MNotifica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificheActivityTest extends AppTestSupport {

    private NotificheActivity activity;
    private ListView list;

    /**
     * Rows exist as child views only after populateItems, and the helpers below rely on that when
     * they call getChildAt.
     */
    private void openList() {
        activity = Robolectric.setupActivity(NotificheActivity.class);
        list = activity.findViewById(R.id.MainContentList);
        shadowOf(list).populateItems();
    }

    private TextView rowTitle(int position) {
        return list.getChildAt(position).findViewById(R.id.ItemTitolo);
    }

    private boolean bold(int position) {
        Typeface typeface = rowTitle(position).getTypeface();
        // A null typeface counts as not bold.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    /**
     * After the click the main looper is idled so the dialog gets shown. The rows are then rebuilt
     * so they reflect the item now marked read, and the dialog is found by its tag "dialog".
     */
    private View tap(int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    @Test
    public void bellOpensListFromHomeAndOtherScreensAndClosesItOnTheList() {
        // The header bell on the home screen and on another screen must both start
        // NotificheActivity.
        for (Activity screen : new Activity[] { Robolectric.setupActivity(MainActivity.class), Robolectric.setupActivity(ContattiActivity.class) }) {
            screen.findViewById(R.id.HeaderNotificheBT).performClick();
            assertEquals(NotificheActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        openList();
        // On the list itself, the header count closes the screen instead of opening another.
        activity.findViewById(R.id.HeaderNotificheTV).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerRecountsOnResumeAndBreadcrumbClosesTheScreen() {
        ActivityController<NotificheActivity> controller = Robolectric.buildActivity(NotificheActivity.class).setup();
        activity = controller.get();
        // With nothing stored the badge is empty, not "0".
        assertEquals("", badge(activity));
        storeNotification(1, "Arrivata", 1000, false);
        // The notification is stored after the screen is up, so the badge changes only once pause
        // and resume recount it.
        controller.pause().resume();
        assertEquals("1", badge(activity));

        TextView breadcrumb = activity.findViewById(R.id.HeaderBreadcrumbs);
        assertEquals(activity.getString(R.string.notifiche), breadcrumb.getText().toString());
        breadcrumb.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listIsNewestFirstUnreadBoldAndTapMarksRead() {
        storeNotification(1, "Vecchia", 1000, true);
        storeNotification(2, "Nuova", 3000, false);
        storeNotification(3, "Media", 2000, false);
        openList();

        // Rows are ordered by time, newest first, whatever the order of insertion: 3000, 2000,
        // 1000.
        assertEquals("Nuova", rowTitle(0).getText().toString());
        assertEquals("Media", rowTitle(1).getText().toString());
        assertEquals("Vecchia", rowTitle(2).getText().toString());
        // Unread rows are bold and read rows are not.
        assertTrue(bold(0));
        assertFalse(bold(2));
        assertEquals("2", badge(activity));

        View popup = tap(0);
        assertEquals("Nuova", ((TextView) popup.findViewById(R.id.PopupTitolo)).getText().toString());
        assertEquals("Testo di Nuova", ((TextView) popup.findViewById(R.id.PopupTesto)).getText().toString());
        // Opening the dialog marks the item read. Its row loses bold, the badge drops from 2 to 1,
        // and the stored flag is set.
        assertFalse(bold(0));
        assertEquals("1", badge(activity));
        assertTrue(new MNotifica(context).recuperaNotifiche().get(0).isLetto());
    }

    @Test
    public void popupImageOpensFullScreenAndDeleteRemovesTheNotification() {
        MNotifica store = new MNotifica(context);
        long id = storeNotification(5, "Con foto", 1000, false);
        ENotifica item = store.recuperaNotifiche().get(0);
        // The image is added through updateContact because storeNotification takes no image.
        item.setImmagine("http://localhost:1/foto.jpg");
        store.updateContact(id, item);
        // This notification is older, so the one with the image stays at row 0, and this one must
        // be the only one left after the delete.
        storeNotification(6, "Altra", 500, false);
        openList();

        View popup = tap(0);
        View image = popup.findViewById(R.id.PopupImmagine);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        assertArrayEquals(new String[] { "http://localhost:1/foto.jpg" }, full.getStringArrayExtra(FullScreenViewActivity.ARRAY_IMMAGINI));
        assertEquals(0, full.getIntExtra(FullScreenViewActivity.POSIZIONE, -1));

        popup.findViewById(R.id.PopupElimina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ENotifica> left = store.recuperaNotifiche();
        assertEquals(1, left.size());
        assertEquals("Altra", left.get(0).getTitolo());
        // The deleted row must leave the list adapter as well as the database.
        assertEquals(1, list.getAdapter().getCount());
    }
}
