package com.galsalia.SDK.utils.exception;

/**
 * SDException 的错误码（TVExceptionCode 继承它）。
 */
public class SDExceptionCode {
}
