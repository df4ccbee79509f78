package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.fragment.FindFragment;
import com.renvifen.mediapack.allvideo.fragment.HomeFragment;
import com.renvifen.mediapack.allvideo.fragment.MessageFragment;
import com.renvifen.mediapack.allvideo.fragment.MineFragment;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.renvifen.mediapack.allvideo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 (main screen), 10 (message service) and 21 (X5 preload, WeChat entry). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ApiTest {
    /**
     * Static so the counter survives JUnit's new instance per test; each login gets a number no
     * earlier test used.
     */
    private static long nextMobile = 18823450000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A hidden badge reads as "", so tests compare against "" when nothing is unread.
     */
    private static String badge(MainActivity main) {
        TextView num = (TextView) main.messageTab.findViewById(R.id.msg_num);
        return num.isShown() ? num.getText().toString() : "";
    }

    @Test
    public void fourTabsBadgeFollowsCountsAndBackAsksBeforeExit() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        String[] tags = {"home", "find", "message", "mine"};
        Class<?>[] fragments = {HomeFragment.class, FindFragment.class, MessageFragment.class, MineFragment.class};
        for (int i = 0; i < 4; i++) {
            main.tabHost.setCurrentTab(i);
            // Let the tab switch finish before its fragment is looked up.
            Env.idle();
            assertEquals(tags[i], main.tabHost.getCurrentTabTag());
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], fragments[i].isInstance(shown) && shown.isVisible());
        }
        TextView mine = (TextView) main.mineTab.findViewById(R.id.tab_indicator_hint);
        TextView home = (TextView) main.homeTab.findViewById(R.id.tab_indicator_hint);
        assertEquals("我的", mine.getText().toString());
        // The last tab selected was "mine", so it takes the title colour and "home" shows a
        // different one.
        assertEquals(app.getResources().getColor(R.color.title), mine.getCurrentTextColor());
        assertFalse(home.getCurrentTextColor() == mine.getCurrentTextColor());

        assertEquals("", badge(main));
        // 2 system plus 1 service message make the badge read "3".
        AppPrefs.saveXitongShow(app, 2);
        AppPrefs.saveKefuShow(app, 1);
        // The badge is recounted on resume, so pause and resume after changing the counts.
        mc.pause().resume();
        Env.idle();
        assertEquals("3", badge(main));
        AppPrefs.clearMsgData(app);
        mc.pause().resume();
        Env.idle();
        assertEquals("", badge(main));

        // Back only asks first: cancel keeps the screen and OK finishes it.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Env.texts(main).contains("确定要退出吗？"));
        dialog.findViewById(R.id.text_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInUserFetchesTaskListOncePerScreenAndTask7OnAnotherDay() throws Exception {
        Env.login(String.valueOf(nextMobile++));
        UserInfo user = AppPrefs.getUserInfo(app);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // Task 7 clearing shows the task-list reply has arrived. After that, 8, 9 and 11 are
        // cleared, 6 stays pending and task 7 is not marked shown.
        Env.waitFor(() -> !AppPrefs.isTaskPending(app, user.id, 7));
        for (int task : new int[] {8, 9, 11}) {
            assertFalse(AppPrefs.isTaskPending(app, user.id, task));
        }
        assertTrue(AppPrefs.isTaskPending(app, user.id, 6));
        assertFalse(AppPrefs.isTask7Shown(app, user.id));

        // The server drops task 8; resuming the same screen asks no more. Requests run one after
        // another, so a task reply would land before the message fetch started after it.
        api.userByToken(user.tokenid).cardsClaimed.add(8);
        mc.pause().resume();
        ServiceController<GetMsgService> service = Robolectric.buildService(GetMsgService.class).create();
        try {
            Env.waitFor(() -> "3".equals(badge(mc.get())));
        } finally {
            service.destroy();
        }
        // Task 8 is still not pending, so resuming did not fetch the task list again.
        assertFalse(AppPrefs.isTaskPending(app, user.id, 8));

        // First login recorded on another day: a new main screen fetches again and marks task 7.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Write the previous day of the year. On day 1 it writes 2, so the value always differs
        // from today. Mode 0 is MODE_PRIVATE.
        app.getSharedPreferences(user.id, 0).edit().putInt("task7", today == 1 ? 2 : today - 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Env.waitFor(() -> AppPrefs.isTask7Shown(app, user.id));
        // The new screen's fetch reflects the server's changed state for task 8.
        assertTrue(AppPrefs.isTaskPending(app, user.id, 8));
    }

    @Test
    public void serviceFetchesForLoggedInUserAndStoresOnlyNewMessages() throws Exception {
        // The service is created before login, so its first run finds no user.
        ServiceController<GetMsgService> service = Robolectric.buildService(GetMsgService.class).create();
        JSONArray sys = api.seed.getJSONObject("messages").getJSONArray("xitong");
        try {
            Env.idle();
            // Not logged in: no fetch. The login's requests run after any fetch it would have sent.
            Env.login(String.valueOf(nextMobile++));
            assertNull(AppPrefs.getXitongContent(app));

            ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
            // Move the clock on by one fetch interval so the service fetches.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GetMsgService.FETCH_INTERVAL));
            // One system, one welfare and one service message give "3".
            Env.waitFor(() -> "3".equals(badge(mc.get())));
            assertEquals(1, AppPrefs.buildXitongItem(app).unreadCount);

            // Message 102 is added to the shared seed. The next fetch stores only this unseen id,
            // so the badge goes to 4 and the subtitle takes its des.
            sys.put(new JSONObject().put("id", 102).put("title", "系统通知").put("des", "新消息")
                    .put("content", "<p>新消息</p>").put("url", "").put("created_at", 1700090000L));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GetMsgService.FETCH_INTERVAL));
            Env.waitFor(() -> "4".equals(badge(mc.get())));
            assertEquals(2, AppPrefs.buildXitongItem(app).unreadCount);
            assertEquals(2, new JSONArray(AppPrefs.getXitongContent(app)).length());
            assertEquals("新消息", AppPrefs.buildXitongItem(app).subtitle);
            assertEquals(1, new JSONArray(AppPrefs.getFuliContent(app)).length());
            assertEquals(1, AppPrefs.buildFuliItem(app).unreadCount);
            assertEquals(1, new JSONArray(AppPrefs.getKefuContent(app)).length());
            assertEquals(1, AppPrefs.buildKefuItem(app).unreadCount);
        } finally {
            service.destroy();
            // Guarded because the put may not have run if an earlier step threw. This restores the
            // seed for other tests.
            if (sys.length() > 1) {
                sys.remove(1);
            }
        }
    }

    /**
     * The des "d"+id is what a subtitle shows, and created_at grows with the id.
     */
    private static JSONObject msg(int id) throws Exception {
        return new JSONObject().put("id", id).put("title", "t").put("content", "c" + id).put("des", "d" + id)
                .put("url", "").put("created_at", 1700000000L + id);
    }

    @Test
    public void messageCallbackBranches() throws Exception {
        // The service is only built, not created, so no fetch runs on its own.
        MessageCallback callback = new MessageCallback(Robolectric.buildService(GetMsgService.class).get());
        // First reply: each category stored whole, its count = its length; an empty category stays empty.
        callback.onResult(true, new JSONObject().put("status", 1)
                .put("xitong", new JSONArray().put(msg(1)).put(msg(2)))
                .put("fulishe", new JSONArray()).put("kefu", new JSONArray().put(msg(3))).toString());
        assertEquals(2, AppPrefs.buildXitongItem(app).unreadCount);
        assertNull(AppPrefs.getFuliContent(app));
        assertEquals(0, AppPrefs.buildFuliItem(app).unreadCount);
        assertEquals(1, AppPrefs.buildKefuItem(app).unreadCount);

        // Next reply: only unseen ids are added, on top of the unread count.
        callback.onResult(true, new JSONObject().put("status", 1)
                .put("xitong", new JSONArray().put(msg(1)).put(msg(2)).put(msg(4)))
                .put("fulishe", new JSONArray().put(msg(5)))
                .put("kefu", new JSONArray().put(msg(3)).put(msg(6))).toString());
        // Ids 1 and 2 are already stored, so only 4 is added and the count becomes 2+1=3.
        assertEquals(3, AppPrefs.buildXitongItem(app).unreadCount);
        assertEquals("d4", AppPrefs.buildXitongItem(app).subtitle);
        assertEquals(3, new JSONArray(AppPrefs.getXitongContent(app)).length());
        // Welfare was empty and stored nothing, so its one new message starts the count at 1.
        assertEquals(1, AppPrefs.buildFuliItem(app).unreadCount);
        assertEquals(2, AppPrefs.buildKefuItem(app).unreadCount);
        assertEquals(2, new JSONArray(AppPrefs.getKefuContent(app)).length());

        // Another status, bad JSON or a failed request change nothing.
        String before = AppPrefs.getXitongContent(app);
        callback.onResult(true, new JSONObject().put("status", 2).put("xitong", new JSONArray().put(msg(7))).toString());
        callback.onResult(true, "<html>");
        callback.onResult(false, null);
        assertEquals(before, AppPrefs.getXitongContent(app));
        assertEquals(3, AppPrefs.buildXitongItem(app).unreadCount);
    }

    @Test
    public void x5PreloadStartsAndWeChatAnswerReachesItsSender() throws Exception {
        // The main screen starts the X5 preload service. Creating and destroying it runs its
        // lifecycle once.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent x5 = shadowOf(app).getNextStartedService();
        assertEquals(AdvanceLoadX5Service.class.getName(), x5.getComponent().getClassName());
        Robolectric.buildService(AdvanceLoadX5Service.class, x5).create().destroy();

        String code = "wx" + nextMobile++;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Start WeChat login so the login screen waits for the answer.
        login.findViewById(R.id.wx_login).performClick();
        // The answer as WeChat sends it: from its own package, through the SDK's channel.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Address the answer to this app so the SDK targets its WXEntryActivity.
        args.targetPkgName = app.getPackageName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Clear earlier starts so the next one read is the SDK's.
        shadowOf(app).clearNextStartedActivities();
        // The wrapper reports WeChat's package name, so the message goes out as if sent by WeChat.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        Intent sent = shadowOf(app).getNextStartedActivity();
        sent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, sent).setup().get();
        // The entry screen closes itself after handing the answer on. The login screen closes once
        // the server has taken the code.
        assertTrue(entry.isFinishing());
        Env.waitFor(login::isFinishing);
        assertEquals(code, api.userByToken(AppPrefs.getUserInfo(app).tokenid).wechatCode);
    }
}
