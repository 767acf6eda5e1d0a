package com.galsalia.SDK.http;

/**
 * getParamString 公开，供 WebView postUrl 作请求体。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	@Override
	public String getParamString() {
		return super.getParamString();
	}
}
