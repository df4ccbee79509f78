/*
 * A QQ share result listener that shows a toast for cancel, success or error. Only success calls
 * onShareSuccess on the activity.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享回调监听器 - 分享成功/失败处理
 */
class ShareQqListener implements IUiListener {
    final ShareActivity shareActivity;

    ShareQqListener(ShareActivity activity) {
        this.shareActivity = activity;
    }

    @Override
    public void onCancel() {
        AppPrefs.showToast(shareActivity, "取消分享", Toast.LENGTH_SHORT);
    }

    @Override
    public void onComplete(Object o) {
        AppPrefs.showToast(shareActivity, "分享成功", Toast.LENGTH_SHORT);
        shareActivity.onShareSuccess();
    }

    @Override
    public void onError(UiError uiError) {
        AppPrefs.showToast(shareActivity, "分享失败", Toast.LENGTH_SHORT);
    }
}
