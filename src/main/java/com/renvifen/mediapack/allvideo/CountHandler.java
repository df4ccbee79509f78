package com.renvifen.mediapack.allvideo;

import android.os.Handler;
import android.os.Message;

import com.renvifen.mediapack.allvideo.model.AssortItem;

/**
 * Sums three counts into the message tab badge each time any message arrives.
 */
class CountHandler extends Handler {

    final MainActivity activity;

    CountHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        AssortItem xitongItem = AppPrefs.buildXitongItem(activity);
        AssortItem fuliItem = AppPrefs.buildFuliItem(activity);
        AssortItem kefuItem = AppPrefs.buildKefuItem(activity);
        // Each item's unreadCount is summed, e.g. 2 + 0 + 1 gives a badge of 3.
        int total = xitongItem.unreadCount + fuliItem.unreadCount + kefuItem.unreadCount;
        activity.messageTab.setNum(total);
    }
}
