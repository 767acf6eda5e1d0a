/*
 * WebView whose two constructors both call init, so JavaScript and DOM storage are on whether it
 * is built in code or inflated from XML.
 */
package com.galsalia.SDK.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 应用里的 WebView，页面里的脚本和本地存储默认打开。
 */
public class SdWebView extends WebView {

	public SdWebView(Context context) {
		super(context);
		init();
	}

	public SdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}
}
