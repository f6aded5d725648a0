package com.norrarel.segen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.segen.entity.ECategoriaNotifica;

import java.util.ArrayList;

/**
 * Data access for categoria_notifica through the shared DatabaseHelper; the constructor opens the
 * database.
 */
public class MCategoriaNotifica {
	public static final String DATABASE_TABLE = "categoria_notifica";
	public static final String ID = "id";
	public static final String ID_SERVER = "id_server";
	public static final String TITOLO = "titolo";
	public static final String IMMAGINE = "immagine";

	// i nomi delle colonne usate in tutte la query
	private final String[] columns_query = new String[] { ID, ID_SERVER,
			TITOLO, IMMAGINE };

	// I riferimenti al db helper e al database
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	/** Constructor */
	public MCategoriaNotifica(Context context) {
		this.context = context;
		open();
	}

	/** Apre il database. */
	public MCategoriaNotifica open() throws SQLException {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/** Chiude il database. */
	public void close() {
		// This closes the helper it shares with MNotifica, so it closes the connection for every
		// model object; open() reopens it.
		dbHelper.close();
	}

	/** Mette KeyValues inside a ContentValues object. */
	// id_server
	// titolo
	// immagine
	private ContentValues createContentValues(ECategoriaNotifica item) {
		ContentValues values = new ContentValues();
		values.put(ID_SERVER, item.getId_server());
		values.put(TITOLO, item.getTitolo());
		values.put(IMMAGINE, item.getImmagine());
		return values;
	}

	/**
	 * Metodo principale per creare contatto. Se l'inserimento è avvenuto con
	 * successo, l'ID di riga viene restituito.
	 */
	public long createContact(ECategoriaNotifica item) {
		ContentValues initialValues = createContentValues(item);
		// Throws SQLException on failure instead of returning -1.
		return database.insertOrThrow(DATABASE_TABLE, null, initialValues);
	}

	/** Modificare la voce da Id da tenere su UpdateValues */
	public boolean updateContact(long rowIndex, ECategoriaNotifica item) {
		// id is the primary key, so at most one row matches; returns true when that row changed.
		String where = ID + "=" + rowIndex;
		return database.update(DATABASE_TABLE, createContentValues(item), where,
				null) > 0;
	}

	/** Cancella il contatto con Id cancella */
	public boolean deleteContact(long rowIndex) {
		// True only if the row existed and was deleted.
		String where = ID + "=" + rowIndex;
		return database.delete(DATABASE_TABLE, where, null) > 0;
	}

	public ArrayList<ECategoriaNotifica> recuperaCategoriaNotifiche() {
		Cursor res = database.query(DATABASE_TABLE, columns_query, null, null, null,
				null, "id ASC");
		return queryFiltri(res);
	}

	/**
	 * One id_server per row, in no set order and possibly repeated; the list is empty when the
	 * table is empty.
	 */
	public ArrayList<Integer> recuperaCodiciServerCategoriaNotifiche() {
		ArrayList<Integer> codici = new ArrayList<Integer>();
		Cursor res = database.rawQuery("SELECT " + ID_SERVER + " FROM "
				+ DATABASE_TABLE, null);
		if (res != null && res.moveToFirst()) {
			res.moveToFirst();
			do {
				codici.add(res.getInt(0));
			} while (res.moveToNext());
		}
		res.close();
		return codici;
	}

	/**
	 * Returns the first row with this server id, or null when there is none.
	 */
	public ECategoriaNotifica recuperaCodiceServerNotifica(int codice) {
		ECategoriaNotifica item = null;
		Cursor res = database.rawQuery("SELECT * FROM " + DATABASE_TABLE
				+ " WHERE " + ID_SERVER + "=" + codice, null);
		if (res != null && res.moveToFirst()) {
			res.moveToFirst();
			item = getCategoriaNotifica(res);
		}
		res.close();
		return item;
	}

	/**
	 * Translates a server id into the local id that MNotifica's join uses. Returns 0 when not
	 * found, which matches no category since auto-assigned ids start at 1.
	 */
	public int recuperaIdCategoria(int idServerCategoria) {

		ArrayList<ECategoriaNotifica> categorie;
		Cursor res = database.rawQuery(
				"SELECT * FROM " + DATABASE_TABLE + " WHERE " + ID_SERVER
						+ "='" + idServerCategoria + "'", null);
		categorie = queryFiltri(res);

		// se sono presenti categorie nel db ritorno l'id
		return categorie != null && categorie.size() > 0 ? categorie.get(0)
				.getId() : 0;
	}

	/** Converte le righe del cursore in una lista e chiude il cursore */
	public ArrayList<ECategoriaNotifica> queryFiltri(Cursor cursor) {
		// Callers must not use the cursor afterwards. Rows must come in column order id,
		// id_server, titolo, immagine.
		ArrayList<ECategoriaNotifica> lista = new ArrayList<ECategoriaNotifica>();
		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();
			do {
				lista.add(getCategoriaNotifica(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lista;
	}

	/** Ritorna la categoria della riga corrente del cursore */
	// id
	// id_server
	// titolo
	// immagine
	public ECategoriaNotifica getCategoriaNotifica(Cursor cursor) {
		return new ECategoriaNotifica(cursor.getInt(0), cursor.getInt(1),cursor.getString(2),cursor.getString(3));
	}

}
