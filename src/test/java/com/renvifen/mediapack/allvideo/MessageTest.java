package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ImageSpan;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubApi;

/** Jobs 9 and 18: the Messages tab and its threads; the VIP expiry and gift notices. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends ApiTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Seconds become milliseconds and are shown in the default time zone, so expected times follow
     * the machine's zone.
     */
    private static String time(long seconds) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static MainActivity messageTab(MainActivity main) {
        main.tabHost.setCurrentTabByTag("message");
        Env.idle();
        return main;
    }

    private List<String> notices() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a notice without text into "null" rather than throwing.
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void serverMessagesShowByCategoryAndThreadCountsClearAndVipDialog() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = messageTab(controller.get());
        assertTrue(Env.texts(main).contains("暂无消息，登录后查看"));
        StubApi.User user = Env.login("13700880000");
        controller.pause().resume(); // back from the login screen, the messages show
        Env.idle();
        assertTrue(Env.texts(main).contains("清空消息"));
        JSONArray sys = api.seed.getJSONObject("messages").getJSONArray("xitong");
        // Holds an image and an unknown tag, and is removed again in the finally block.
        sys.put(new JSONObject().put("id", 102).put("des", "看图领时长").put("created_at", 1700090000L)
                .put("content", "<p>看图<img src=\"http://api.service.example/files/ad1.png\">再<vipnote>领时长</vipnote></p>"));
        TextView badge = (TextView) main.messageTab.findViewById(R.id.msg_num);
        ServiceController<GetMsgService> service = Robolectric.buildService(GetMsgService.class).create();
        try {
            // The seeded 1+1+1 plus this new system message make "4".
            Env.waitFor(() -> badge.isShown() && "4".equals(badge.getText().toString()));
        } finally {
            service.destroy();
            // Index 1 is the message added above. The seed has one system message before it.
            sys.remove(1);
        }
        String sys2 = time(1700090000L) + " | 系统消息 | 看图领时长 | ";
        String fuli = time(1700003600L) + " | 福利社 | 邀请好友领VIP | ";
        String kefu = time(1700007200L) + " | 客服 | 有问题请加QQ群";
        // Leave the tab and come back so the list shows the new counts.
        main.tabHost.setCurrentTabByTag("mine");
        // Each thread row has its unread count, then time, title and des. The system thread has 2
        // unread.
        assertTrue(Env.texts(messageTab(main)).contains("清空消息 | 2 | " + sys2 + "1 | " + fuli + "1 | " + kefu));

        // the system thread: in order, with times; the image and the unknown tag keep the words
        ListView list = (ListView) main.findViewById(R.id.msglist);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity thread = Env.launchNext().get();
        Env.idle();
        assertTrue(Env.texts(thread).replace("\n", "").startsWith("返回 | 系统消息 | " + time(1700000000L)
                + " | 欢迎使用！登录后可在“领VIP”中领取时长。 | " + time(1700090000L) + " | 看图\uFFFC再领时长 |"));
        ListView rows = (ListView) thread.findViewById(R.id.list_msg);
        Spanned html = (Spanned) ((TextView) rows.getChildAt(1).findViewById(R.id.sys_msg_content)).getText();
        // The image's replacement character lies within the first 9 characters.
        assertTrue(html.getSpans(0, 9, ImageSpan.class)[0].getDrawable() instanceof MyImageGetter.URLDrawable);
        // the image request ends (it can't reach the server here): the row still draws
        FutureTask<Object> after = new FutureTask<>(() -> null);
        // The serial executor runs tasks one at a time in order, so once this empty task is done,
        // everything queued before it has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        Env.waitFor(after::isDone);
        Env.idle();
        // Drawing must not throw after the image request has ended without reaching the server.
        rows.getChildAt(1).draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        thread.findViewById(R.id.back).performClick();
        assertTrue(thread.isFinishing());

        controller.pause().resume();
        Env.idle();
        // Reading the system thread cleared its count. Welfare and service keep theirs, so the
        // badge reads 2.
        assertTrue(Env.texts(main).contains("清空消息 | " + sys2 + "1 | " + fuli + "1 | "));
        assertEquals("2", badge.getText().toString());
        main.findViewById(R.id.clear_msg).performClick();
        Env.idle();
        assertTrue(Env.texts(main).contains("清空消息 | " + sys2 + fuli + kefu));
        // Clearing drops every thread's count, and the badge hides.
        assertFalse(badge.isShown());

        main.findViewById(R.id.home_vip).performClick();
        Env.idle();
        assertTrue(Env.texts(main).contains(user.mobile + " | VIP:已过期 | 获取VIP"));
    }

    @Test
    public void vipExpiryNoticeOnOneToThreeDaysOnceADayAndGiftNotice() {
        // Seconds, one day ahead. Added days give 2 to 4 days left.
        long soon = System.currentTimeMillis() / 1000 + 86400;
        AppPrefs.saveVipDate(app, 0, 0);
        AppPrefs.saveVipDate(app, soon + 3 * 86400, 4);
        // 4 days left is outside the 1 to 3 day range, so there is no notice.
        assertEquals(0, notices().size());

        AppPrefs.saveVipDate(app, soon + 2 * 86400, 3);
        String three = "抱歉，您的VIP即将于3日后过期，请及时到“领VIP”内领取时长";
        assertEquals(three, AppPrefs.buildXitongItem(app).subtitle);
        assertEquals(1, AppPrefs.buildXitongItem(app).unreadCount);
        assertEquals(three, notices().get(0));
        AppPrefs.saveVipDate(app, soon, 1);
        // Another notice the same day is not posted, so the count stays 1.
        assertEquals(1, notices().size());

        // a fresh login the same day, 2 days left: noticed again
        AppPrefs.saveUserInfo(app, "1", "", "", "13700889999", "", "t", soon + 86400, 2, 1);
        String two = "抱歉，您的VIP即将于2日后过期，请及时到“领VIP”内领取时长";
        assertEquals(two, AppPrefs.buildXitongItem(app).subtitle);
        assertEquals(2, AppPrefs.buildXitongItem(app).unreadCount);
        assertTrue(notices().contains(two));

        AppPrefs.showVipGiftToast(app, 7);
        String gift = "恭喜您" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "成功领取VIP7天";
        // The gift notice uses today's date and becomes the newest subtitle. It is unread number
        // 3.
        assertEquals(gift, AppPrefs.buildXitongItem(app).subtitle);
        assertEquals(3, AppPrefs.buildXitongItem(app).unreadCount);
        assertTrue(notices().contains(gift));
        // The toast uses its own view with a background.
        assertTrue(ShadowToast.getLatestToast().getView().getBackground() != null);
    }
}
