/*
 * Thin static layer over android.util.Log with one process-wide switch that silences info and
 * debug output but never error output.
 */
package com.galsalia.SDK.utils;

import android.util.Log;

/**
 * android.util.Log 的封装，setDebugLog(false) 后 i/d 不再输出，e 总是输出。
 */
public class SDLog {
	private static final String TAG = "SDLog";
	/**
	 * Static, so one setDebugLog call affects every caller; it starts as true.
	 */
	private static boolean debugLog = true;

	public static void setDebugLog(boolean debug) {
		debugLog = debug;
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (debugLog) {
			// String.valueOf turns a null message into the text null before it reaches Log.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (debugLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
