/*
 * Receives CacheClearTask's completion message on the handler's looper, closes the loading dialog
 * if it is still open and shows a cache-deleted toast. msg.what is ignored, so any message sent
 * here has the same effect.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.AppPrefs;

class MineHandler extends Handler {
    final MineFragment fragment;

    MineHandler(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        AppPrefs.showToast(fragment.getActivity(), "缓存已删除", Toast.LENGTH_SHORT);
    }
}
