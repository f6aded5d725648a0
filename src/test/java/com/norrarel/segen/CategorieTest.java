package com.norrarel.segen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategorieTest extends AppTestSupport {

    @Test
    public void syncedNotificationTakesLocalCategoryAndListShowsItsIcon() throws Exception {
        MCategoriaNotifica categorie = new MCategoriaNotifica(context);
        categorie.createContact(new ECategoriaNotifica(0, 70, "Altro", "http://img.example/altro.png"));
        long local = categorie.createContact(new ECategoriaNotifica(0, 40, "Vetro", "http://img.example/vetro.png"));
        serveNotifications(notification(1, 40, 1700000000, "Campane del vetro", "Nuove campane", "")
                + "," + notification(2, 99, 1700000001, "Senza categoria", "Nessuna", ""));
        startServer();

        MNotifica store = new MNotifica(context);
        int[] saved = new JsonNotifica(context, store, categorie).jsonFromServer(
                context.getString(R.string.url_recupero_notifica_up) + "&timestamp=0&id_utente=0");
        assertEquals(2, saved[0]);
        assertEquals(local, store.recuperaCodiceServerNotifica(1).getId_categoria_notifica());
        assertEquals(0, store.recuperaCodiceServerNotifica(2).getId_categoria_notifica());

        NotificheActivity activity = Robolectric.setupActivity(NotificheActivity.class);
        ListView list = activity.findViewById(R.id.MainContentList);
        shadowOf(list).populateItems();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ItemGallery).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ItemGallery).getVisibility());
        assertEquals("http://img.example/vetro.png", store.recuperaNotifiche().get(1).getCategoria_immagine());
    }

    @Test
    public void categoriesAreUpdatedDeletedAndLookedUpByServerId() {
        MCategoriaNotifica categorie = new MCategoriaNotifica(context);
        long carta = categorie.createContact(new ECategoriaNotifica(0, 10, "Carta", "carta.png"));
        long plastica = categorie.createContact(new ECategoriaNotifica(0, 20, "Plastica", "plastica.png"));

        assertTrue(categorie.updateContact(carta, new ECategoriaNotifica(0, 11, "Carta e cartone", "cartone.png")));
        ECategoriaNotifica updated = categorie.recuperaCodiceServerNotifica(11);
        assertEquals("Carta e cartone", updated.getTitolo());
        assertEquals("cartone.png", updated.getImmagine());
        assertNull(categorie.recuperaCodiceServerNotifica(10));
        assertEquals(0, categorie.recuperaIdCategoria(10));

        assertTrue(categorie.deleteContact(plastica));
        assertEquals(List.of(11), categorie.recuperaCodiciServerCategoriaNotifiche());
        List<ECategoriaNotifica> all = categorie.recuperaCategoriaNotifiche();
        assertEquals(1, all.size());
        assertEquals(carta, all.get(0).getId());
        assertEquals(11, all.get(0).getId_server());
    }
}
