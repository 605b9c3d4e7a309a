/*
 * Static helpers that store booleans and strings in the one preferences file named by FILE,
 * opening it with MODE_APPEND on every call. Setters write with commit, which saves synchronously,
 * and they ignore its success result. Getters swallow read exceptions.
 */
package com.obbetia.tvpie.de.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefs {
	private static final String FILE = "de_share_prefs";
	private static final int RW_MODEL = Context.MODE_APPEND;

	// Packagename
	public static final String PKG_NAME = "PackageName";
	
	public static final String DEFAULT_IME_ID = "DefaultInputMethodId";

	public static void setBoolean(Context ctx, String key, boolean value) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE, RW_MODEL);
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Any exception gives false rather than defValue: e.g. a key holding a String makes getBoolean
	 * throw ClassCastException, so the result is false even when defValue is true.
	 */
	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE, RW_MODEL);
		boolean result = false;
		try {
			result = sp.getBoolean(key, defValue);

		} catch (Exception e) {
		}

		return result;
	}
	
	public static void setString(Context ctx, String key, String value) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE, RW_MODEL);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * As with getBoolean, a failing read returns "" and not defValue.
	 */
	public static String getString(Context ctx, String key, String defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE, RW_MODEL);
		String result = "";
		try {
			result = sp.getString(key, defValue);

		} catch (Exception e) {
		}

		return result;
	}
}
