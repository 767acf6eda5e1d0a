/*
 * Shows short toasts from any thread and keeps at most one LoaddingDialog per FragmentManager in a
 * static weak-keyed map. showLoadding reuses a dialog that still reports showing, and otherwise
 * creates and registers a new one. dismissLoadding removes the entry and closes that dialog.
 */
package com.galsalia.SDK.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.galsalia.SDK.widget.LoaddingDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Toast 和按 FragmentManager 管理的加载框。
 */
public class ViewHelper {
	private static final String TAG_LOADDING = "ViewHelper_loadding";
	/** 每个 FragmentManager 最多一个加载框 */
	private static final Map<FragmentManager, LoaddingDialog> loaddings = new WeakHashMap<FragmentManager, LoaddingDialog>();

	/** 可在任意线程调用（如 Service 中），非主线程时转到主线程显示 */
	public static void showToast(final Context context, final String text) {
		// Comparing loopers tells whether this is the main thread, where the toast can be shown at
		// once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 已在显示时只更新文字 */
	public static void showLoadding(FragmentManager fm, String text, boolean cancelOnTouchOutside,
			boolean cancelable, DialogInterface.OnCancelListener l) {
		LoaddingDialog dialog = loaddings.get(fm);
		// A dialog that was dismissed or cancelled reports false here, so it is replaced rather
		// than reused.
		if (dialog != null && dialog.isShowing()) {
			dialog.setText(text);
			return;
		}
		dialog = new LoaddingDialog();
		loaddings.put(fm, dialog);
		dialog.show(fm, text, cancelOnTouchOutside, cancelable, TAG_LOADDING, l);
	}

	public static void dismissLoadding(FragmentManager fm) {
		LoaddingDialog dialog = loaddings.remove(fm);
		if (dialog != null) {
			// 没有在显示时 LoaddingDialog 自己不做什么
			dialog.dismissAllowingStateLoss();
		}
	}
}
