package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's error value (the QQ SDK is not served by any registry): a code, a
 * message and a detail text.
 */
public class UiError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
