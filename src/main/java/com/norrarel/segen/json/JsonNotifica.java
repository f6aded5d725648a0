/*
 * Keeps locally stored notifications in step with a server feed. jsonFromServer fetches the feed
 * through json.getJSONfromURL and parses it with recuperaNotificaJson. It then maps each server
 * category id to a local one and creates or updates rows through MNotifica, matching them by
 * server id. deleteNotificheFromServer fetches the list of server ids that are still current and
 * removes local notifications whose server id is not in it. The two model objects passed to the
 * constructor do all the storage work for both paths.
 */
package com.norrarel.segen.json;

import android.content.Context;

import com.norrarel.segen.entity.ENotifica;
import com.norrarel.segen.model.MCategoriaNotifica;
import com.norrarel.segen.model.MNotifica;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNotifica {

	private static String OBJECTS = "data";
	private static String IMMAGINE = "immagine";
	private static String PATH = "path";
	private Context ctx;
	private MNotifica mNotifica;
	private MCategoriaNotifica mCategoriaNotifica;
	
	public JsonNotifica( Context ctx, MNotifica mNotifica, MCategoriaNotifica mCategoriaNotifica) {
		super();
		this.ctx = ctx;
		this.mNotifica = mNotifica;
		this.mCategoriaNotifica = mCategoriaNotifica;
	}



	// Returns { saved or updated count, failed count }
	public int[] jsonFromServer(final String phploc) {
		JSONObject json1 = json.getJSONfromURL(phploc);
		int result_return = 0;
		int result_return_1 = 0;
		if (json1 != null && !json1.equals("")) {
			ArrayList<ENotifica> lista = recuperaNotificaJson(json1.toString());
			if (lista != null && lista.size() > 0){
				for (ENotifica item : lista) {
					// The server category id is replaced in place by the local id before saving,
					// so the stored row points to the local category table.
					item.setId_categoria_notifica( mCategoriaNotifica.recuperaIdCategoria( item.getId_categoria_notifica()));
					ENotifica item1 = mNotifica.recuperaCodiceServerNotifica( item.getId_server());
					long i = 0;
					boolean j = false;
					if (item1 == null) {
						i = mNotifica.createContact( item);
						
					} else {
						i = item1.getId();
						// An existing row keeps its read flag, so a refresh from the server does
						// not mark an already read notification as unread again.
						item.setLetto( item1.isLetto());
						j = mNotifica.updateContact( item1.getId(), item);
					}
					// Success means a positive new row id for inserts and a true update result for
					// existing rows. For example, an insert that returns 0 adds one to the failed
					// count.
					if (item1 == null ? i <= 0 : !j) {
						result_return_1++;
					} else {
						result_return++;
					}
				}
			}
		}
		return new int[] { result_return, result_return_1};
	}

	/**
	 * Returns a one-element array holding the number of local notifications deleted. Nothing is
	 * deleted when the id list cannot be read or there are no local rows.
	 */
	public int[] deleteNotificheFromServer( final String phploc) {
		JSONObject json1 = json.getJSONfromURL(phploc);
		int result_return = 0;
		if (json1 != null && !json1.equals("")) {
			ArrayList<Integer> lista = JsonCodici.jsonCodiciFromServer(json1);
			ArrayList<ENotifica> listanotifiche = mNotifica.recuperaCodiciServerNotifiche();

			if (lista != null && listanotifiche != null && listanotifiche.size() > 0) {

				for (ENotifica item : listanotifiche) {
					// Rows whose server id is 0 are never deleted here. Every other row whose
					// server id is missing from the server list is removed.
					if (!lista.contains(item.getId_server()) && item != null && item.getId_server() != 0){
						mNotifica.deleteContact(item.getId());
						result_return++;
					}
				}
			}
		}
		return new int[]{result_return};
	}

	/**
	 * Builds one ENotifica for each object in "data". Each field is read in its own try block, so
	 * a missing or malformed field stays at its default while the other fields are still filled.
	 * An unparseable string or a missing array yields an empty list, never null.
	 */
	public ArrayList<ENotifica> recuperaNotificaJson(String json_string) {
		JSONArray jsonArray = null;
		ArrayList<ENotifica> resposta =  new ArrayList<ENotifica>();
		ENotifica nuovaNotifica;

		try {
			JSONObject jsonObj = new JSONObject( json_string);
			jsonArray = jsonObj.getJSONArray(OBJECTS);
		} catch (JSONException e_j1) {
			e_j1.printStackTrace();
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				nuovaNotifica = new ENotifica();
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) jsonArray.get(i);
				} catch (JSONException e_j2) {
					e_j2.printStackTrace();
				}

				if (jsonObject != null) {
					try {
						nuovaNotifica.setId_server( jsonObject.getInt("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						nuovaNotifica.setId_categoria_notifica( jsonObject.getInt("id_categoria_notifica"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// The server sends the date in seconds as a string, and multiplying by
						// 1000 stores milliseconds. For example, "120" becomes 120000.
						nuovaNotifica.setData( Long.parseLong( jsonObject.getString("data"))*1000);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						nuovaNotifica.setTitolo( jsonObject.getString("titolo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						nuovaNotifica.setTesto( jsonObject.getString("testo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// The image path sits in a nested object, {"immagine":{"path":...}}. If
						// "immagine" is absent, the lookup throws, the exception is caught, and
						// the image stays unset.
						JSONObject objectSub = jsonObject.getJSONObject(IMMAGINE);
						if (objectSub != null) {
							nuovaNotifica.setImmagine(jsonObject.getJSONObject(IMMAGINE).getString(PATH));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					resposta.add(nuovaNotifica);
				}
			}
		}
		return resposta;
	}

}
