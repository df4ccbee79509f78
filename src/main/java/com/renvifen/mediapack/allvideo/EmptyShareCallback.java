/*
 * An HTTP callback that does nothing, so the result of a share request is dropped whether it
 * succeeds or fails.
 */
package com.renvifen.mediapack.allvideo;

/**
 * 空分享回调 - 不处理结果
 */
class EmptyShareCallback implements HttpCallback {
    final ShareActivity activity;

    EmptyShareCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String responseData) {
    }
}
