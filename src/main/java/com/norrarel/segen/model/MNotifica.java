/*
 * Reads and writes rows of the notification table through the shared database from DatabaseHelper.
 * Writes map an entity to column values. Listing queries join each notification to its category
 * for title and image, newest first, and convert the rows through queryFiltri, while lookups by
 * server code read plain table rows through getNotifica. The database is opened in the
 * constructor, and close shuts the shared helper, so open must be called again before further use.
 */
package com.norrarel.segen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.segen.entity.ENotifica;

import java.util.ArrayList;

public class MNotifica {
	public static final String DATABASE_TABLE = "notifica";
	public static final String ID = "id";
	public static final String ID_SERVER = "id_server";
	public static final String ID_CATEGORIA_NOTIFICA = "id_categoria_notifica";
	public static final String TITOLO = "titolo";
	public static final String TESTO = "testo";
	public static final String DATA = "data";
	public static final String LETTO = "letto";
	public static final String IMMAGINE = "immagine";

	// notifiche con titolo e immagine della categoria, dalla piu' recente
	private final String query_ex = "SELECT a." + ID + ", a." + ID_SERVER
			+ ", a." + TITOLO + ", a." + TESTO + ", a." + DATA + ", a."
			+ LETTO + ", b.titolo, " + "b." + MCategoriaNotifica.IMMAGINE + ", a."
			+ IMMAGINE + " FROM " + DATABASE_TABLE + " a "
			+ " LEFT JOIN categoria_notifica b ON b.id= a."
			+ ID_CATEGORIA_NOTIFICA + " ORDER BY data DESC";
	// I riferimenti al db helper e al database
	private DatabaseHelper dbHelper;
	/**
	 * Writable handle set by open(); all queries and writes here go through it.
	 */
	private SQLiteDatabase database;
	private Context context;

	/** Constructor */
	public MNotifica(Context context) {
		this.context = context;
		open();
	}

	/** Apre il database. */
	public MNotifica open() throws SQLException {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/** Chiude il database. */
	public void close() {
		// Closes the singleton helper's database for every holder, not just this instance.
		dbHelper.close();
	}

	/** Mette KeyValues inside a ContentValues object. */
	private ContentValues createContentValues(ENotifica item) {
		// The id column is left out, so inserts let SQLite assign it and updates never change it;
		// letto is stored as a boolean and read back as an integer above zero.
		ContentValues values = new ContentValues();
		values.put(ID_SERVER, item.getId_server());
		values.put(ID_CATEGORIA_NOTIFICA, item.getId_categoria_notifica());
		values.put(TITOLO, item.getTitolo());
		values.put(TESTO, item.getTesto());
		values.put(DATA, item.getData());
		values.put(LETTO, item.isLetto());
		values.put(IMMAGINE, item.getImmagine());
		return values;
	}

	/**
	 * Metodo principale per creare contatto. Se l'inserimento è avvenuto con
	 * successo, l'ID di riga viene restituito.
	 */
	public long createContact(ENotifica item) {
		ContentValues initialValues = createContentValues(item);
		// insertOrThrow raises SQLException when the row cannot be inserted, instead of returning
		// -1.
		return database.insertOrThrow(DATABASE_TABLE, null, initialValues);
	}

	/** Modificare la voce da Id da tenere su UpdateValues */
	public boolean updateContact(long rowIndex, ENotifica item) {
		// Matches the local id, not id_server; the result is true when at least one row changed.
		String where = ID + "=" + rowIndex;
		return database.update(DATABASE_TABLE, createContentValues(item), where,
				null) > 0;
	}

	/** Cancella il contatto con Id cancella */
	public boolean deleteContact(long rowIndex) {
		String where = ID + "=" + rowIndex;
		return database.delete(DATABASE_TABLE, where, null) > 0;
	}

	public ArrayList<ENotifica> recuperaNotificheLette(boolean letto) {
		// Loads every joined notification and filters in memory: letto true keeps the read ones,
		// false the unread ones, still newest first.
		ArrayList<ENotifica> notifiche = recuperaNotifiche();
		ArrayList<ENotifica> notifiche_letto = new ArrayList<ENotifica>();

		for (ENotifica item : notifiche) {
			if (item.isLetto() == letto)
				notifiche_letto.add(item);
		}

		return notifiche_letto;
	}

	public ArrayList<ENotifica> recuperaNotifiche() {
		// The LEFT JOIN keeps notifications whose category id matches no category; for those, the
		// category title and image come back null.
		Cursor res = database.rawQuery(query_ex, null);
		return queryFiltri(res);
	}

	public ArrayList<ENotifica> recuperaCodiciServerNotifiche() {
		ArrayList<ENotifica> notifiche = new ArrayList<ENotifica>();
		// Returns whole rows, converted by getNotifica without category data, in the table's
		// default order.
		Cursor res = database.rawQuery("SELECT * FROM " + DATABASE_TABLE, null);
		if (res != null && res.moveToFirst()) {
			res.moveToFirst();
			do {
				notifiche.add(getNotifica(res));
			} while (res.moveToNext());
		}
		res.close();
		return notifiche;
	}

	public String recuperaTestoNotifica() {
		// titolo dell'ultima notifica inserita
		String testo = "";
		// Takes the title of the row with the highest local id; an empty table leaves the initial
		// empty text, and a stored NULL title gives null.
		Cursor res = database.rawQuery("SELECT " + TITOLO + " FROM "
				+ DATABASE_TABLE + " ORDER BY ID desc LIMIT 1", null);
		if (res != null && res.moveToFirst()) {
			res.moveToFirst();
			testo = res.getString(0);
		}
		res.close();
		return testo;
	}

	public ENotifica recuperaCodiceServerNotifica(int codice) {
		ENotifica item = null;
		// When several rows share the code only the first is used; no match returns null.
		Cursor res = database.rawQuery("SELECT * FROM " + DATABASE_TABLE
				+ " WHERE " + ID_SERVER + "=" + codice, null);
		if (res != null && res.moveToFirst()) {
			res.moveToFirst();
			item = getNotifica(res);
		}
		res.close();
		return item;
	}

	/** Converte le righe di query_ex in una lista e chiude il cursore */
	public ArrayList<ENotifica> queryFiltri(Cursor cursor) {
		ArrayList<ENotifica> lista = new ArrayList<ENotifica>();
		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();
			do {
				ENotifica item;
				// Indexes follow query_ex: 0 id, 1 id_server, 2 title, 3 text, 4 date, 5 letto, 6
				// category title, 7 category image, 8 notification image.
				item = new ENotifica(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getLong(4), cursor.getInt(5) > 0,
						cursor.getString(6), cursor.getString(7),
						cursor.getString(8));
				lista.add(item);
			} while (cursor.moveToNext());
		}
		// When moveToFirst fails the list stays empty, but the cursor is closed in both cases.
		cursor.close();
		return lista;
	}

	/** Ritorna la notifica della riga corrente del cursore */
	public ENotifica getNotifica(Cursor cursor) {
		ENotifica item;
		// Indexes follow the CREATE TABLE order returned by SELECT *: 0 id, 1 id_server, 2
		// category id, 3 title, 4 text, 5 date, 6 letto; the image column is not read.
		item = new ENotifica(cursor.getInt(0), cursor.getInt(1),
				cursor.getInt(2), cursor.getString(3), cursor.getString(4),
				cursor.getLong(5), cursor.getInt(6) > 0);
		return item;
	}

}
