package com.renvifen.mediapack.allvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Profile settings screen: avatar change by camera or gallery with crop and upload, nickname edit,
 * WeChat and phone binding, and logout.
 */
public class UserSetActivity extends Activity implements View.OnClickListener {

    // 更改头像布局
    RelativeLayout headerLayout;
    // 更改昵称布局
    RelativeLayout nickLayout;
    // 退出登入布局
    RelativeLayout exitLayout;
    // 返回
    TextView backView;
    // 微信账号
    static TextView wxNameView;
    // 用户Id
    TextView userIdView;
    // 昵称
    TextView nickView;
    // 手机号
    TextView phoneView;
    // hint
    static TextView wxHintView;
    // hint
    TextView phoneHintView;
    // 头像
    ImageView userImgView;
    // 箭头
    ImageView wxArrowView;
    // 箭头
    ImageView phoneArrowView;

    // 临时图片file
    File tempImageFile;
    // 真实图片file
    File headerFile;

    // 用户登录信息
    static UserInfo currentUser;
    // token
    String token = "";

    // 相机，相册，取消的布局
    private View photoDialogView;
    // 相机
    private Button takePhotoButton;
    // 相册
    private Button choosePhotoButton;
    // 取消
    private Button cancelButton;
    private Dialog photoDialog;

    /**
     * Static so the WeChat auth response listener and bindWechatCode can reach this screen after
     * the auth round trip.
     */
    static Activity currentActivity;
    // 微信相关
    IWXAPI wxApi;

    // 昵称过滤器
    private InputFilter nickFilter = new NoSpaceInputFilter(this);

    /**
     * Stores this activity in currentActivity before sending, so the reply can be routed back to
     * this screen.
     */
    private void requestWechatAuth() {
        currentActivity = this;
        SendAuth.Req req = new SendAuth.Req();
        // "snsapi_userinfo" asks WeChat for a code that can be exchanged for the user's profile,
        // not just an open id.
        req.scope = "snsapi_userinfo";
        AppPrefs.sendWxRequest(wxApi, req, new WxAuthResponseListener(this));
    }

    /**
     * Builds a new bottom-anchored dialog on each call; the three buttons route back to onClick
     * with their own ids.
     */
    @SuppressLint("InflateParams")
    private void showPhotoDialog() {
        photoDialog = new Dialog(UserSetActivity.this, R.style.Theme_Dialog_From_Bottom);
        // 填充对话框的布局
        photoDialogView = LayoutInflater.from(UserSetActivity.this).inflate(R.layout.dialog_change_userimg, null);
        // 初始化控件
        choosePhotoButton = (Button) photoDialogView.findViewById(R.id.choosePhoto);
        takePhotoButton = (Button) photoDialogView.findViewById(R.id.takePhoto);
        cancelButton = (Button) photoDialogView.findViewById(R.id.btn_cancel);
        choosePhotoButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // 将布局设置给Dialog
        photoDialog.setContentView(photoDialogView);
        // 获取对话框所在的窗体
        Window dialogWindow = photoDialog.getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Offsets the dialog 30 pixels up from the bottom edge, since gravity is BOTTOM.
        lp.y = 30;// 设置Dialog距离底部的距离
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        photoDialog.show();// 显示对话框
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch; only the ok and cancel listeners
     * close it.
     */
    @SuppressLint("InflateParams")
    private void showNickDialog() {
        Dialog nickDialog = new Dialog(this);
        View nickDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_nick, null);
        EditText editNick = (EditText) nickDialogView.findViewById(R.id.edit_usernick);
        final TextView ok = (TextView) nickDialogView.findViewById(R.id.text_ok);
        final TextView cancel = (TextView) nickDialogView.findViewById(R.id.text_cancel);
        nickDialog.setContentView(nickDialogView);
        Window dialogWindow = nickDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setAttributes(dialogWindow.getAttributes());
        nickDialog.setCancelable(false);
        nickDialog.setCanceledOnTouchOutside(false);
        // Replaces any filters set in the layout with nickFilter alone.
        editNick.setFilters(new InputFilter[]{nickFilter});
        ok.setOnClickListener(new NickNameConfirmListener(this, editNick, nickDialog));
        cancel.setOnClickListener(new DialogCancelListener(this, nickDialog));
        nickDialog.show();
    }

    /**
     * Writes the bitmap as PNG into headerFile, deleting any old file first. PNG is lossless, so
     * the quality value 90 has no effect. Errors are only printed, so a failed write still leads
     * to the upload.
     */
    public void saveHeaderBitmap(Bitmap bitmap) {
        if (headerFile.exists()) {
            headerFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(headerFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks a crop activity for a 1:1, 300x300 PNG returned inline as "data"; the result arrives as
     * request 100003.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 100003);
    }

    /**
     * Sends the WeChat auth code with the current token to the bind endpoint; UserInfoCallback
     * handles the reply.
     */
    public void bindWechatCode(String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", currentUser.tokenid);
        params.put("code", code);
        new ActiveCodeTask(
                new AppPrefs(), currentActivity,
                "https://api.service.example/api/user/wechat", params,
                new UserInfoCallback(this)).execute();
    }

    /**
     * Request codes: 100000 closes this screen when the result is 99999, 100001 camera, 100002
     * gallery, 100003 crop, 100004 phone binding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100000 && resultCode == 99999) {
            this.finish();
        }

        // 拍照后的回调
        if (requestCode == 100001 && resultCode == Activity.RESULT_OK) {
            // The camera writes to tempImageFile; if it is missing nothing is cropped.
            if (tempImageFile.exists()) {
                cropImage(Uri.fromFile(tempImageFile));
            }
        }
        // 相册选图
        else if (requestCode == 100002 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                cropImage(data.getData());
            }
        }
        // 裁剪后的回调
        else if (requestCode == 100003 && resultCode == Activity.RESULT_OK) {
            // The temp photo is deleted once the crop is back; the cropped bitmap itself comes
            // from the intent extra, and a crop that returns none changes nothing.
            if (data != null && data.getParcelableExtra("data") != null) {
                if (tempImageFile.exists()) {
                    tempImageFile.delete();
                }
                final Bitmap bitmap = data.getParcelableExtra("data");
                saveHeaderBitmap(bitmap);
                final UserInfo userInfo = AppPrefs.getUserInfo(this);
                // 上传到服务上
                new UploadTask(
                        new AppPrefs(), this,
                        "https://api.service.example/api/user/headpic",
                        userInfo.tokenid, headerFile, new AvatarUploadCallback(this, bitmap)).execute();
            }
        } else if (requestCode == 100004 && resultCode == 99999) {
            // 获取手机号成功之后
            UserInfo userInfo = AppPrefs.getUserInfo(UserSetActivity.this);
            // The phone number is read again from stored user info, which the binding screen
            // updated before returning 99999.
            phoneView.setText("手机号（" + userInfo.mobile + "）");
            phoneHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeheader_rela: {
                showPhotoDialog();
                break;
            }
            case R.id.changenick_rela: {
                showNickDialog();
                break;
            }
            case R.id.bindwx_hint: {
                requestWechatAuth();
                break;
            }
            case R.id.bindphone_hint: {
                Intent intent = new Intent(UserSetActivity.this,
                        LoginActivity.class);
                // Type 2 opens LoginActivity in phone-binding mode; it returns 99999 on success.
                intent.putExtra("type", 2);
                startActivityForResult(intent, 100004);
                break;
            }
            case R.id.exit_login: {
                AppPrefs.showConfirmDialog(UserSetActivity.this, "温馨提示",
                        "确定要“退出登录吗”？", "取消", "确定", true, new UserSetLogoutListener(this));
                break;
            }
            case R.id.takePhoto: {
                // Each photo-dialog button dismisses the dialog first, so it is not left showing
                // behind the started activity.
                if (photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                // Removes any old temp file so an existing file after capture means a new photo
                // was taken.
                if (tempImageFile.exists()) {
                    tempImageFile.delete();
                }
                Intent takePhoto = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                takePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(tempImageFile));
                startActivityForResult(takePhoto, 100001);
                break;
            }
            case R.id.choosePhoto: {
                if (photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                Intent getImage = new Intent();
                getImage.setType("image/*");
                getImage.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(getImage, 100002);
                break;
            }
            case R.id.btn_cancel: {
                if (photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        headerLayout = (RelativeLayout) findViewById(R.id.changeheader_rela);
        nickLayout = (RelativeLayout) findViewById(R.id.changenick_rela);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_login);
        backView = (TextView) findViewById(R.id.back);

        userIdView = (TextView) findViewById(R.id.user_id);
        nickView = (TextView) findViewById(R.id.nick_name);
        wxNameView = (TextView) findViewById(R.id.bindwx_name);
        phoneView = (TextView) findViewById(R.id.bindphone_name);
        wxHintView = (TextView) findViewById(R.id.bindwx_hint);
        phoneHintView = (TextView) findViewById(R.id.bindphone_hint);
        userImgView = (ImageView) findViewById(R.id.user_img);
        wxArrowView = (ImageView) findViewById(R.id.bindwx_right);
        phoneArrowView = (ImageView) findViewById(R.id.bindphone_right);

        headerLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        wxHintView.setOnClickListener(this);
        phoneHintView.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

        // The temp file lives on shared external storage so the camera app can write to it by file
        // Uri; the kept avatar is in private storage.
        tempImageFile = new File(Environment.getExternalStorageDirectory(),
                "userheader_temp.png");
        headerFile = new File(getFilesDir(), "userheader.png");
        currentUser = AppPrefs.getUserInfo(this);
        String nickName = currentUser.nick;
        String phone = currentUser.mobile;
        String wxName = currentUser.weixin;
        String headPic = currentUser.userpic;
        token = currentUser.tokenid;

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        userIdView.setText("用户ID：" + currentUser.id);
        nickView.setText("昵称（" + nickName + "）");
        File file = new File(getFilesDir(), "userheader.png");
        // The server may send the literal string "null", so it is treated the same as empty.
        if (TextUtils.isEmpty(headPic)
                || (headPic != null && headPic.equals("null"))) {
            userImgView.setBackgroundResource(R.drawable.user_icon);
        } else {
            // An avatar set on the account but not yet downloaded falls back to the default icon.
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file
                        .getAbsolutePath());
                userImgView.setBackgroundDrawable(new BitmapDrawable(
                        bitmap));
            } else {
                userImgView.setBackgroundResource(R.drawable.user_icon);
            }
        }

        if (TextUtils.isEmpty(wxName)
                || (wxName != null && wxName.equals("null"))) {
            wxNameView.setText("微信账号");
            wxArrowView.setVisibility(View.VISIBLE);
            wxHintView.setVisibility(View.VISIBLE);
        } else {
            wxNameView.setText("微信账号（" + wxName + "）");
            wxArrowView.setVisibility(View.GONE);
            wxHintView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(phone)
                || (phone != null && phone.equals("null"))) {
            phoneView.setText("手机号");
            phoneArrowView.setVisibility(View.VISIBLE);
            phoneHintView.setVisibility(View.VISIBLE);
        } else {
            phoneView.setText("手机号（" + phone + "）");
            phoneArrowView.setVisibility(View.GONE);
            phoneHintView.setVisibility(View.GONE);
        }

        backView.setOnClickListener(new UserSetBackClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
