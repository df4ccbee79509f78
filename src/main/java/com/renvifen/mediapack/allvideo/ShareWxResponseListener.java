/*
 * A WeChat response listener for share requests. ERR_OK shows a success toast and calls
 * onShareSuccess; every other code shows a failure toast.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 微信分享响应回调 - 处理微信分享成功/失败
 */
class ShareWxResponseListener implements WeChatRespListener {
    final ShareActivity activity;

    ShareWxResponseListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResp(BaseResp resp) {
        // The cast assumes a send-message response; any other response type would throw
        // ClassCastException.
        SendMessageToWX.Resp wxResp = (SendMessageToWX.Resp) resp;
        if (wxResp.errCode == BaseResp.ErrCode.ERR_OK) {
            AppPrefs.showToast(activity, "分享成功", Toast.LENGTH_SHORT);
            activity.onShareSuccess();
        } else {
            AppPrefs.showToast(activity, "分享失败", Toast.LENGTH_SHORT);
        }
    }
}
