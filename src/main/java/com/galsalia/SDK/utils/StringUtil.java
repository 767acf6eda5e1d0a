/*
 * Null-or-empty checks, lookups of resource strings, and a filter that strips everything except
 * letters, digits and underscores.
 */
package com.galsalia.SDK.utils;

import android.content.Context;

/**
 * 字符串工具。isEmpty 只把 null 和 "" 当作空，不做 trim，需要时由调用方先 trim。
 */
public class StringUtil {

	/**
	 * The compiler picks this overload over isEmpty(Object) whenever the argument's static type is
	 * String.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 任意对象：null 或 toString() 为 "" 时为空（如 Integer 的性别字段）。
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null || obj.toString().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String getStringByID(Context context, int id) {
		return context.getString(id);
	}

	public static String[] getStringArrayByID(Context context, int id) {
		return context.getResources().getStringArray(id);
	}

	/**
	 * 过滤参数名：去掉首尾空白，只保留字母、数字和下划线。null 返回 ""。
	 */
	public static String filter(String str) {
		if (str == null) {
			return "";
		}
		// Example: " user-id 1 " becomes "userid1", because the hyphen and the inner space are
		// removed as well.
		return str.trim().replaceAll("[^A-Za-z0-9_]", "");
	}
}
