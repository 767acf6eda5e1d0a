package com.galsalia.SDK.utils.exception;

/**
 * SDException 的错误码。
 */
public class SDExceptionCode {
	public static final int UNKNOWN = -1;
}
