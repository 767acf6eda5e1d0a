/*
 * Reads the text color of the platform status-bar event title style, so a custom notification
 * layout can match it.
 */
package com.galsalia.SDK.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * 通知栏相关。
 */
public class NotificationUtils {

	/** 系统通知标题的文字颜色，用于自定义通知布局；取不到时为黑色 */
	public static int getNotificatonTitleColor(Context context) {
		TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent_Title,
				new int[] { android.R.attr.textColor });
		int color = a.getColor(0, Color.BLACK);
		// The TypedArray must be recycled, so the color is read before recycling.
		a.recycle();
		return color;
	}
}
