package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubApi;

/** Jobs 11 (Mine), 19 (about, FAQ) and 20 (charge). */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends ApiTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private static ActivityController<MainActivity> mine() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().tabHost.setCurrentTabByTag("mine");
        Env.idle();
        return main;
    }

    private String open(Activity main, int row) {
        main.findViewById(row).performClick();
        Env.idle();
        // Returns the name relative to the package, e.g. ".LoginActivity".
        return shadowOf(app).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void loginEntryOrUserCardAndRowsOpenTheirScreens() throws Exception {
        ActivityController<MainActivity> controller = mine();
        MainActivity main = controller.get();
        assertTrue(Env.texts(main).contains("点击登录/注册"));
        // Logged out, these rows send the user to the login screen.
        for (int row : new int[] {R.id.user_rela, R.id.share_rela, R.id.getvip_rela}) {
            assertEquals(".LoginActivity", open(main, row));
        }
        String pages = "";
        for (int row : new int[] {R.id.about_rela, R.id.pro_rela}) { // their text; back closes them
            main.findViewById(row).performClick();
            Activity page = Env.launchNext().get();
            pages += Env.texts(page);
            page.findViewById(R.id.back).performClick();
            assertTrue(page.isFinishing());
        }
        assertTrue(pages.contains("关于我们 | " + app.getString(R.string.app_name) + " | 版本：1.0 |返回 | 常见问题 | 问：怎样获得VIP？"));

        // Change the stub user, then log in again so the app reads the new profile.
        StubApi.User user = Env.login("13700890000");
        user.nick = "看片达人";
        user.referrals = 3;
        user.vipDeadline = System.currentTimeMillis() / 1000 + 30 * 86400;
        user.headpic = "http://api.service.example/files/ad1.png";
        Env.login(user.mobile);
        controller.pause().resume();
        Env.idle();
        // Milliseconds, formatted in the default time zone like the screen shows it.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.vipDeadline * 1000));
        assertTrue(Env.texts(main).contains("看片达人 | VIP:" + date + "到期 | 设置"));
        assertFalse(Env.texts(main).contains("点击登录/注册"));
        ImageView level = (ImageView) main.findViewById(R.id.vip_img);
        assertEquals(R.drawable.user_level2, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertEquals(1, ((BitmapDrawable) main.findViewById(R.id.vip_user_img).getBackground()).getBitmap().getWidth());
        assertEquals(".UserSetActivity", open(main, R.id.vip_rela));
        assertEquals(".GetVipCardActivity", open(main, R.id.getvip_rela));
        assertEquals(".RedeemCodeActivity", open(main, R.id.redeemcode_rela));
        assertEquals(".ShareActivity", open(main, R.id.share_rela));
    }

    @Test
    public void qqGroupOpensQqWithSavedKeyOrToasts() {
        MainActivity main = mine().get();
        // With this set, starting an activity nobody handles throws, so without QQ the app toasts.
        shadowOf(app).checkActivities(true);
        AppPrefs.saveQqKey(app, "stubQqGroupKey01");
        main.findViewById(R.id.qqgroup_rela).performClick();
        assertEquals("未安装手机QQ", ShadowToast.getTextOfLatestToast());

        // Register a QQ activity for the mqqopensdkapi scheme so the view intent resolves.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "Jump");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, filter);
        main.findViewById(R.id.qqgroup_rela).performClick();
        // "%26k%3D" is the URL-encoded "&k=", so the saved key ends the link.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("%26k%3DstubQqGroupKey01"));
    }

    @Test
    public void updateCheckDownloadsAndInstallsOrIsLatest() throws Exception {
        MainActivity main = mine().get();
        JSONObject latest = api.seed.getJSONObject("latest");
        int ver = latest.getInt("ver");
        main.findViewById(R.id.update_rela).performClick();
        Env.waitFor(() -> Env.texts(main).contains("升级提示"));
        ShadowDialog.getLatestDialog().findViewById(R.id.text_cancel).performClick();
        // An array lets the lambda hand back the started intent.
        final Intent[] install = new Intent[1];
        Env.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("正在下载：100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView)).getText());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // More than 1000 bytes on disk shows the download was saved before the install started.
        assertTrue(new File(install[0].getData().getPath()).length() > 1000);

        // Make the server's latest version equal to the app's own. The finally block puts the old
        // one back for other tests.
        latest.put("ver", AppPrefs.getVersionCode(app));
        try {
            main.findViewById(R.id.update_rela).performClick();
            Env.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            latest.put("ver", ver);
        }
    }

    @Test
    public void tipsScrollAndClearCacheToasts() throws Exception {
        MainActivity main = mine().get();
        assertTrue(Env.texts(main).contains("推荐1人送一周VIP；"));
        assertFalse(Env.texts(main).contains("推荐满3人"));
        // Just over 4 seconds lets the tips move on to their next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertTrue(Env.texts(main).contains("推荐满3人再送一个月VIP；"));

        // A file in the app cache directory, which clearing the cache must remove.
        File cached = new File(app.getDir("appcache", Context.MODE_PRIVATE), "page.cache");
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.cache_rela).performClick();
        Env.waitFor(() -> "缓存已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        // The wait text is gone once clearing has finished.
        assertFalse(Env.texts(main).contains("请稍候.."));
    }

    @Test
    public void chargeButtonToasts() {
        Activity charge = Robolectric.buildActivity(ChargeVIPActivity.class).setup().get();
        charge.findViewById(R.id.charge_btn).performClick();
        // The button only shows a toast.
        assertEquals("立即充值", ShadowToast.getTextOfLatestToast());
    }
}
