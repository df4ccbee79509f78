package com.renvifen.mediapack.allvideo;

import android.os.Handler;
import android.os.Message;

/**
 * Every two minutes adds play time, tries both rewards and schedules the next tick.
 */
class PlayTimerHandler extends Handler {

    final PlayActivity activity;

    PlayTimerHandler(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        AppPrefs.incrementPlayTime(activity, activity.user.id);
        activity.claimFirstReward();
        activity.claimSecondReward();
        // 重新发送两分钟的延时消息
        activity.playTimerHandler.sendEmptyMessageDelayed(0, 60000 * 2);
    }
}
