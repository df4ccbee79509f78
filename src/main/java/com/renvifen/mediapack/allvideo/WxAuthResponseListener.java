/*
 * A WeChat auth result listener for account binding. On success it passes the returned auth code
 * to the activity's bind step. A user cancel and any other error each show their own toast.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信授权响应回调 - 处理授权成功/取消/失败
 */
class WxAuthResponseListener implements WeChatRespListener {
    final UserSetActivity activity;

    WxAuthResponseListener(UserSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResp(BaseResp resp) {
        // The cast assumes an auth response; any other response type would throw
        // ClassCastException.
        final SendAuth.Resp authResp = (SendAuth.Resp) resp;
        int errCode = authResp.errCode;
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            activity.bindWechatCode(authResp.code);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            AppPrefs.showToast(activity, "取消绑定", Toast.LENGTH_SHORT);
        } else {
            AppPrefs.showToast(activity, "授权失败", Toast.LENGTH_SHORT);
        }
    }
}
