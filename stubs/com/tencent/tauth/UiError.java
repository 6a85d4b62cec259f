// Stand-in for the QQ SDK (sign-in service) so the app's QQ login code can run: an error given to
// IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
