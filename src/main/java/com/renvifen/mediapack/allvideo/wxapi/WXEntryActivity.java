package com.renvifen.mediapack.allvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调：把每个响应交给发出请求的监听
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so later reads see the newest callback instead of the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Finishing is left to AppPrefs; the login tests expect this activity to be finishing
        // afterwards.
        AppPrefs.handleWxResponse(resp, this);
    }
}
