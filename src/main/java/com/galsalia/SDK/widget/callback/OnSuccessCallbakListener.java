/*
 * Two-outcome callback; both methods take untyped varargs, so argument checks fall to the
 * implementers.
 */
package com.galsalia.SDK.widget.callback;

/**
 * 成功 / 失败回调，参数的个数和类型由调用的地方约定。
 */
public interface OnSuccessCallbakListener {
	void onSuccess(Object... args);

	void onFail(Object... args);
}
