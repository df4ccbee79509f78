package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.view.MyImageGetter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubApi;
import stub.server.StubServer;

/** Jobs 9 and 18: the Messages tab, a message thread, the VIP expiry and gift notices. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private static long nextMobile = 13700880000L;
    private StubApi api;
    private Application app;

    @Before
    public void setUp() throws Exception {
        api = Env.api();
        app = RuntimeEnvironment.getApplication();
    }

    @AfterClass
    public static void tearDown() {
        StubServer.restoreJvm();
    }

    /** A fresh phone number logged in through the login screen; the server's user. */
    private StubApi.User login() throws Exception {
        String phone = String.valueOf(nextMobile++);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phonenum)).setText(phone);
        login.findViewById(R.id.button_code).performClick();
        Env.waitFor(() -> api.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.edit_resultnum)).setText(api.lastCode(phone));
        login.findViewById(R.id.button_ok).performClick();
        Env.waitFor(login::isFinishing);
        return api.userByToken(AppPrefs.getUserInfo(app).tokenid);
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> notices() {
        List<String> texts = new ArrayList<>();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void notLoggedInShowsNoMessages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTabByTag("message");
        idle();
        assertTrue(Env.texts(main), Env.texts(main).contains("暂无消息，登录后查看"));
        assertFalse(Env.texts(main).contains("清空消息"));
    }

    @Test
    public void serverMessagesShowByCategoryThreadAndClear() throws Exception {
        long t0 = System.currentTimeMillis();
        StubApi.User user = login();
        System.err.println("T login " + (System.currentTimeMillis() - t0));
        JSONArray sys = api.seed.getJSONObject("messages").getJSONArray("xitong");
        sys.put(new JSONObject().put("id", 102).put("title", "系统通知").put("des", "看图领时长")
                .put("content", "<p>看图<img src=\"http://api.service.example/files/ad1.png\">再<vipnote>领时长</vipnote></p>")
                .put("url", "").put("created_at", 1700090000L));
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ServiceController<GetMsgService> service = Robolectric.buildService(GetMsgService.class).create();
        try {
            TextView badge = (TextView) main.messageTab.findViewById(R.id.msg_num);
            Env.waitFor(() -> badge.isShown() && "4".equals(badge.getText().toString()));
        } finally {
            service.destroy();
            sys.remove(1);
        }
        System.err.println("T fetched " + (System.currentTimeMillis() - t0));
        main.tabHost.setCurrentTabByTag("message");
        idle();
        String texts = Env.texts(main);
        assertTrue(texts, texts.contains("2 | " + time(1700090000L) + " | 系统消息 | 看图领时长 | "
                + "1 | " + time(1700003600L) + " | 福利社 | 邀请好友领VIP | "
                + "1 | " + time(1700007200L) + " | 客服 | 有问题请加QQ群 | "));

        ListView list = (ListView) main.findViewById(R.id.msglist);
        list.performItemClick(list.getChildAt(0), 0, 0);
        System.err.println("T clicked " + (System.currentTimeMillis() - t0));
        Activity thread = Env.launchNext().get();
        System.err.println("T launched " + (System.currentTimeMillis() - t0));
        idle();
        texts = Env.texts(thread);
        assertTrue(texts, texts.replace("\n", "").startsWith("返回 | 系统消息 | " + time(1700000000L)
                + " | 欢迎使用！登录后可在“领VIP”中领取时长。 | " + time(1700090000L) + " | 看图\uFFFC再领时长 |"));
        System.err.println("T thread " + (System.currentTimeMillis() - t0));
        ListView rows = (ListView) thread.findViewById(R.id.list_msg);
        Spanned html = (Spanned) ((TextView) rows.getChildAt(1).findViewById(R.id.sys_msg_content)).getText();
        ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertTrue(images[0].getDrawable() instanceof MyImageGetter.URLDrawable);
        assertTrue(images[0].getDrawable().getBounds().width() > 0);
        TextAppearanceSpan[] tag = html.getSpans(0, html.length(), TextAppearanceSpan.class);
        assertEquals("领时长", html.subSequence(html.getSpanStart(tag[0]), html.getSpanEnd(tag[0])).toString());
        // the image request ends (here it can't reach the server): the row still draws
        FutureTask<Object> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        Env.waitFor(after::isDone);
        idle();
        rows.getChildAt(1).draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        System.err.println("T drawn " + (System.currentTimeMillis() - t0));
        thread.findViewById(R.id.back).performClick();
        assertTrue(thread.isFinishing());

        mainController.pause().resume();
        idle();
        texts = Env.texts(main);
        assertTrue(texts, texts.contains(time(1700090000L) + " | 系统消息 | "));
        assertFalse(texts, texts.contains("2 | " + time(1700090000L)));
        assertEquals("2", ((TextView) main.messageTab.findViewById(R.id.msg_num)).getText().toString());

        main.findViewById(R.id.clear_msg).performClick();
        idle();
        texts = Env.texts(main);
        assertFalse(texts, texts.contains("1 | "));
        assertFalse(main.messageTab.findViewById(R.id.msg_num).isShown());

        // VIP dialog: the user's nick and days left, then to the VIP cards
        user.vipDeadline = System.currentTimeMillis() / 1000 + 5 * 86400;
        AppPrefs.saveVipDate(app, user.vipDeadline, 5);
        main.findViewById(R.id.home_vip).performClick();
        idle();
        assertTrue(Env.texts(main).contains(user.mobile + " | VIP:剩余5天 | 获取VIP"));
        ShadowDialog.getLatestDialog().findViewById(R.id.getvipcard).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GetVipCardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipExpiryNoticeOnOneToThreeDaysOnceADayAndGiftNotice() throws Exception {
        long soon = System.currentTimeMillis() / 1000 + 86400;
        AppPrefs.saveVipDate(app, soon, 0);
        AppPrefs.saveVipDate(app, soon + 4 * 86400, 4);
        assertNull(AppPrefs.getXitongContent(app));
        assertEquals(0, notices().size());

        AppPrefs.saveVipDate(app, soon, 3);
        String three = "抱歉，您的VIP即将于3日后过期，请及时到“领VIP”内领取时长";
        assertEquals(1, new JSONArray(AppPrefs.getXitongContent(app)).length());
        assertEquals(1, AppPrefs.buildXitongItem(app).id);
        assertEquals(three, AppPrefs.buildXitongItem(app).subtitle);
        assertEquals(1, notices().size());
        AppPrefs.saveVipDate(app, soon, 1);
        assertEquals(1, new JSONArray(AppPrefs.getXitongContent(app)).length());
        assertEquals(1, notices().size());

        // a fresh login (2 days left on the server) notifies again the same day
        StubApi.User user = login();
        user.vipDeadline = System.currentTimeMillis() / 1000 + 2 * 86400;
        login2(user.mobile);
        String two = "抱歉，您的VIP即将于2日后过期，请及时到“领VIP”内领取时长";
        assertEquals(2, AppPrefs.buildXitongItem(app).id);
        assertEquals(two, AppPrefs.buildXitongItem(app).subtitle);
        assertTrue(notices().contains(two));

        AppPrefs.showVipGiftToast(app, 7);
        String gift = "恭喜您" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "成功领取VIP7天";
        assertEquals(3, AppPrefs.buildXitongItem(app).id);
        assertEquals(gift, AppPrefs.buildXitongItem(app).subtitle);
        assertTrue(notices().contains(gift));
        assertTrue(ShadowToast.getLatestToast() != null);
    }

    private void login2(String phone) throws Exception {
        int sent = api.outbox.size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phonenum)).setText(phone);
        login.findViewById(R.id.button_code).performClick();
        Env.waitFor(() -> api.outbox.size() > sent);
        ((EditText) login.findViewById(R.id.edit_resultnum)).setText(api.lastCode(phone));
        login.findViewById(R.id.button_ok).performClick();
        Env.waitFor(login::isFinishing);
    }
}
