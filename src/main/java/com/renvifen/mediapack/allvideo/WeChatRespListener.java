/*
 * Single-method hook for passing a WeChat Open SDK BaseResp to a listener.
 */
package com.renvifen.mediapack.allvideo;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public  interface WeChatRespListener {
    void onResp(BaseResp resp);
}
