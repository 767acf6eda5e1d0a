/*
 * Single-method callback that takes any number of untyped arguments.
 */
package com.galsalia.SDK.widget.callback;

/**
 * 通用回调，参数的个数和类型由调用的地方约定。
 */
public interface OnCallbackListener {
	void onCallback(Object... args);
}
