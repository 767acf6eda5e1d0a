package com.galsalia.SDK.sns;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 从 AndroidManifest 的 application meta-data 读取各平台的 AppID。
 */
public class AppIDReader {
	private static final String QQ_APPID = "QQ_APPID";

	/** meta-data QQ_APPID，未配置时为 null */
	public static String getQQAppID(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(QQ_APPID) != null) {
				return String.valueOf(info.metaData.get(QQ_APPID));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
