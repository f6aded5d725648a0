/*
 * Creates and opens the app's SQLite database, which holds a notification table and a
 * notification-category table built from the column names declared by the two model classes. A
 * single synchronized instance, built on the application context, is shared by every model that
 * calls getInstance.
 */
package com.norrarel.segen.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper stores this number in the database file and calls onUpgrade when a higher
	 * value is opened.
	 */
	private static final int DATABASE_VERSION = 1;

	// database
	private static final String DATABASE_NAME = "segen.db";

	// istruzioni sql

	private static final String NOTIFICA = "CREATE TABLE "
			+ MNotifica.DATABASE_TABLE + " (" + MNotifica.ID
			+ " INTEGER PRIMARY KEY  NOT NULL, " + MNotifica.ID_SERVER
			+ " INTEGER DEFAULT 0, " + MNotifica.ID_CATEGORIA_NOTIFICA
			+ " INTEGER DEFAULT 0, " + MNotifica.TITOLO + " VARCHAR, "
			+ MNotifica.TESTO + " VARCHAR, " + MNotifica.DATA + " LONG, "
			+ MNotifica.LETTO + " BOOLEAN DEFAULT FALSE, " + MNotifica.IMMAGINE
			+ " STRING );";

	/**
	 * Both tables declare id as INTEGER PRIMARY KEY, so SQLite assigns it whenever an insert
	 * leaves it out, as the models' inserts do.
	 */
	private static final String CATEGORIA_NOTIFICA = "CREATE TABLE "
			+ MCategoriaNotifica.DATABASE_TABLE + " (" + MCategoriaNotifica.ID
			+ " INTEGER PRIMARY KEY  NOT NULL, " + MCategoriaNotifica.ID_SERVER
			+ " INTEGER DEFAULT 0, " + MCategoriaNotifica.TITOLO + " VARCHAR, "
			+ MCategoriaNotifica.IMMAGINE + " VARCHAR );";

	private static DatabaseHelper sInstance;

	private Context ctx;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.ctx = context;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (sInstance == null)
			sInstance = new DatabaseHelper(context.getApplicationContext());
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// onCreate runs only when the database file does not exist yet, so both tables are created
		// on that first open.
		db.execSQL(NOTIFICA);
		db.execSQL(CATEGORIA_NOTIFICA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
