package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's listener (the QQ SDK is not served by any registry and is a sign-in
 * service): the three answers QQ gives, as the app's listeners implement them.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
