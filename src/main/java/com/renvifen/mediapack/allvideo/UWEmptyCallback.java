/*
 * An HTTP callback that ignores both the success flag and the response body.
 */
package com.renvifen.mediapack.allvideo;

class UWEmptyCallback implements HttpCallback {
    final UWActivity activity;

    UWEmptyCallback(UWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String responseData) {
    }
}
