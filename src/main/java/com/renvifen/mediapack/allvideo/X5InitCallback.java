package com.renvifen.mediapack.allvideo;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Callback for X5 engine preinit; both methods are empty, so completion triggers nothing.
 */
class X5InitCallback implements QbSdk.PreInitCallback {

    final AdvanceLoadX5Service service;

    X5InitCallback(AdvanceLoadX5Service service) {
        this.service = service;
    }

    @Override
    public void onViewInitFinished(boolean isX5) {// X5内核初始化完成
    }

    @Override
    public void onCoreInitFinished() {
    }
}
