/*
 * Wraps typed get and put calls on one private preferences file, opened fresh on every call.
 * Writes use apply, so a read right after a write in the same process already sees the new value.
 */
package com.alsatro.rod.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes settings and progress. Everything lives in the one preferences file "setings",
 * the same file Vibname opens by name.
 */
public class PrefConn {
	/**
	 * Any code that opens this file by name must use exactly this spelling, or it gets a separate,
	 * empty file.
	 */
	static final String FILE = "setings";

	static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static int readInteger(Context context, String key, int def) {
		return sp(context).getInt(key, def);
	}

	public static void writeInteger(Context context, String key, int value) {
		// apply updates memory at once and writes to disk in the background, with no result to
		// check.
		sp(context).edit().putInt(key, value).apply();
	}

	public static boolean readBoolean(Context context, String key, boolean def) {
		// Reading a key stored under another type throws ClassCastException, so each key must keep
		// one type.
		return sp(context).getBoolean(key, def);
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static float readFloat(Context context, String key, float def) {
		return sp(context).getFloat(key, def);
	}

	public static void writeFloat(Context context, String key, float value) {
		sp(context).edit().putFloat(key, value).apply();
	}

	public static String readString(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}

	public static void writeString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	// удаляет ключ
	public static void remove(Context context, String key) {
		// After removal every read of the key returns the default passed by its caller.
		sp(context).edit().remove(key).apply();
	}
}
