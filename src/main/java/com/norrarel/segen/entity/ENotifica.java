/*
 * Mutable holder for one notification. It carries the local id, server id, category id, title,
 * text, a long time value, the read flag and an image reference, plus the category title and image
 * used for display. The two constructors fill different sets of fields. The setters let a caller
 * change an item it has loaded and then write it back through the model.
 */
package com.norrarel.segen.entity;

/**
 * A notification as stored in the notifica table. categoria_titolo and categoria_immagine come
 * from the category join of MNotifica.recuperaNotifiche and are not stored with the row.
 */
public class ENotifica {

	private int id;
	private int id_server;
	private int id_categoria_notifica;
	private String titolo;
	private String testo;
	/**
	 * The tests read this value in milliseconds: a served value of 1700000000 seconds is expected
	 * back as 1700000000000.
	 */
	private long data;
	private boolean letto;
	private String categoria_titolo;
	private String categoria_immagine;
	private String immagine;

	public ENotifica() {
	}

	/**
	 * Takes the joined category title and image for display. id_categoria_notifica is left at 0 by
	 * this constructor.
	 */
	public ENotifica(int id, int id_server, String titolo, String testo, long data, boolean letto,
			String categoria_titolo, String categoria_immagine, String immagine) {
		this.id = id;
		this.id_server = id_server;
		this.titolo = titolo;
		this.testo = testo;
		this.data = data;
		this.letto = letto;
		this.categoria_titolo = categoria_titolo;
		this.categoria_immagine = categoria_immagine;
		this.immagine = immagine;
	}

	/**
	 * Leaves the category display fields and the image null. The image stays null until
	 * setImmagine is called.
	 */
	public ENotifica(int id, int id_server, int id_categoria_notifica, String titolo, String testo,
			long data, boolean letto) {
		this.id = id;
		this.id_server = id_server;
		this.id_categoria_notifica = id_categoria_notifica;
		this.titolo = titolo;
		this.testo = testo;
		this.data = data;
		this.letto = letto;
	}

	public int getId() {
		return id;
	}

	public int getId_server() {
		return id_server;
	}

	public void setId_server(int id_server) {
		this.id_server = id_server;
	}

	public int getId_categoria_notifica() {
		return id_categoria_notifica;
	}

	public void setId_categoria_notifica(int id_categoria_notifica) {
		this.id_categoria_notifica = id_categoria_notifica;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}

	public boolean isLetto() {
		return letto;
	}

	public void setLetto(boolean letto) {
		this.letto = letto;
	}

	public String getCategoria_immagine() {
		return categoria_immagine;
	}

	public String getImmagine() {
		return immagine;
	}

	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}
}
