package com.renvifen.mediapack.allvideo;

import android.os.Handler;
import android.os.Message;

/**
 * Message what values: 0 clears exitPending, 1 loads the fetched HTML in obj, any other value
 * loads playUrl directly.
 */
class PlayMessageHandler extends Handler {

    final PlayActivity activity;

    PlayMessageHandler(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.exitPending = false;
        } else if (msg.what == 1) {
            String html = msg.obj.toString();
            // playUrl is used as the base URL so relative links in the HTML still resolve against
            // the page.
            activity.webView.loadDataWithBaseURL(
                    activity.playUrl,
                    html,
                    "text/html", "utf-8", activity.playUrl);
        } else {
            activity.webView.loadUrl(activity.playUrl);
        }
    }
}
