/*
 * Wraps one private SharedPreferences file chosen by name, writing each value synchronously and
 * reading it back with a fallback default.
 */
package com.galsalia.SDK.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的读写封装，name 为文件名。
 */
public class SPFUtil<T> {
	private final SharedPreferences sp;

	public SPFUtil(Context context, String name) {
		// MODE_PRIVATE keeps the file readable only by this application.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		// commit writes to storage before returning, so each put blocks the calling thread until
		// the write finishes.
		sp.edit().putString(key, value).commit();
	}

	/** 没有时返回空串（调用处直接 equals("")） */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public String getString(String key, String def) {
		// Here the caller picks the fallback; the one-argument form always falls back to the empty
		// string.
		return sp.getString(key, def);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/** 没有时返回 0 */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	/**
	 * Here the caller picks the fallback; the one-argument form always falls back to 0.
	 */
	public int getInt(String key, int def) {
		return sp.getInt(key, def);
	}
}
