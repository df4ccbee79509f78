package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubApi;

/** Jobs 2 and 3: the guide, the no-network dialog and the start-up requests. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ApiTest {
    private static final String APK = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    private Dialog update;

    /** Launches Splash and waits until its version check shows the update dialog. */
    private Splash launchToUpdateDialog() throws Exception {
        // Remembered so the wait ends only on a dialog this launch opened.
        Dialog before = ShadowDialog.getLatestDialog();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Env.waitFor(() -> ShadowDialog.getLatestDialog() != before && Env.texts(splash).contains("版本更新"));
        update = ShadowDialog.getLatestDialog();
        return splash;
    }

    private void click(int id) {
        update.findViewById(id).performClick();
        Env.idle();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStartsMain() throws Exception {
        final Intent[] next = new Intent[1];
        // The lambda stores the intent it polled, since each poll consumes it.
        Env.waitFor(() -> (next[0] = nextActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsGuideOnceAndItsSecondPageGoesOn() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(View.VISIBLE, splash.guidePager.getVisibility());
        assertEquals(View.GONE, splash.indexLayout.getVisibility());
        // There are two guide pages, and a tap on the second one leaves the guide.
        assertEquals(2, splash.guidePager.getAdapter().getCount());
        splash.guidePager.setCurrentItem(1);
        Env.idle();
        splash.pageViews[1].performClick();
        assertEquals(View.GONE, splash.guidePager.getVisibility());
        assertEquals(View.VISIBLE, splash.indexLayout.getVisibility());
        Env.waitFor(() -> Env.texts(splash).contains("版本更新"));

        // The guide, once finished, is not shown on later launches.
        Splash later = launchToUpdateDialog();
        assertEquals(View.GONE, later.guidePager.getVisibility());
        assertEquals(View.VISIBLE, later.indexLayout.getVisibility());
    }

    @Test
    public void noNetworkDialogClosesTheApp() throws Exception {
        // Marks the guide as seen, so Splash goes straight to its index layout.
        AppPrefs.markUserIndexOpened(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(Env.texts(splash).contains("网络不可用，请检查网络后再试！"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Env.idle();
        assertTrue(splash.isFinishing());
        // Closing from the dialog starts no service, and even 3 seconds later no activity, so the
        // delayed launch of main never runs.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextActivity());
    }

    @Test
    public void startUpRefreshesUserSavesDataAndSkipGoesToMainAfterTwoSeconds() throws Exception {
        String mobile = "13900000201";
        StubApi.User user = Env.login(mobile);
        user.referrals = 3;
        user.vipDeadline = System.currentTimeMillis() / 1000 + 5 * 86400;
        // Level 1 is saved locally; the wait below ends only after the server's level replaces it.
        AppPrefs.saveUserInfo(app, "" + user.id, "", "", mobile, "", user.token, 0, 0, 1);
        AppPrefs.markUserIndexOpened(app);

        Splash splash = launchToUpdateDialog();
        // Three separate writes finish at their own times: the tj data, the refreshed user, and
        // the QQ key replacing its placeholder.
        Env.waitFor(() -> AppPrefs.getTjData(app) != null && AppPrefs.getUserInfo(app).level != 1
                && !"YOUR_QQ_GROUP_KEY".equals(AppPrefs.getQqKey(app)));
        assertEquals(3, AppPrefs.getUserInfo(app).level);
        assertEquals(user.vipDeadline * 1000, AppPrefs.getUserInfo(app).vipdate);
        // days comes from the VIP deadline, which here is 5 days of 86400 seconds ahead of now.
        assertEquals(5, AppPrefs.getUserInfo(app).days);
        assertEquals(4, new JSONObject(AppPrefs.getTjData(app)).getJSONArray("data").length());
        assertEquals(api.seed.getJSONObject("find").getString("url"), AppPrefs.getFindUrl(app));
        assertEquals(api.seed.getJSONObject("find").getString("qqkey"), AppPrefs.getQqKey(app));
        assertEquals(GetMsgService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // In this dialog text_ok reads "取消" and skips the update, while text_cancel starts the
        // download, as the tests below use them.
        assertEquals("取消", ((TextView) update.findViewById(R.id.text_ok)).getText());
        click(R.id.text_ok);
        assertFalse(update.isShowing());
        // Main starts 2 seconds after skipping: there is nothing at 1.9 s, and it is there by 2.1
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertTrue(Env.launchNext().get() instanceof MainActivity);
    }

    @Test
    public void expiredLoginIsClearedAndUnsignedDownloadIsNotInstalled() throws Exception {
        // The stub does not know this token, so the refresh treats the login as expired.
        AppPrefs.saveUserInfo(app, "1", "nick", "", "13900000202", "", "no-such-token", 0, 0, 2);
        AppPrefs.markUserIndexOpened(app);
        Splash splash = launchToUpdateDialog();
        Env.waitFor(() -> AppPrefs.getUserInfo(app).tokenid == null);
        assertNull(AppPrefs.getUserInfo(app).nick);
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));

        click(R.id.text_cancel);
        Dialog progress = ShadowDialog.getLatestDialog();
        Env.waitFor(() -> !progress.isShowing());
        // The progress text reaches 100% before the dialog closes.
        assertEquals("正在下载：100%", ((TextView) progress.findViewById(R.id.tipTextView)).getText().toString());
        // The APK stays on disk but is not installed without matching signatures, and the launch
        // goes on to main.
        assertTrue(splash.apkFile.length() > 0);
        assertStartsMain();
    }

    @Test
    public void apkSignatureDecidesInstall() throws Exception {
        AppPrefs.markUserIndexOpened(app);
        Splash splash = launchToUpdateDialog();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The installed app and the archive are given the same signature; the install decision
        // compares the two.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b0c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {new Signature("0a0b0c")};
        pm.setPackageArchiveInfo(splash.apkFile.getAbsolutePath(), archive);

        // Not on disk: downloaded, checked, installed.
        click(R.id.text_cancel);
        Dialog progress = ShadowDialog.getLatestDialog();
        Env.waitFor(() -> !progress.isShowing());
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals(Uri.fromFile(splash.apkFile), install.getData());

        // On disk and signed alike: installed at once, no download.
        click(R.id.text_cancel);
        // The same latest dialog means no new progress dialog was opened, so nothing was
        // downloaded.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertEquals(APK, nextActivity().getType());

        // Signed otherwise: downloaded again, not installed, the launch goes on.
        archive.signatures = new Signature[] {new Signature("0d0e0f")};
        click(R.id.text_cancel);
        Dialog again = ShadowDialog.getLatestDialog();
        // A new progress dialog means the file was downloaded again.
        assertTrue(again != progress);
        Env.waitFor(() -> !again.isShowing());
        assertStartsMain();
    }
}
