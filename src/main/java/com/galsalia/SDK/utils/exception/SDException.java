package com.galsalia.SDK.utils.exception;

/**
 * SDK 的受检异常：解析、网络、解密等错误都以它抛出，code 取 SDExceptionCode 中的值。
 */
public class SDException extends Exception {
	private static final long serialVersionUID = 4601939391567063342L;

	private int code = SDExceptionCode.UNKNOWN;

	public SDException(String msg) {
		super(msg);
	}

	public SDException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
