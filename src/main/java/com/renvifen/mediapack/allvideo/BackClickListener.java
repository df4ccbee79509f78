/*
 * Forwards a click on the back button to the owning GetVipCardActivity's onBackPressed, so it acts
 * like the hardware back key.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;

/**
 * 返回按钮点击事件
 */
class BackClickListener implements View.OnClickListener {
    final GetVipCardActivity activity;
    BackClickListener(GetVipCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // 模拟按下键盘返回键
        this.activity.onBackPressed();
    }
}
