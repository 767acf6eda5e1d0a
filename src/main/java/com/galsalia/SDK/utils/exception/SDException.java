/*
 * Checked exception built from a message alone; both constructors pass only the message to
 * Exception.
 */
package com.galsalia.SDK.utils.exception;

/**
 * SDK 的受检异常：解析、网络、解密等错误都以它抛出。调用处给的错误码没有地方读取，不保存。
 */
public class SDException extends Exception {
	private static final long serialVersionUID = 4601939391567063342L;

	public SDException(String msg) {
		super(msg);
	}

	public SDException(int code, String msg) {
		super(msg);
	}
}
