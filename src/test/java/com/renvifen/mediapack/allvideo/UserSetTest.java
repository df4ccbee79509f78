package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubApi;

/** Job 13: UserSetActivity, for a user logged in through QQ (no phone, no WeChat). */
@RunWith(RobolectricTestRunner.class)
public class UserSetTest extends ApiTest {
    /**
     * Static because JUnit builds a new instance per test; it gives each test a new openid and so
     * a new QQ user.
     */
    private static int next = 1;
    private StubApi.User user;
    private UserSetActivity set;

    @Before
    public void setUp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"ret\":0,\"openid\":\"userset" + next++ + "\",\"access_token\":\"t\",\"expires_in\":\"1\"}"));
        Env.waitFor(login::isFinishing);
        // The stub user that received the token saved by the QQ login.
        user = api.userByToken(AppPrefs.getUserInfo(login).tokenid);
        set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
    }

    /**
     * Android's media scanner, which turns the camera request's file Uri into a content Uri for
     * this target SDK; Robolectric has none.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static because Robolectric creates the provider; the test reads the path of the file the
         * camera request wrote.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            // The content Uri is handed back under "out".
            out.putParcelable("out", Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only call is used; the rest exist because ContentProvider declares them abstract.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String text(int id) {
        return ((TextView) set.findViewById(id)).getText().toString();
    }

    private Intent click(View view) {
        view.performClick();
        Env.idle();
        // The activity the click started, or null if none.
        return shadowOf(set).getNextStartedActivity();
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        click(set.findViewById(R.id.changeheader_rela));
        // Registered before takePhoto, which needs it to turn the file into a content Uri.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Intent camera = click(ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto));
        File photo = new File(MediaScanner.scanned);
        assertTrue(photo.exists());
        // The camera result carries no data, so the crop is fed the photo's file Uri.
        shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), shadowOf(set).getNextStartedActivity().getData());
        click(set.findViewById(R.id.changeheader_rela));
        Intent gallery = click(ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(set).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(set).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(picked)); // no bitmap: nothing changes
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        Env.waitFor(() -> ShadowToast.showedToast("头像更改完成"));
        assertTrue(user.headpic.startsWith("http://api.service.example/files/head/"));
        assertEquals(user.headpic, AppPrefs.getUserInfo(set).userpic);
        assertTrue(set.findViewById(R.id.user_img).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void nickOf4To16SavedWithoutSpaces() throws Exception {
        click(set.findViewById(R.id.changenick_rela));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText nick = dialog.findViewById(R.id.edit_usernick);
        // Both 3 and 17 characters are refused, and the dialog stays open.
        for (String bad : new String[] {"abc", "abcdefghijklmnopq"}) {
            nick.setText(bad);
            click(dialog.findViewById(R.id.text_ok));
            assertEquals("昵称长度4-16位，请重新输入", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        nick.setText("");
        // The space and the newline are dropped as they are typed, leaving four characters.
        for (String typed : new String[] {"我的", " ", "\n", "昵称"}) {
            nick.getText().append(typed);
        }
        assertEquals("我的昵称", nick.getText().toString());
        click(dialog.findViewById(R.id.text_ok));
        assertFalse(dialog.isShowing());
        Env.waitFor(() -> "我的昵称".equals(user.nick) && text(R.id.nick_name).equals("昵称（我的昵称）"));
        assertEquals("我的昵称", AppPrefs.getUserInfo(set).nick);
    }

    @Test
    public void weChatBindUpdatesServerAndScreen() throws Exception {
        assertEquals("微信账号", text(R.id.bindwx_name));
        click(set.findViewById(R.id.bindwx_hint));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "bindwx" + user.id;
        AppPrefs.handleWxResponse(resp, Robolectric.buildActivity(WXEntryActivity.class).setup().get());
        Env.waitFor(() -> text(R.id.bindwx_name).equals("微信账号（微信用户" + user.id + "）"));
        assertEquals(resp.code, user.wechatCode);
        assertEquals(user.wechatName, AppPrefs.getUserInfo(set).weixin);
        assertEquals(View.GONE, set.findViewById(R.id.bindwx_hint).getVisibility());
    }

    @Test
    public void phoneBindThroughLoginTypeTwo() throws Exception {
        // The modulo and the offset keep four digits, for example id 12 giving "15913001012".
        String mobile = "1591300" + (1000 + user.id % 9000);
        Intent bind = click(set.findViewById(R.id.bindphone_hint));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, bind).setup().get();
        assertEquals("绑定手机号", ((TextView) login.findViewById(R.id.phone_title)).getText().toString());
        // In bind mode the login screen hides the QQ and WeChat options.
        assertFalse(login.findViewById(R.id.qq_login).isShown());
        assertFalse(login.findViewById(R.id.wx_login).isShown());
        ((EditText) login.findViewById(R.id.edit_phonenum)).setText(mobile);
        login.findViewById(R.id.button_code).performClick();
        Env.waitFor(() -> api.lastCode(mobile) != null);
        ((EditText) login.findViewById(R.id.edit_resultnum)).setText(api.lastCode(mobile));
        login.findViewById(R.id.button_ok).performClick();
        Env.waitFor(login::isFinishing);
        // Result code 99999 is what the settings screen takes as a finished bind.
        assertEquals(99999, shadowOf(login).getResultCode());
        assertEquals(mobile, user.mobile);
        shadowOf(set).receiveResult(bind, 99999, null);
        assertEquals("手机号（" + mobile + "）", text(R.id.bindphone_name));
        assertEquals(View.GONE, set.findViewById(R.id.bindphone_hint).getVisibility());
    }

    @Test
    public void logoutAfterConfirmClearsUser() throws Exception {
        click(set.findViewById(R.id.exit_login));
        // In the logout dialog text_ok cancels and keeps the user; text_cancel reads "确定" and logs
        // out.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.text_ok));
        assertFalse(set.isFinishing());
        assertEquals(String.valueOf(user.id), AppPrefs.getUserInfo(set).id);
        click(set.findViewById(R.id.exit_login));
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.text_cancel);
        assertEquals("确定", confirm.getText().toString());
        click(confirm);
        assertTrue(set.isFinishing());
        assertNull(AppPrefs.getUserInfo(set).tokenid);
    }
}
