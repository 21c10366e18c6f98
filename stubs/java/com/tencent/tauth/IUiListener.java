// Stand-in for the Tencent QQ open SDK (not served): the listener its sign-in calls answer through.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
