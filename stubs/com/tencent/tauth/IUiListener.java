// Stand-in for the QQ SDK (sign-in service) so the app's QQ login code can run: the listener that
// sign-in and user-info requests answer.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
