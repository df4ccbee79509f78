package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.renvifen.mediapack.allvideo.model.VipCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubApi;

/** Jobs 14 (Get VIP cards) and 15 (redeem code). */
@RunWith(RobolectricTestRunner.class)
public class VipCardTest extends ApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new phone number. */
    private String mobile() {
        // The users list only grows, so each call gives a number no earlier user has. With 3 users
        // this gives 16613580003. From 10,000 users on it has 12 digits.
        return String.format("1661358%04d", api.users.size());
    }

    private GetVipCardActivity open() throws Exception {
        GetVipCardActivity a = Robolectric.buildActivity(GetVipCardActivity.class).setup().get();
        // The list loads in the background. Without this wait, taskAdapter can still be null when
        // a test taps.
        Env.waitFor(() -> a.taskAdapter != null);
        return a;
    }

    /** The row at that position, scrolled into view. */
    private static View row(GetVipCardActivity a, int position) {
        // A ListView has child views only for rows on screen. Scroll first, then index children
        // from the first visible position.
        a.taskList.setSelection(position);
        Env.idle();
        return a.taskList.getChildAt(position - a.taskList.getFirstVisiblePosition());
    }

    /**
     * Cards are found by id, not position, because a claimed card leaves the list and the rows
     * after it shift up.
     */
    private static void tap(GetVipCardActivity a, int cardId) {
        for (int i = 0; i < a.taskAdapter.getCount(); i++) {
            if (((VipCard) a.taskAdapter.getItem(i)).getId() == cardId) {
                row(a, i).findViewById(R.id.button_getvipcard).performClick();
                return;
            }
        }
        throw new AssertionError("no card " + cardId);
    }

    @Test
    public void listShowsServerCardsAndPlainCardIsClaimed() throws Exception {
        StubApi.User u = Env.login(mobile());
        GetVipCardActivity a = open();
        JSONArray cards = api.seed.getJSONArray("cards");
        assertEquals(cards.length(), a.taskAdapter.getCount());
        for (int i = 0; i < cards.length(); i++) {
            row(a, i);
            assertTrue(Env.texts(a).contains(cards.getJSONObject(i).getString("name")));
        }
        // This is in Unix seconds, like vipDeadline. The check uses >= because a day is added to
        // the later of the old deadline and the time of the claim.
        long before = System.currentTimeMillis() / 1000;
        tap(a, 6);
        Env.waitFor(() -> a.taskAdapter.getCount() == cards.length() - 1);
        assertEquals(1, shadowOf(a.animImage).getAnimations().size());
        assertTrue(u.cardsClaimed.contains(6));
        assertTrue(u.vipDeadline >= before + 86400);
        // The app stores the deadline in milliseconds, hence the factor of 1000.
        assertEquals(u.vipDeadline * 1000, AppPrefs.getUserInfo(app).vipdate);
        assertFalse(Env.texts(a).contains("新人礼包"));
        assertEquals(R.drawable.vipday_1,
                shadowOf(ShadowToast.getLatestToast().getView().getBackground()).getCreatedFromResId());
        assertTrue(AppPrefs.getXitongContent(app).contains("成功领取VIP1天"));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(shadowOf(n).getContentText()).contains("成功领取VIP1天")));
    }

    @Test
    public void taskCardsWaitForTheirTaskAndLinkCardOpensPage() throws Exception {
        StubApi.User u = Env.login(mobile());
        GetVipCardActivity a = open();
        int[] tasks = {7, 8, 9, 11};
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int id : tasks) {
            // Without a reset, the toast from the previous card would satisfy the check.
            ShadowToast.reset();
            tap(a, id);
            assertEquals("任务未完成，不可领取", ShadowToast.getTextOfLatestToast());
        }
        assertSame(loading, ShadowDialog.getLatestDialog());
        String id = String.valueOf(u.id);
        AppPrefs.markTask7Shown(app, id);
        AppPrefs.markTask8Shown(app, id);
        AppPrefs.markTask9Shown(app, id);
        AppPrefs.markTask11Shown(app, id);
        for (int card : tasks) {
            // The count is taken inside the loop because every claim shortens the list by one.
            int count = a.taskAdapter.getCount();
            tap(a, card);
            Env.waitFor(() -> a.taskAdapter.getCount() == count - 1);
            assertTrue(u.cardsClaimed.contains(card));
        }
        tap(a, 20);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UWActivity.class.getName(), next.getComponent().getClassName());
        // This assumes card 20 is the sixth card of the seed.
        assertEquals(api.seed.getJSONArray("cards").getJSONObject(5).getString("uri"), next.getStringExtra("url"));
    }

    @Test
    public void secondClaimRefusedThenScreenStillClaimsAndExpiredLoginHandled() throws Exception {
        StubApi.User u = Env.login(mobile());
        GetVipCardActivity first = open();
        // Both screens list the same six cards. The stale one still offers card 6 after the first
        // screen claims it.
        GetVipCardActivity stale = open();
        tap(first, 6);
        Env.waitFor(() -> first.taskAdapter.getCount() == 5);
        long deadline = u.vipDeadline;
        tap(stale, 6);
        Env.waitFor(() -> ShadowToast.showedToast("领取失败"));
        assertEquals(deadline, u.vipDeadline);
        // A refused claim leaves the stale list as it was.
        assertEquals(6, stale.taskAdapter.getCount());
        AppPrefs.markTask8Shown(app, String.valueOf(u.id));
        AppPrefs.markTask9Shown(app, String.valueOf(u.id));
        tap(stale, 8);
        // The test expects 5, not 4. Only the claimed row goes; card 6 stays on this screen.
        Env.waitFor(() -> stale.taskAdapter.getCount() == 5);
        assertTrue(u.cardsClaimed.contains(8));
        // With no token, the server answers every request with status 2, "login expired".
        u.token = null;
        tap(stale, 9);
        Env.waitFor(() -> ShadowToast.showedToast("登录已过期，请重新登录"));
        assertFalse(u.cardsClaimed.contains(9));
        assertNull(AppPrefs.getUserInfo(app).tokenid);
        // The reset ensures the wait below sees only a toast from the new screen.
        ShadowToast.reset();
        Robolectric.buildActivity(GetVipCardActivity.class).setup();
        Env.waitFor(() -> ShadowToast.showedToast("登录已过期，请重新登录"));
    }

    private static RedeemCodeActivity redeem(RedeemCodeActivity a, String code) {
        a = a != null ? a : Robolectric.buildActivity(RedeemCodeActivity.class).setup().get();
        a.codeEdit.setText(code);
        a.findViewById(R.id.redeem_submit).performClick();
        return a;
    }

    @Test
    public void codeExtendsVipOnceAndDialogClosesScreen() throws Exception {
        StubApi.User u = Env.login(mobile());
        // The user id makes the code unique to this test run's user.
        String code = "TESTCODE" + u.id;
        JSONArray codes = api.seed.getJSONArray("codes");
        // The seed is shared state. The finally block removes this code and its used mark again.
        codes.put(new JSONObject().put("code", code).put("days", 30));
        try {
            long before = System.currentTimeMillis() / 1000;
            RedeemCodeActivity a = redeem(null, code);
            Env.waitFor(() -> ShadowToast.showedToast("兑换成功，获得VIP30天"));
            assertTrue(u.vipDeadline >= before + 30 * 86400);
            assertEquals(u.vipDeadline * 1000, AppPrefs.getUserInfo(app).vipdate);
            assertEquals("", a.codeEdit.getText().toString());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(Env.texts(a).contains("兑换成功，VIP剩余30天"));
            dialog.findViewById(R.id.redeem_dialog_ok).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(a.isFinishing());
            // Codes are marked used by code, so even the same user is refused a second time.
            RedeemCodeActivity again = redeem(null, code);
            Env.waitFor(() -> ShadowToast.showedToast("兑换码已被使用"));
            assertEquals("", again.codeEdit.getText().toString());
        } finally {
            codes.remove(codes.length() - 1);
            api.codesUsed.remove(code);
        }
    }

    @Test
    public void emptyOrUnknownCodeIsRefused() throws Exception {
        StubApi.User u = Env.login(mobile());
        ShadowDialog.reset(); // only this screen's dialogs count, not the login screen's
        // A code of only spaces counts as empty. It is refused at once without a request, so no
        // wait and no dialog follow.
        RedeemCodeActivity a = redeem(null, "  ");
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        redeem(a, "NOSUCHCODE");
        Env.waitFor(() -> ShadowToast.showedToast("兑换码无效"));
        assertEquals("", a.codeEdit.getText().toString());
        // A deadline of 0 means the user never had VIP.
        assertEquals(0, u.vipDeadline);
        assertFalse(a.isFinishing());
    }
}
