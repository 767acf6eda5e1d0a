package com.galsalia.SDK.http;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 以 Fragment 作为请求的归属：请求用 Fragment 打上 tag，cancelRequests(Fragment) 按 tag 取消，
 * 并且该 Fragment 已返回、还没交给主线程的回复也不再交给回调。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	private final List<FragmentHandler> pending = new ArrayList<FragmentHandler>();

	public void get(Fragment fragment, String url, RequestParams params, ResponseHandlerInterface handler) {
		handler = wrap(fragment, handler);
		tag(fragment, get(fragment != null ? fragment.getActivity() : null, url, params, handler));
	}

	public void post(Fragment fragment, String url, RequestParams params, ResponseHandlerInterface handler) {
		handler = wrap(fragment, handler);
		tag(fragment, post(fragment != null ? fragment.getActivity() : null, url, params, handler));
	}

	/** 取消该 Fragment 发起且未完成的请求 */
	public void cancelRequests(Fragment fragment, boolean mayInterruptIfRunning) {
		if (fragment != null) {
			synchronized (pending) {
				for (Iterator<FragmentHandler> it = pending.iterator(); it.hasNext(); ) {
					FragmentHandler h = it.next();
					if (h.fragment == fragment) {
						h.cancelled = true;
						it.remove();
					}
				}
			}
			cancelRequestsByTAG(fragment, mayInterruptIfRunning);
		}
	}

	/**
	 * 每个请求用自己的 HttpContext（以共用的为父）：httpclient 4.5 把请求正在用的连接记在 context 里
	 * （http.connection），并发的请求共用一个 context 时会读到别的请求已释放的连接而失败
	 * （"Connection has been shut down"）。
	 */
	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
	}

	private static void tag(Fragment fragment, RequestHandle handle) {
		if (fragment != null && handle != null) {
			handle.setTag(fragment);
		}
	}

	private ResponseHandlerInterface wrap(Fragment fragment, ResponseHandlerInterface handler) {
		if (fragment == null || !(handler instanceof AsyncHttpResponseHandler)) {
			return handler;
		}
		FragmentHandler h = new FragmentHandler(fragment, (AsyncHttpResponseHandler) handler);
		synchronized (pending) {
			pending.add(h);
		}
		return h;
	}

	/** 在主线程交付时检查是否已取消，未取消才转给原回调 */
	private class FragmentHandler extends AsyncHttpResponseHandler {
		final Fragment fragment;
		final AsyncHttpResponseHandler target;
		volatile boolean cancelled;

		FragmentHandler(Fragment fragment, AsyncHttpResponseHandler target) {
			this.fragment = fragment;
			this.target = target;
			setUseSynchronousMode(target.getUseSynchronousMode());
		}

		@Override
		public void onStart() {
			if (!cancelled) {
				target.onStart();
			}
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			if (!cancelled) {
				target.onProgress(bytesWritten, totalSize);
			}
		}

		@Override
		public void onRetry(int retryNo) {
			if (!cancelled) {
				target.onRetry(retryNo);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (!cancelled) {
				target.onSuccess(statusCode, headers, responseBody);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (!cancelled) {
				target.onFailure(statusCode, headers, responseBody, error);
			}
		}

		@Override
		public void onFinish() {
			synchronized (pending) {
				pending.remove(this);
			}
			if (!cancelled) {
				target.onFinish();
			}
		}
	}
}
