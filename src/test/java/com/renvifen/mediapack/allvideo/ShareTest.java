package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.a.a.a.a.crypto.AesUtil;
import com.renvifen.mediapack.allvideo.model.ItemEntry;
import com.renvifen.mediapack.allvideo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubApi;

/** Jobs 16 (share) and 17 (ranking). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new phone number. */
    private String mobile() {
        // Distinct as long as each call is followed by a login that adds a user; for example, with
        // 12 users it gives "16613590012".
        return String.format("1661359%04d", api.users.size());
    }

    /** The drawable names the views show, e.g. "005" or "week3 month2 ...". */
    private String res(ImageView v) {
        // The entry name of the resource the drawable was created from, so states can be read as
        // names.
        return app.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    private String digits(ShareActivity a) {
        // The three digit images as one string, for example num_0, num_0, num_3 giving "003".
        return (res(a.num1View) + res(a.num2View) + res(a.num3View)).replace("num_", "");
    }

    private String rewards(ShareActivity a) {
        // Each "share_" becomes a space, so the five names come out space-separated, for example
        // "week3 month2 quarter1 half1 year1".
        return (res(a.weekView) + res(a.monthView) + res(a.quarterView) + res(a.halfView) + res(a.yearView))
                .replace("share_", " ").trim();
    }

    private static ShareActivity open(ActivityController<ShareActivity> c) throws Exception {
        ShareActivity a = c.setup().get();
        // rangeInfoMap is set only once the reward cards have arrived.
        Env.waitFor(() -> a.rangeInfoMap != null);
        return a;
    }

    @Test
    public void countDigitsRewardStatesAndReachedRewardClaimedOnce() throws Exception {
        StubApi.User u = Env.login(mobile());
        ShadowDialog.reset(); // only this screen's dialogs count, not the login screen's
        u.referrals = 3;
        u.rewardsClaimed.add(1);
        synchronized (api) { // the server holds its answer: a tap before the cards arrive
            Robolectric.buildActivity(ShareActivity.class).setup().get().weekView.performClick();
        }
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class);
        ShareActivity a = open(c);
        // Opened before the claim, so this screen still offers the month reward; its tap must be
        // refused by the server.
        ShareActivity stale = open(Robolectric.buildActivity(ShareActivity.class));
        assertEquals("003", digits(a));
        // With 3 referrals and week claimed, the suffixes read as 3 claimed, 2 reached but
        // unclaimed, and 1 not reached.
        assertEquals("week3 month2 quarter1 half1 year1", rewards(a));
        // A reward not yet reached opens no dialog.
        a.quarterView.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        long before = System.currentTimeMillis() / 1000;
        a.monthView.performClick();
        Env.waitFor(() -> rewards(a).startsWith("week3 month3"));
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), u.rewardsClaimed);
        // The month reward adds at least 30 days of 86400 seconds, counted from before the tap.
        assertTrue(u.vipDeadline >= before + 30 * 86400);
        // The server keeps seconds, while the saved user info keeps milliseconds.
        assertEquals(u.vipDeadline * 1000, AppPrefs.getUserInfo(app).vipdate);
        Dialog claim = ShadowDialog.getLatestDialog();
        a.monthView.performClick();
        // A second tap on a claimed reward opens no new dialog.
        assertSame(claim, ShadowDialog.getLatestDialog());
        stale.monthView.performClick();
        Env.waitFor(() -> ShadowToast.showedToast("已经领取过了"));
        // The count is shown as three digits, zero-padded and capped at 999: 42 becomes 042 and
        // 1234 becomes 999.
        for (String[] k : new String[][] {{"42", "042"}, {"305", "305"}, {"1234", "999"}}) {
            u.referrals = Integer.parseInt(k[0]);
            // Pausing and resuming makes the screen fetch the count and states again.
            c.pause().resume();
            Env.waitFor(() -> digits(a).equals(k[1]));
        }
        assertEquals("week3 month3 quarter2 half2 year2", rewards(a));
        u.referrals = 0;
    }

    private void assertLink(StubApi.User u, String link, int type) throws Exception {
        // A share link is the seeded share URL plus "?data=" and the encrypted parameters, which
        // carry uid and type.
        String url = api.seed.getJSONObject("share").getString("url") + "?data=";
        assertTrue(link, link.startsWith(url));
        JSONObject data = new JSONObject(AesUtil.decrypt(URLDecoder.decode(link.substring(url.length()), "UTF-8")));
        assertEquals(String.valueOf(u.id), data.getString("uid"));
        assertEquals(type, data.getInt("type"));
    }

    @Test
    public void sharesCarryTheUserLinkAndAreReportedOnSuccess() throws Exception {
        StubApi.User u = Env.login(mobile());
        ShareActivity a = open(Robolectric.buildActivity(ShareActivity.class));
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // Stands in for the WeChat API: it records every sendReq and answers every call with
        // whether it was sendReq.
        a.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (p, m, args) -> m.getName().equals("sendReq") && sent.add((SendMessageToWX.Req) args[0]));
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // view, scene, share type, WeChat's answer
        int[][] cases = {{R.id.share_wx, 0, 1, -2}, {R.id.share_wx, 0, 1, 0}, {R.id.share_pyq, 1, 2, 0}};
        for (int i = 0; i < cases.length; i++) {
            int[] k = cases[i];
            int n = i + 1;
            a.findViewById(k[0]).performClick();
            Env.waitFor(() -> sent.size() == n);
            SendMessageToWX.Req req = sent.get(i);
            assertEquals(k[1], req.scene);
            assertLink(u, ((WXWebpageObject) req.message.mediaObject).webpageUrl, k[2]);
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = k[3];
            // Kept so a failed answer can be shown to open no new dialog.
            Dialog last = ShadowDialog.getLatestDialog();
            wx.onResp(resp);
            if (k[3] != 0) {
                assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
                assertSame(last, ShadowDialog.getLatestDialog());
            }
            // Only successful answers are reported, and the first case fails, so after case n the
            // server holds n - 1 shares.
            Env.waitFor(() -> u.shares.size() == n - 1);
        }
        Bundle[] qq = new Bundle[1];
        // Captures the share parameters instead of opening QQ.
        a.tencent = new Tencent() {
            @Override
            public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
                qq[0] = params;
            }
        };
        a.findViewById(R.id.share_qq).performClick();
        Env.waitFor(() -> qq[0] != null);
        assertLink(u, qq[0].getString("targetUrl"), 3);
        // QQ's answer arrives through onActivityResult, and ret 0 counts as success.
        a.onActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        Env.waitFor(() -> u.shares.size() == 3);
        // Types are reported in order: WeChat friend 1, moments 2, QQ 3.
        assertEquals(Arrays.asList(1, 2, 3), u.shares);
    }

    private static void scrollToEnd(UserLeavelSortActivity a) {
        // Selecting the last row and then reporting an idle scroll is what triggers the next page.
        a.listView.setSelection(a.adapter.getCount() - 1);
        Env.idle();
        shadowOf(a.listView).getOnScrollListener().onScrollStateChanged(a.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void rankingFromShareLoadsPagesOnScrolling() throws Exception {
        StubApi.User me = Env.login(mobile());
        for (int i = 0; i < 21; i++) { // referred users, straight through the server's SMS login
            String mobile = mobile();
            Env.post("/api/code", new JSONObject().put("mobile", mobile));
            Env.post("/api/login/mobile", new JSONObject().put("mobile", mobile).put("code", api.lastCode(mobile))
                    .put("parent_id", me.id));
        }
        open(Robolectric.buildActivity(ShareActivity.class)).findViewById(R.id.share_num_linear).performClick();
        UserLeavelSortActivity a = (UserLeavelSortActivity) Env.launchNext().get();
        Env.waitFor(() -> a.adapter != null);
        List<StubApi.User> ranked = new ArrayList<>(api.users);
        // The server ranks by most referrals first, with ties broken by lower id.
        ranked.sort(Comparator.comparingInt((StubApi.User o) -> -o.referrals).thenComparingInt(o -> o.id));
        assertEquals("我的当前排名  第" + (ranked.indexOf(me) + 1) + "名", a.rankView.getText().toString());
        // Pages hold 20 users.
        assertEquals(20, a.adapter.getCount());
        assertTrue(Env.texts(a).contains(((ItemEntry) a.adapter.getItem(0)).name));
        while (a.adapter.getCount() < ranked.size()) {
            int count = a.adapter.getCount();
            scrollToEnd(a);
            Env.waitFor(() -> a.adapter.getCount() > count);
            // Each scroll to the end adds at most one page: 20, then 40, or the total if that is
            // smaller.
            assertEquals(Math.min(ranked.size(), count + 20), a.adapter.getCount());
        }
        for (int i = 0; i < ranked.size(); i++) {
            assertEquals(ranked.get(i).id, ((ItemEntry) a.adapter.getItem(i)).id);
        }
        // Scrolling past the last page loads nothing and only shows a toast.
        scrollToEnd(a);
        assertEquals("当前是最后一页", ShadowToast.getTextOfLatestToast());
    }
}
