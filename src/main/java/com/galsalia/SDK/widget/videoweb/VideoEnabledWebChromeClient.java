/*
 * Swaps between the page layout and the video layout when web content asks for a custom view, and
 * remembers that view and its callback until the view is hidden. Only one custom view is accepted
 * at a time. onBackPressed lets the host end full screen by hiding the view itself and then
 * telling WebView through the stored callback.
 */
package com.galsalia.SDK.widget.videoweb;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.galsalia.SDK.widget.SdWebView;

/**
 * 支持网页视频全屏的 WebChromeClient：网页要求全屏时，把视频 View 放进 videoLayout 并显示它，
 * 同时隐藏 nonVideoLayout；退出全屏时反过来。
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	/**
	 * 全屏状态切换的回调
	 */
	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private View nonVideoLayout;
	private ViewGroup videoLayout;
	private View loadingView;

	/** 全屏时的视频 View，不在全屏时为 null */
	private View videoView;
	private CustomViewCallback videoViewCallback;

	public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, SdWebView webView) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (null != videoView) {
			// 已经在全屏，不接第二个
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoViewCallback = callback;
		// INVISIBLE rather than GONE keeps the page's layout size while the video covers it.
		nonVideoLayout.setVisibility(View.INVISIBLE);
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (null == videoView) {
			return;
		}
		videoLayout.setVisibility(View.INVISIBLE);
		videoLayout.removeView(videoView);
		nonVideoLayout.setVisibility(View.VISIBLE);
		// Clearing these makes later calls do nothing until the next onShowCustomView.
		videoView = null;
		videoViewCallback = null;
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (null != loadingView) {
			// The same loading view is reused and made visible each time WebView asks for it.
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}

	/**
	 * 全屏播放时按返回键退出全屏
	 *
	 * @return true 表示已处理（退出了全屏）
	 */
	public boolean onBackPressed() {
		if (null != videoView) {
			// Copied before onHideCustomView clears the field, so WebView can still be told that
			// the view was closed.
			CustomViewCallback callback = videoViewCallback;
			onHideCustomView();
			if (null != callback) {
				callback.onCustomViewHidden();
			}
			return true;
		}
		return false;
	}
}
