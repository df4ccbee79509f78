package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;

import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.renvifen.mediapack.allvideo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubApi;

/** Job 12: LoginActivity by phone, QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ApiTest {
    /**
     * Static and incremented per use, so each login in the JVM gets a distinct user.
     */
    private static long nextMobile = 15912000000L;

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void click(Activity a, int id, String phone, String code) {
        ((EditText) a.findViewById(R.id.edit_phonenum)).setText(phone);
        ((EditText) a.findViewById(R.id.edit_resultnum)).setText(code);
        a.findViewById(id).performClick();
        // Runs posted work, so toasts and state changes are visible to the asserts.
        Env.idle();
    }

    @Test
    public void badNumbersAndEmptyCodeRefused() {
        LoginActivity a = open();
        int sent = api.outbox.size();
        // Empty, ten digits, and eleven digits starting with 10 or 2 are refused by both buttons.
        for (String bad : new String[] {"", "1390000000", "10900000000", "23900000000"}) {
            for (int button : new int[] {R.id.button_code, R.id.button_ok}) {
                ShadowToast.reset();
                click(a, button, bad, "123456");
                assertEquals(bad, "手机号码格式错误", ShadowToast.getTextOfLatestToast());
            }
        }
        click(a, R.id.button_ok, "13900000000", "");
        assertTrue(ShadowToast.showedToast("请输入验证码"));
        // No SMS went out for any refused input.
        assertEquals(sent, api.outbox.size());
        assertFalse(a.isFinishing());
    }

    @Test
    public void smsCodeCountsDownAndLogsIn() throws Exception {
        String mobile = String.valueOf(nextMobile++);
        LoginActivity a = open();
        Button codeButton = a.findViewById(R.id.button_code);
        click(a, R.id.button_code, mobile, "");
        // The first tick shows 59; note the two spaces before 秒.
        Env.waitFor(() -> "59  秒".equals(codeButton.getText().toString()));
        assertTrue(ShadowToast.showedToast("验证码已发送"));
        String code = api.lastCode(mobile);
        long start = SystemClock.uptimeMillis();
        List<String> seen = new ArrayList<>(Arrays.asList("59  秒"));
        // Advances looper time in 250 ms steps for at most 70 s, recording each distinct label.
        // The button stays unclickable throughout.
        while (!seen.contains("获取验证码") && SystemClock.uptimeMillis() - start < 70000) {
            assertFalse(codeButton.isClickable());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (!seen.contains(codeButton.getText().toString())) {
                seen.add(codeButton.getText().toString());
            }
        }
        // 59 down to 1 plus the reset label: 60 distinct texts.
        assertEquals(60, seen.size());
        assertEquals(Arrays.asList("2  秒", "1  秒", "获取验证码"), seen.subList(57, 60));
        assertTrue(SystemClock.uptimeMillis() - start >= 58000); // one tick a second
        assertTrue(codeButton.isClickable());

        // Any code other than the one sent.
        click(a, R.id.button_ok, mobile, code.equals("000000") ? "111111" : "000000");
        Env.waitFor(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(a.isFinishing());
        // A wrong code saves no user.
        assertNull(AppPrefs.getUserInfo(a).tokenid);

        click(a, R.id.button_ok, mobile, code);
        Env.waitFor(a::isFinishing);
        UserInfo saved = AppPrefs.getUserInfo(a);
        StubApi.User user = api.userByToken(saved.tokenid);
        assertEquals(mobile, user.mobile);
        assertEquals(String.valueOf(user.id), saved.id);
        assertEquals(mobile, saved.nick);
        // A login stores a task7 value in the preferences named by the user id.
        assertNotEquals(-1, a.getSharedPreferences(saved.id, 0).getInt("task7", -1));
        // A login without an avatar ends with result 99999; the login with one below ends with
        // RESULT_OK.
        assertEquals(99999, shadowOf(a).getResultCode());

        // A user with an avatar: it is downloaded before the screen closes.
        user.headpic = "http://api.service.example/files/ad1.png";
        LoginActivity again = open();
        int sent = api.outbox.size();
        click(again, R.id.button_code, mobile, "");
        Env.waitFor(() -> api.outbox.size() > sent);
        click(again, R.id.button_ok, mobile, api.lastCode(mobile));
        Env.waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(user.headpic, AppPrefs.getUserInfo(again).userpic);
        // Bytes 1 to 3 of a PNG file spell PNG, after its first signature byte.
        byte[] png = Files.readAllBytes(new File(again.getFilesDir(), "userheader.png").toPath());
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
    }

    @Test
    public void shareIdIsSentAsParent() throws Exception {
        StubApi.User parent = Env.login(String.valueOf(nextMobile++));
        // commit writes synchronously, so the login below already sees the share id.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).edit()
                .putString("shareid", String.valueOf(parent.id)).commit();
        assertEquals(parent.id, Env.login(String.valueOf(nextMobile++)).parentId);
        // The parent's referral count rises by one.
        assertEquals(1, parent.referrals);
    }

    @Test
    public void qqAnswersAsActivityResult() throws Exception {
        LoginActivity a = open();
        a.findViewById(R.id.qq_login).performClick();
        // Answers are fed straight to onActivityResult, the way the QQ SDK delivers them.
        a.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        a.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_ERROR_CODE, -1));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        String openId = "qq" + nextMobile++;
        // ret 0 with an openid logs in. The nick becomes QQ用户 followed by the server id.
        a.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"ret\":0,\"openid\":\"" + openId + "\",\"access_token\":\"at1\",\"expires_in\":\"7776000\"}"));
        Env.waitFor(a::isFinishing);
        StubApi.User user = api.userByToken(AppPrefs.getUserInfo(a).tokenid);
        assertEquals(openId, user.qqOpenId);
        assertEquals("QQ用户" + user.id, AppPrefs.getUserInfo(a).nick);
        assertEquals(99999, shadowOf(a).getResultCode());
    }

    /** WeChat's answer, as WXEntryActivity hands it on; the real SDK's sendReq just returns false here. */
    private static void wxAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        AppPrefs.handleWxResponse(resp, entry);
        // handleWxResponse must finish the entry screen for every outcome.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatAnswers() throws Exception {
        LoginActivity a = open();
        a.findViewById(R.id.wx_login).performClick();
        // Cancel and denial each show a toast without closing the login screen.
        wxAnswer(SendAuth.Resp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        wxAnswer(SendAuth.Resp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        String code = "wx" + nextMobile++;
        // errCode 0 with a code completes the login, and the WeChat name is used for both weixin
        // and nick.
        wxAnswer(0, code);
        Env.waitFor(a::isFinishing);
        StubApi.User user = api.userByToken(AppPrefs.getUserInfo(a).tokenid);
        assertEquals(code, user.wechatCode);
        assertEquals(user.wechatName, AppPrefs.getUserInfo(a).weixin);
        assertEquals(user.wechatName, AppPrefs.getUserInfo(a).nick);
    }
}
