package com.renvifen.mediapack.allvideo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.renvifen.mediapack.allvideo.model.UserInfo;

import java.util.HashMap;

/**
 * 获取消息的服务：运行期间每隔一段时间取一次登录用户的消息
 */
public class GetMsgService extends Service {
    /**
     * 60 * 1000 ms is one fetch a minute.
     */
    static final long FETCH_INTERVAL = 60 * 1000;

    final Handler handler = new MsgFetchHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // This one message starts the loop, because MsgFetchHandler posts the next message itself
        // after each fetch.
        handler.sendEmptyMessage(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 未登录时不取 */
    final void fetchMessages() {
        UserInfo user = AppPrefs.getUserInfo(this);
        if (TextUtils.isEmpty(user.tokenid)) {
            return;
        }
        HashMap params = new HashMap();
        params.put("token", user.tokenid);
        new ApiGetTask(new AppPrefs(), this,
                "https://api.service.example/api/v2/message?data=", params, false,
                new MsgArrivedCallback(new MessageCallback(this))).execute();
    }

    @Override
    public void onDestroy() {
        // Removing the pending message ends the loop; otherwise the handler keeps fetching for a
        // destroyed service.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
