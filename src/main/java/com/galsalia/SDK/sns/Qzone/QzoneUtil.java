package com.galsalia.SDK.sns.Qzone;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/**
 * QQ 空间分享的参数：标题、摘要、链接和图片（imageUrl 为本地图片路径列表）。
 */
public class QzoneUtil {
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
		ArrayList<String> images = new ArrayList<String>();
		if (pic != null) {
			images.add(pic.getAbsolutePath());
		}
		bundle.putStringArrayList("imageUrl", images);
		return bundle;
	}
}
