package com.renvifen.mediapack.allvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 视频网站播放界面
 */
public class PlayActivity extends Activity {

    WebView webView;
    String playUrl;
    String title;
    Dialog loadingDialog;
    UserInfo user;
    /**
     * Set by the first back press; a second press while it is still set closes the screen.
     */
    boolean exitPending = false;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new PlayMessageHandler(this);
    @SuppressLint("HandlerLeak")
    Handler playTimerHandler = new PlayTimerHandler(this);

    /** webposition 1-6 is HomeFragment's button order: letv, iqiyi, tencent, sohu, youku, pptv. */
    private static String siteName(int position) {
        switch (position) {
            case 1:
                return "乐视";
            case 2:
                return "爱奇艺";
            case 3:
                return "腾讯视频";
            case 4:
                return "搜狐视频";
            case 5:
                return "优酷";
            case 6:
                return "PPTV";
            default:
                return "";
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        user = AppPrefs.getUserInfo(this);

        Intent intent = getIntent();
        playUrl = intent.getStringExtra("weburl");
        // A missing or unknown position gives an empty title.
        title = siteName(intent.getIntExtra("webposition", 0));

        webView = (WebView) findViewById(R.id.play_web);
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        // A fixed mobile Chrome user agent makes the sites serve their mobile pages.
        wSet.setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Mobile Safari/537.36");
        webView.setWebViewClient(new PlayWebViewClient(this));
        webView.setWebChromeClient(new PlayChromeClient(this));

        loadingDialog = AppPrefs.showLoadingDialog(this, "正在加载...");

        // 带上该网站已有的cookie在子线程中获取页面，失败时由messageHandler直接加载地址
        String cookie = CookieManager.getInstance().getCookie(playUrl);
        // The cookie is read on the main thread before the page fetch thread starts.
        new Thread(new PageFetchTask(this, playUrl, cookie)).start();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history before it can leave the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (exitPending) {
            finish();
        } else {
            exitPending = true;
            AppPrefs.showToast(this, "再按一次退出播放", Toast.LENGTH_SHORT);
            // Message 0 arrives 2000 ms later and ends the exit window.
            messageHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /** 观看满30分钟：任务8可领取 */
    final void claimFirstReward() {
        // isTaskPending is false exactly when the saved task list holds the id, i.e. the server
        // still lists the task for this user.
        if (!AppPrefs.isTaskPending(this, user.id, 8)
                && !AppPrefs.isTask8Shown(this, user.id)
                && AppPrefs.isPlayTimeAtLeast30(this, user.id)) {
            // The task is marked before the toast, so each user sees it only once.
            AppPrefs.markTask8Shown(this, user.id);
            AppPrefs.showToast(this, "观看视频已满30分钟，可以去领取VIP卡了", Toast.LENGTH_LONG);
        }
    }

    /** 观看满180分钟：任务9可领取 */
    final void claimSecondReward() {
        if (!AppPrefs.isTaskPending(this, user.id, 9)
                && !AppPrefs.isTask9Shown(this, user.id)
                && AppPrefs.isPlayTimeAtLeast180(this, user.id)) {
            AppPrefs.markTask9Shown(this, user.id);
            AppPrefs.showToast(this, "观看视频已满180分钟，可以去领取VIP卡了", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每两分钟计一次播放时长
        playTimerHandler.removeMessages(0);
        playTimerHandler.sendEmptyMessageDelayed(0, 60000 * 2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, no play time is counted.
        playTimerHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delayed messages must not reach a destroyed activity; the timer was already cleared in
        // onPause.
        messageHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        webView.destroy();
    }
}
