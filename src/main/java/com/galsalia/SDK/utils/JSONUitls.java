/*
 * Lenient readers for org.json objects: each getter returns the caller's default, or a new empty
 * container, when the key is missing or its value cannot be converted, after printing the
 * JSONException. This lets parsing code read optional fields without its own try blocks.
 */
package com.galsalia.SDK.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUitls {
	public static String getString(JSONObject jsonObject, String key, String def_data) {
		try {
			String ret_data = jsonObject.getString(key);
			// An empty string value also falls back to def_data, not just a missing key.
			if(StringUtil.isEmpty(ret_data)) {
				return def_data;
			}
			return ret_data;
		} catch (JSONException e) {
			e.printStackTrace();
			return def_data;
		}
	}
	
	public static int getInt(JSONObject jsonObject, String key, int def_data) {
		try {
			// org.json converts numeric strings and doubles, so for example "5" or 5.7 yield 5,
			// and only unconvertible values reach the catch.
			return jsonObject.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return def_data;
		}
	}
	
	public static long getLong(JSONObject jsonObject, String key, long def_data) {
		try {
			return jsonObject.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return def_data;
		}
	}
	
	public static boolean getBoolean(JSONObject jsonObject, String key, boolean def_data) {
		try {
			return jsonObject.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return def_data;
		}
	}
	
	public static double getDouble(JSONObject jsonObject, String key, double def_data) {
		try {
			return jsonObject.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return def_data;
		}
	}
	
	public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
		try {
			// The has check returns an empty JSONObject for an absent key without going through
			// the exception path; a present key holding a non-object value still throws and lands
			// in the catch.
			if(jsonObject.has(key)) {
				JSONObject jsonObject2 = jsonObject.getJSONObject(key);
				return jsonObject2;
			}
			return new JSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
	
	public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
		try {
			if(jsonObject.has(key)) {
				JSONArray jArray = jsonObject.getJSONArray(key);
				return jArray;
			}
			return new JSONArray();
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}
}
