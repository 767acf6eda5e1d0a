/*
 * Starts another Activity by class from the given Activity, using a plain explicit Intent with no
 * extras.
 */
package com.galsalia.SDK.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开另一个 Activity。是否 finish 当前页由调用方决定。
 */
public class JumpActivityHelper {

	public static void jump(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
}
