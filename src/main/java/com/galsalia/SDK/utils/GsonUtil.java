package com.galsalia.SDK.utils;

import com.galsalia.SDK.utils.exception.SDException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson 解析。JSON 格式或类型不符时抛出 SDException。
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) throws SDException {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			throw new SDException("json parse error: " + e.getMessage());
		}
	}

	public static <T> T fromJson(String json, Type type) throws SDException {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			throw new SDException("json parse error: " + e.getMessage());
		}
	}
}
