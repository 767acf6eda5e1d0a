/*
 * Stand-in for the Tencent QQ open SDK (not served): the listener of a QQ share (a plain type; QQ is
 * not installed here, and shares go through Android's share intent).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
