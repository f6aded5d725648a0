/*
 * Sends a user report (name, phone, email, message and an optional image) to the server as a
 * URL-encoded form and reports whether the server accepted it. settaJson builds the form fields.
 * jsonSegnalazioneToServer posts them through json.getJSONToURLV and then reads the boolean stored
 * under "data" in the reply.
 */
package com.norrarel.segen.json;

import android.content.Context;

import com.norrarel.segen.utils.Images;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSegnalazione {

	private Context ctx;
	private static String OBJECTS = "data";
	private static String RESULT_KO = "RESULT_KO";
	private static String NAME = "name";
	private static String PHONE = "phone";
	private static String EMAIL = "email";
	private static String MESSAGE = "message";
	private static String IMAGE = "image";
	private static String IMMAGINE = "immagine";
	private static String PATH = "path";
	
	public JsonSegnalazione(Context ctx) {
		this.ctx = ctx;
	}



	/**
	 * Returns false when the reply is not valid JSON or has no boolean "data" field. A reply such
	 * as {"data":true} returns true.
	 */
	public boolean jsonSegnalazioneToServer(final String phploc, String name, String phone, String email, String mex, String img) {
		String jsonobjectS = json.getJSONToURLV(phploc, settaJson(name, phone, email, mex, img));
		boolean result_return = false;
		try {
			JSONObject json = new JSONObject( jsonobjectS);
			if (!json.equals(RESULT_KO)) {
				try {
					result_return = json.getBoolean(OBJECTS);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result_return;
	}

	/**
	 * Fields are added in this order: name, phone, email, message, then image. The image entry is
	 * added only for a non-empty path. Images.sendBitmap turns that path into the posted value,
	 * and if it fails only the image is dropped while the other fields are still sent.
	 */
	public List<NameValuePair> settaJson( String name, String phone, String email, String mex, String img) {
		List<NameValuePair> valori = new ArrayList<NameValuePair>();
		try {
			valori.add(new BasicNameValuePair( NAME, name));
		} catch (Exception e_0) {
			e_0.printStackTrace();
		}		
		try {
			valori.add(new BasicNameValuePair( PHONE, phone));
		} catch (Exception e_1) {
			e_1.printStackTrace();
		}
		try {
			valori.add(new BasicNameValuePair( EMAIL, email));
		} catch (Exception e_2) {
			e_2.printStackTrace();
		}
		try {
			valori.add(new BasicNameValuePair( MESSAGE, mex));
		} catch (Exception e_3) {
			e_3.printStackTrace();
		}
		if (!img.isEmpty()){
			try {
				valori.add(new BasicNameValuePair( IMAGE, Images.sendBitmap( img)));
			} catch (Exception e_4) {
				e_4.printStackTrace();
			}		
		}
		return valori;

	}

}
