/*
 * Checks that a synced notification takes the local category whose server id matches the one it
 * names. A notification naming an unknown category keeps 0. The list then shows an icon only on
 * the row that has a category.
 */
package com.norrarel.segen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.norrarel.segen.entity.ECategoriaNotifica;
import com.norrarel.segen.json.JsonNotifica;
import com.norrarel.segen.model.MCategoriaNotifica;
import com.norrarel.segen.model.MNotifica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategorieTest extends AppTestSupport {

    @Test
    public void syncedNotificationTakesLocalCategoryAndListShowsItsIcon() throws Exception {
        MCategoriaNotifica categorie = new MCategoriaNotifica(context);
        categorie.createContact(new ECategoriaNotifica(0, 70, "Altro", "http://localhost:1/altro.png"));
        // The expected category id is the local id returned here, not the server id 40. The
        // assertion on notification 1 therefore shows a lookup by server id.
        long local = categorie.createContact(new ECategoriaNotifica(0, 40, "Vetro", "http://localhost:1/vetro.png"));
        serveNotifications(notification(1, 40, 1700000000, "Campane del vetro", "Nuove campane", "")
                + "," + notification(2, 99, 1700000001, "Senza categoria", "Nessuna", ""));
        startServer();

        MNotifica store = new MNotifica(context);
        int[] saved = new JsonNotifica(context, store, categorie).jsonFromServer(
                context.getString(R.string.url_recupero_notifica_up) + "&timestamp=0&id_utente=0");
        // saved[0] counts the notifications written. Notification 2 is saved even though category
        // 99 has no local match.
        assertEquals(2, saved[0]);
        assertEquals(local, store.recuperaCodiceServerNotifica(1).getId_categoria_notifica());
        assertEquals(0, store.recuperaCodiceServerNotifica(2).getId_categoria_notifica());

        NotificheActivity activity = Robolectric.setupActivity(NotificheActivity.class);
        ListView list = activity.findViewById(R.id.MainContentList);
        shadowOf(list).populateItems();
        // Row 0 is notification 2, the newer one, which has no category. Row 1 is notification 1.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ItemGallery).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ItemGallery).getVisibility());
        assertEquals("http://localhost:1/vetro.png", store.recuperaNotifiche().get(1).getCategoria_immagine());
    }
}
