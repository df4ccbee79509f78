package com.renvifen.mediapack.allvideo;

import android.os.Handler;
import android.os.Message;

/**
 * Fetches messages now and again every GetMsgService.FETCH_INTERVAL while the service lives.
 */
class MsgFetchHandler extends Handler {
    final GetMsgService service;

    MsgFetchHandler(GetMsgService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.fetchMessages();
        // The next fetch is scheduled even when fetchMessages returned early without a token, so
        // the loop keeps checking until the service is destroyed.
        sendEmptyMessageDelayed(0, GetMsgService.FETCH_INTERVAL);
    }
}
