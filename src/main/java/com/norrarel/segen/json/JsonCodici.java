/*
 * Turns the "data" array of a server JSON object into a list of codes, either parsed as integers
 * or kept as strings. Both static methods read the same key, skip elements whose value cannot be
 * read, and return null rather than throwing when the array is absent.
 */
package com.norrarel.segen.json;

import android.content.res.Resources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCodici {

	private static String OBJECTS = "data";

	public JsonCodici() {
		super();
	}

	/**
	 * Returns null when "data" is missing or is not an array, so callers must check for null. An
	 * empty array gives an empty list, not null. Each element is read as a string and then parsed,
	 * so ["12","7"] yields [12, 7].
	 */
	public static ArrayList<Integer> jsonCodiciFromServer( JSONObject jejson) {
		ArrayList<Integer> result_return = null;
		try {
			if (jejson.getJSONArray(OBJECTS) != null && !jejson.getJSONArray(OBJECTS).equals("")) {
				result_return = new ArrayList<Integer>();
				JSONArray jsonArray = jejson.getJSONArray(OBJECTS);
				for (int i = 0; i < jsonArray.length(); i++){
					try {
						result_return.add( Integer.valueOf(jsonArray.getString(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result_return;
	}

	/**
	 * Unlike the integer variant, both an empty array and a missing key give null, because the
	 * list is replaced by null whenever no element was added.
	 */
	public static ArrayList<String> jsonCodiciStrFromServer (JSONObject jejson) {
		ArrayList<String> result_return = new ArrayList<String>();
		try {
			if (jejson.getJSONArray(OBJECTS) != null && !jejson.getJSONArray(OBJECTS).equals("")) {
				for (int i = 0; i < jejson.getJSONArray(OBJECTS).length(); i++){
					try {
						result_return.add( jejson.getJSONArray(OBJECTS).getString( i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result_return.size() == 0 ? null : result_return;
	}
}
