package com.renvifen.mediapack.allvideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.widget.TabHost;

import com.renvifen.mediapack.allvideo.fragment.FindFragment;
import com.renvifen.mediapack.allvideo.fragment.HomeFragment;
import com.renvifen.mediapack.allvideo.fragment.MessageFragment;
import com.renvifen.mediapack.allvideo.fragment.MineFragment;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.renvifen.mediapack.allvideo.view.TabIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 主界面：首页、发现、消息、我的四个tab
 */
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    // GetMsgService tells the badge through this after each message fetch.
    static CountHandler countHandler;

    FragmentTabHost tabHost;
    TabIndicatorView homeTab;
    TabIndicatorView findTab;
    public TabIndicatorView messageTab;
    TabIndicatorView mineTab;

    UserInfo user;
    boolean taskSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, AdvanceLoadX5Service.class));
        // The static handler always points to the newest MainActivity; onDestroy clears it only if
        // it still belongs to this one.
        countHandler = new CountHandler(this);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        homeTab = addTab("home", "首页", R.drawable.main_tab_home_normal, R.drawable.main_tab_home_selected, HomeFragment.class);
        findTab = addTab("find", "发现", R.drawable.main_tab_find_normal, R.drawable.main_tab_find_selected, FindFragment.class);
        messageTab = addTab("message", "消息", R.drawable.main_tab_msg_normal, R.drawable.main_tab_msg_selected, MessageFragment.class);
        mineTab = addTab("mine", "我的", R.drawable.main_tab_mine_normal, R.drawable.main_tab_mine_selected, MineFragment.class);
        tabHost.setOnTabChangedListener(this);
        // The change listener fires only on later switches, so this call marks the first tab as
        // selected.
        onTabChanged(tabHost.getCurrentTabTag());
    }

    private TabIndicatorView addTab(String tag, String title, int normalIconId, int focusIconId, Class<?> fragment) {
        TabIndicatorView indicator = new TabIndicatorView(this);
        indicator.setTabIcon(normalIconId, focusIconId);
        indicator.setTitle(title);
        // Each badge starts at 0 until CountHandler updates it.
        indicator.setNum(0);
        // The tag must match a string checked in onTabChanged, or the tab is never shown as
        // selected.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragment, null);
        return indicator;
    }

    @Override
    public void onTabChanged(String tabId) {
        homeTab.setSelect("home".equals(tabId));
        findTab.setSelect("find".equals(tabId));
        messageTab.setSelect("message".equals(tabId));
        mineTab.setSelect("mine".equals(tabId));
    }

    /** 获取任务列表 */
    private void requestTasks() {
        HashMap params = new HashMap();
        params.put("token", user.tokenid);
        new ApiGetTask(new AppPrefs(), this,
                "https://api.service.example/api/v2/task?data=", params, false,
                new NoticeCallback(this)).execute();
    }

    /** 任务7：记录首次的日期，换了一天再登录即完成 */
    final void refreshLoginState() {
        // The first day is recorded before the comparison, so a new user starts from today.
        AppPrefs.initTask7Day(this, user.id);
        if (AppPrefs.isTask7DayChanged(this, user.id)) {
            AppPrefs.markTask7Shown(this, user.id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        user = AppPrefs.getUserInfo(this);
        // Tasks are requested only for a logged-in user, that is one with a non-empty id.
        if (!TextUtils.isEmpty(user.id) && !taskSent) {
            requestTasks();
        }
        // The badge is refreshed on every return to this screen.
        countHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        AppPrefs.showConfirmDialog(this, "提示", "确定要退出吗？", "确定", "取消",
                true, new ExitDialogListener(this));
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one was created must not clear the newer one's
        // handler.
        if (countHandler != null && countHandler.activity == this) {
            countHandler.removeMessages(0);
            countHandler = null;
        }
        // The message service stops only when the screen is really closing, not when it is
        // recreated.
        if (isFinishing()) {
            stopService(new Intent(this, GetMsgService.class));
        }
        super.onDestroy();
    }
}
