/*
 * Stand-in for the Tencent QQ open SDK (not served): the error a QQ share reports; used as a type only.
 */
package com.tencent.tauth;

public class UiError {
}
