package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.tencent.smtt.sdk.WebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.server.StubApi;

/** Jobs 5-8: Home tab, play screen, Find tab, web page screen. */
@RunWith(RobolectricTestRunner.class)
public class HomePlayTest extends ApiTest {

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String nextName() {
        return next().getComponent().getClassName();
    }

    private static android.webkit.WebView web(Activity a, int id) {
        return (android.webkit.WebView) ((WebView) a.findViewById(id)).getView();
    }

    /** Logs a fresh phone number in through the login screen and the server's SMS code. */
    private static UserInfo freshLogin() throws Exception {
        // A 139 number with eight digits taken from the nano clock (10000000 to 99999999), e.g.
        // 13912345678, so runs rarely reuse a user.
        Env.login("139" + (10000000 + Math.floorMod(System.nanoTime(), 90000000L)));
        return AppPrefs.getUserInfo(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeButtonsFollowLoginAndVip() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // While logged out, the recommendations title and the VIP badge stay hidden.
        assertFalse(main.findViewById(R.id.tuijiantitle).isShown());
        assertFalse(main.findViewById(R.id.home_vip).isShown());
        main.findViewById(R.id.letv).performClick();
        // Each gated entry opens the login screen while no user is saved.
        assertEquals(LoginActivity.class.getName(), nextName());
        assertTrue(ShadowToast.showedToast("您未登录，请先登录"));
        main.findViewById(R.id.shared).performClick();
        assertEquals(LoginActivity.class.getName(), nextName());
        ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), nextName());
        UserInfo user = freshLogin();
        // A fresh account has no VIP, so a site button leads to the card screen instead of
        // playing.
        assertEquals(0L, user.vipdate);
        main.findViewById(R.id.iqiyi).performClick();
        assertEquals(GetVipCardActivity.class.getName(), nextName());
        assertTrue(ShadowToast.showedToast("您的VIP已过期"));

        StubApi.User u = api.userByToken(user.tokenid);
        // Thirty days ahead in epoch seconds. It is also saved locally, because the screen reads
        // the stored user.
        u.vipDeadline = System.currentTimeMillis() / 1000 + 30 * 86400;
        AppPrefs.saveUserInfo(main, user.id, user.nick, user.weixin, user.mobile, user.userpic,
                user.tokenid, u.vipDeadline, 30, 1);
        main.findViewById(R.id.tencent).performClick();
        Intent play = next();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://m.v.qq.com/tv.html", play.getStringExtra("weburl"));
        // The Tencent button sends the site's address with position 3.
        assertEquals(3, play.getIntExtra("webposition", 0));
        main.findViewById(R.id.shared).performClick();
        assertEquals(ShareActivity.class.getName(), nextName());
        ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0).performClick();
        assertEquals(ShareActivity.class.getName(), nextName());

        // The badge is checked after a pause and resume, once the screen has picked up the newly
        // saved VIP date.
        mc.pause().resume();
        assertTrue(main.findViewById(R.id.home_vip).isShown());
        main.findViewById(R.id.home_vip).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        // 30 days left, matching the days value saved above.
        assertTrue(Env.texts(main).contains("VIP:剩余30天"));
        vip.findViewById(R.id.getvipcard).performClick();
        // Choosing the card closes the dialog before the card screen opens.
        assertFalse(vip.isShowing());
        assertEquals(GetVipCardActivity.class.getName(), nextName());
    }

    @Test
    public void recommendedPagesOpenWebScreenWithAdReport() throws Exception {
        // Stores a recommendation list in the shape the ad endpoint returns, so the Home tab has
        // tiles to show.
        AppPrefs.saveTjData(RuntimeEnvironment.getApplication(),
                new JSONObject().put("status", 1).put("data", api.seed.getJSONArray("ads")).toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String texts = Env.texts(main);
        assertTrue(texts, texts.contains("热播剧场") && texts.contains("动漫专区"));
        main.findViewById(R.id.tj4).performClick();
        Intent intent = next();
        assertEquals("4", intent.getStringExtra("adid"));
        // adOpens may have no entry for ad 4 yet. The wait expects exactly one more open than
        // before.
        Integer before = api.adOpens.get(4);
        UWActivity uw = Robolectric.buildActivity(UWActivity.class, intent).setup().get();
        Env.waitFor(() -> api.adOpens.get(4) != null && api.adOpens.get(4) == (before == null ? 1 : before + 1));
        android.webkit.WebView sys = web(uw, R.id.web);
        assertEquals("http://api.service.example/files/tj.html?id=4", shadowOf(sys).getLastLoadedUrl());
        TextView title = (TextView) uw.findViewById(R.id.findtitle);
        assertEquals("正在加载...", title.getText().toString());
        // Robolectric does not finish loads by itself. The callback is fired by hand to move the
        // title off the loading text.
        shadowOf(sys).getWebViewClient().onPageFinished(sys, "http://api.service.example/files/tj.html?id=4");
        assertEquals(sys.getTitle(), title.getText().toString());
        // With history present, back steps the page back instead of closing; only close ends the
        // screen.
        shadowOf(sys).setCanGoBack(true);
        uw.findViewById(R.id.web_back).performClick();
        assertEquals(1, shadowOf(sys).getGoBackInvocations());
        assertFalse(uw.isFinishing());
        uw.findViewById(R.id.web_close).performClick();
        assertTrue(uw.isFinishing());
    }

    @Test
    public void webScreenRefusesMissingOrNonWebUrl() throws Exception {
        // Both a missing url and a non-web scheme must close the screen with the error toast.
        for (String url : new String[] {null, "javascript:alert(1)"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UWActivity.class).putExtra("url", url);
            UWActivity uw = Robolectric.buildActivity(UWActivity.class, intent).setup().get();
            assertTrue(uw.isFinishing());
            assertEquals("页面地址错误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void findTabLoadsSavedUrlAndLinksOpenWebScreen() throws Exception {
        String url = api.seed.getJSONObject("find").getString("url");
        AppPrefs.saveFindUrl(RuntimeEnvironment.getApplication(), url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching tabs posts work to the looper. idle runs it before the load is checked.
        main.tabHost.setCurrentTabByTag("find");
        Env.idle();
        android.webkit.WebView sys = web(main, R.id.web);
        assertEquals(url, shadowOf(sys).getLastLoadedUrl());
        shadowOf(sys).getWebViewClient().onPageFinished(sys, url);
        assertEquals("发现", ((TextView) main.findViewById(R.id.findtitle)).getText().toString());
        String link = "http://api.service.example/files/tj.html?id=1";
        // Links inside Find are taken over (true) and opened in the web screen.
        assertTrue(shadowOf(sys).getWebViewClient().shouldOverrideUrlLoading(sys, link));
        Intent intent = next();
        assertEquals(UWActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("url"));
    }

    /**
     * A minimal subresource request: not for the main frame, GET, no headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static ActivityController<PlayActivity> play(String url, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("weburl", url).putExtra("webposition", position);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    @Test
    public void playScreenLoadsSiteBlocksScriptsAndLeavesOnSecondBack() throws Exception {
        // A /files/ page is fetched by the app and passed to loadDataWithBaseURL under its own
        // address.
        PlayActivity fetched = play("http://api.service.example/files/tj.html?id=1", 2).get();
        ShadowWebView page = shadowOf(web(fetched, R.id.play_web));
        Env.waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
        assertEquals("http://api.service.example/files/tj.html?id=1", page.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<title>爱奇艺</title>"));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("推荐内容"));

        // Other sites load directly, with a loading dialog shown until onPageFinished.
        PlayActivity direct = play("http://m.v.qq.com/tv.html", 3).get();
        android.webkit.WebView sys = web(direct, R.id.play_web);
        Dialog loading = ShadowDialog.getLatestDialog();
        Env.waitFor(() -> "http://m.v.qq.com/tv.html".equals(shadowOf(sys).getLastLoadedUrl()));
        assertTrue(loading.isShowing());
        android.webkit.WebViewClient client = shadowOf(sys).getWebViewClient();
        client.onPageFinished(sys, "http://m.v.qq.com/tv.html");
        assertFalse(loading.isShowing());

        // ad.js is answered from asset 1.js. jquery.min.js, player.js and stylesheets get null and
        // load normally.
        WebResourceResponse js = client.shouldInterceptRequest(sys, request("http://m.v.qq.com/ad.js"));
        String asset = new Scanner(direct.getAssets().open("1.js"), "UTF-8").useDelimiter("\\A").next();
        assertEquals(asset, new Scanner(js.getData(), "UTF-8").useDelimiter("\\A").next());
        assertNull(client.shouldInterceptRequest(sys, request("http://m.v.qq.com/jquery.min.js")));
        assertNull(client.shouldInterceptRequest(sys, request("http://m.v.qq.com/player.js")));
        assertNull(client.shouldInterceptRequest(sys, request("http://m.v.qq.com/style.css")));
        final boolean[] cancelled = new boolean[1];
        // An SSL error must cancel the load and never proceed.
        client.onReceivedSslError(sys, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);

        shadowOf(sys).setCanGoBack(true);
        direct.onBackPressed();
        assertEquals(1, shadowOf(sys).getGoBackInvocations());
        shadowOf(sys).setCanGoBack(false);
        direct.onBackPressed();
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        // After three seconds the first back press no longer counts, so two more are needed to
        // leave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        direct.onBackPressed();
        assertFalse(direct.isFinishing());
        direct.onBackPressed();
        assertTrue(direct.isFinishing());
    }

    /**
     * Clicks the claim button on every laid-out row whose title matches; rows not yet laid out are
     * not searched.
     */
    private static void claim(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.title_getvipcard)).getText().toString())) {
                row.findViewById(R.id.button_getvipcard).performClick();
            }
        }
    }

    @Test
    public void playTimeRewardsOnlyTasksTheServerLists() throws Exception {
        UserInfo user = freshLogin();
        ActivityController<PlayActivity> pc = play("http://m.v.qq.com/tv.html", 3);
        PlayActivity play = pc.get();
        // 15 ticks × 2 minutes = 30 minutes of play in looper time.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        }
        assertTrue(AppPrefs.isPlayTimeAtLeast30(play, user.id));
        assertFalse(AppPrefs.isTask8Shown(play, user.id));
        // At 30 minutes no reward is shown yet, because the task list has not been fetched.
        pc.pause();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until Home saves the server's list. isTaskPending turns false for an id on the
        // list, so 8 and 9 are listed.
        Env.waitFor(() -> !AppPrefs.isTaskPending(play, user.id, 8));
        assertFalse(AppPrefs.isTaskPending(play, user.id, 9));
        // Ten minutes while paused add no play time, so no toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(AppPrefs.isTask8Shown(play, user.id));
        pc.resume();
        // The 30-minute toast comes on the next 2-minute tick once playing resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(AppPrefs.isTask8Shown(play, user.id));
        assertTrue(ShadowToast.showedToast("观看视频已满30分钟，可以去领取VIP卡了"));
        ShadowToast.reset();
        // These ticks stay short of 180 minutes; the next ten cross it.
        for (int i = 0; i < 73; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        }
        assertFalse(AppPrefs.isTask9Shown(play, user.id));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        }
        assertTrue(AppPrefs.isTask9Shown(play, user.id));
        assertTrue(ShadowToast.showedToast("观看视频已满180分钟，可以去领取VIP卡了"));
        // The 30-minute toast is not repeated once task 8 has been shown.
        assertFalse(ShadowToast.showedToast("观看视频已满30分钟，可以去领取VIP卡了"));
        assertEquals(184, play.getSharedPreferences(user.id, 0).getInt("playtime", 0));
        GetVipCardActivity cards = Robolectric.buildActivity(GetVipCardActivity.class).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.getvipcard_list);
        // Waits for the server's card list to be laid out before claiming.
        Env.waitFor(() -> list.getChildCount() > 3);
        for (final String card : new String[] {"观看30分钟", "观看180分钟"}) {
            claim(list, card);
            // A claimed card drops out of the list, which confirms the claim.
            Env.waitFor(() -> !Env.texts(cards).contains(card));
        }
        assertTrue(api.userByToken(user.tokenid).cardsClaimed.containsAll(Arrays.asList(8, 9)));

        // the claims took 8 and 9 off the saved list "7,8,9,11"
        assertTrue(AppPrefs.isTaskPending(play, user.id, 9));
        assertFalse(AppPrefs.isTaskPending(play, user.id, 11));
        assertTrue(AppPrefs.isTaskPending(play, user.id, 1));
        // Removing the last listed ids deletes the task key instead of leaving an empty value.
        AppPrefs.removeTask(play, user.id, 7);
        AppPrefs.removeTask(play, user.id, 11);
        assertFalse(play.getSharedPreferences(user.id, 0).contains("task"));
    }
}
