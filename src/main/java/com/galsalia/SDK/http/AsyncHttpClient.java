package com.galsalia.SDK.http;

import android.support.v4.app.Fragment;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 以 Fragment 作为请求的归属：请求用 Fragment 打上 tag，cancelRequests(Fragment) 按 tag 取消。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public void get(Fragment fragment, String url, RequestParams params, ResponseHandlerInterface handler) {
		tag(fragment, get(fragment != null ? fragment.getActivity() : null, url, params, handler));
	}

	public void post(Fragment fragment, String url, RequestParams params, ResponseHandlerInterface handler) {
		tag(fragment, post(fragment != null ? fragment.getActivity() : null, url, params, handler));
	}

	/** 取消该 Fragment 发起且未完成的请求 */
	public void cancelRequests(Fragment fragment, boolean mayInterruptIfRunning) {
		if (fragment != null) {
			cancelRequestsByTAG(fragment, mayInterruptIfRunning);
		}
	}

	private static void tag(Fragment fragment, RequestHandle handle) {
		if (fragment != null && handle != null) {
			handle.setTag(fragment);
		}
	}
}
