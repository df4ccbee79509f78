package com.renvifen.mediapack.allvideo;

import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetches a page off the main thread, renames its title and posts the HTML to the activity's
 * handler.
 */
class PageFetchTask implements Runnable {

    private final String url;
    private final String cookie;
    final PlayActivity activity;

    PageFetchTask(PlayActivity activity, String url, String cookie) {
        this.activity = activity;
        this.url = url;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        Connection connect = Jsoup.connect(url);
        // Sends a mobile browser user agent so the server returns its mobile page.
        connect.header("User-Agent", "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Mobile Safari/537.36");
        // The cookie header is sent only when a cookie is given.
        if (!TextUtils.isEmpty(cookie)) {
            connect.header("Cookie", cookie);
        }
        try {
            // Five-second timeout; a timeout or other IO error posts message 2, which makes the
            // handler load the URL directly.
            Document content = connect.timeout(5000).get();
            Elements title = content.getElementsByTag("title");
            Element titleElement = title.first();
            if (titleElement != null) {
                // Replaces the page's first title text with the activity's title before the HTML
                // is handed on.
                titleElement.text(activity.title);
            }
            Message message = new Message();
            message.what = 1;
            message.obj = content.outerHtml();
            activity.messageHandler.sendMessage(message);
        } catch (IOException e) {
            activity.messageHandler.sendEmptyMessage(2);
        }
    }
}
