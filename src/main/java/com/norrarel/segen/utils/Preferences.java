package com.norrarel.segen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's settings. Like MainActivity's last update time, each setting lives in the
 * preferences file named after its key.
 */
public class Preferences {

	public static long recuperaSharedPreferences(Context context, String key, long defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}
}
