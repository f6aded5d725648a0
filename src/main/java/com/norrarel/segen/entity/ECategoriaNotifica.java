/*
 * Immutable holder for one notification category row: the local id, the server's id for the
 * category, its title and an image reference, all set once through the constructor.
 */
package com.norrarel.segen.entity;

/**
 * A notification category as stored in the categoria_notifica table.
 */
public class ECategoriaNotifica {

	private int id;
	private int id_server;
	private String titolo;
	private String immagine;

	public ECategoriaNotifica(int id, int id_server, String titolo, String immagine) {
		this.id = id;
		this.id_server = id_server;
		this.titolo = titolo;
		this.immagine = immagine;
	}

	public int getId() {
		return id;
	}

	public int getId_server() {
		return id_server;
	}

	public String getTitolo() {
		return titolo;
	}

	public String getImmagine() {
		return immagine;
	}
}
