/*
 * Receives the WeChat SDK authorization response for LoginActivity. An approved request passes its
 * code to loginByWeChatCode, a user cancel shows 取消登录, and any other error code shows 登录失败.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信认证响应回调
 */
class WeChatAuthListener implements WeChatRespListener {
    final LoginActivity activity;
    WeChatAuthListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 获取微信返回的用户授权数据
        SendAuth.Resp response = (SendAuth.Resp) baseResp;
        int errCode = response.errCode;
        if (errCode == BaseResp.ErrCode.ERR_OK) {//用户同意
            this.activity.loginByWeChatCode(response.code);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            //用户取消
            // 显示Toast提示
            AppPrefs.showToast(this.activity, "取消登录", Toast.LENGTH_SHORT);
        } else {
            // 显示Toast提示
            AppPrefs.showToast(this.activity, "登录失败", Toast.LENGTH_SHORT);
        }
    }
}
