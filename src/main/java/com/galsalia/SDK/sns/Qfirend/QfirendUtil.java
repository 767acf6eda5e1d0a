package com.galsalia.SDK.sns.Qfirend;

import android.os.Bundle;

import java.io.File;

/**
 * QQ 好友分享的参数：标题、摘要、链接和本地图片（imageLocalUrl）。
 */
public class QfirendUtil {
	private String title;
	private String summary;
	private File pic;
	private String url;

	public void setShare(String title, String summary, File pic, String url) {
		this.title = title;
		this.summary = summary;
		this.pic = pic;
		this.url = url;
	}

	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("targetUrl", url);
		if (pic != null) {
			bundle.putString("imageLocalUrl", pic.getAbsolutePath());
		}
		return bundle;
	}
}
