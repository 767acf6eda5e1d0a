/*
 * Converts dp to pixels, reads the status bar height, and shows, hides or toggles the soft
 * keyboard through InputMethodManager. Hiding needs a window token, so it first walks the
 * context's wrapper chain to find the hosting Activity.
 */
package com.galsalia.SDK.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕尺寸与软键盘。
 */
public class ScreenTools {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 1 dp at density 2.75 gives 3.25 and so
		// 3, where plain truncation would give 2.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 状态栏高度（px），取系统的 status_bar_height，取不到为 0 */
	public static int getStatusBarHeight(Activity activity) {
		// Looked up by name at runtime because this dimen is not exposed in android.R.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 隐藏当前 Activity 焦点所在窗口的软键盘 */
	public static void hideSoftKeybord(Context context) {
		Activity activity = findActivity(context);
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view the decor view still supplies this window's token.
			view = activity.getWindow().getDecorView();
		}
		getImm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 让 view 获得焦点并弹出软键盘 */
	public static void showSoftKeybord(Context context, View view) {
		view.requestFocus();
		getImm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 软键盘显示时隐藏它、未显示时显示（不依赖窗口，对话框中也可用） */
	public static void hideShowSoftKeybord(Context context) {
		getImm(context).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private static InputMethodManager getImm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private static Activity findActivity(Context context) {
		// A View's context may wrap the Activity, so base contexts are unwrapped; an Application
		// context unwraps to a non-wrapper, which ends the loop with null and skips hiding.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
