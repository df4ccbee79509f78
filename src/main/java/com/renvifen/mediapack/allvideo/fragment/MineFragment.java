/*
 * Drives the account page: onCreateView binds ten clickable rows and a scrolling banner, onResume
 * refreshes the login, VIP and avatar display from AppPrefs.getUserInfo, and onClick routes each
 * row to an activity, login, update check, group link or cache clearing. Update checking hands off
 * to VersionCheckCallback, which fills apkFile and calls showUpgradeDialog; UpgradeDialogListener
 * and ApkInstallCallback then read apkFile back from this fragment. Cache clearing runs
 * CacheClearTask on a new thread, which reports through handler so MineHandler can close
 * progressDialog. onPause undoes onResume's banner scrolling and drops pending handler work.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.ApiGetTask;
import com.renvifen.mediapack.allvideo.GetVipCardActivity;
import com.renvifen.mediapack.allvideo.LoginActivity;
import com.renvifen.mediapack.allvideo.R;
import com.renvifen.mediapack.allvideo.RedeemCodeActivity;
import com.renvifen.mediapack.allvideo.ShareActivity;
import com.renvifen.mediapack.allvideo.UAActivity;
import com.renvifen.mediapack.allvideo.UQActivity;
import com.renvifen.mediapack.allvideo.UserSetActivity;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.renvifen.mediapack.allvideo.view.ScrollTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MineFragment extends Fragment implements View.OnClickListener {
    RelativeLayout userLayout;
    RelativeLayout vipLayout;
    RelativeLayout getVipLayout;
    RelativeLayout redeemCodeLayout;
    RelativeLayout shareLayout;
    RelativeLayout aboutLayout;
    RelativeLayout qqGroupLayout;
    RelativeLayout proLayout;
    RelativeLayout updateLayout;
    RelativeLayout cacheLayout;
    ImageView vipUserImage;
    ImageView vipImage;
    TextView vipNameText;
    TextView vipHintText;
    ScrollTextView scrollText;
    /**
     * Assigned on a cache click and closed by MineHandler or onPause, whichever runs first; both
     * check isShowing, so a second dismiss is skipped.
     */
    Dialog progressDialog;
    /**
     * Null until VersionCheckCallback sets it just before the upgrade dialog opens; the upgrade
     * listener and install callback both read it.
     */
    File apkFile;

    /**
     * MineHandler holds this fragment; a no-argument Handler binds to the looper of the thread
     * that builds the fragment, and its messages are handled there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new MineHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);
        userLayout = (RelativeLayout) view.findViewById(R.id.user_rela);
        vipLayout = (RelativeLayout) view.findViewById(R.id.vip_rela);
        getVipLayout = (RelativeLayout) view.findViewById(R.id.getvip_rela);
        redeemCodeLayout = (RelativeLayout) view.findViewById(R.id.redeemcode_rela);
        shareLayout = (RelativeLayout) view.findViewById(R.id.share_rela);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.about_rela);
        qqGroupLayout = (RelativeLayout) view.findViewById(R.id.qqgroup_rela);
        proLayout = (RelativeLayout) view.findViewById(R.id.pro_rela);
        updateLayout = (RelativeLayout) view.findViewById(R.id.update_rela);
        cacheLayout = (RelativeLayout) view.findViewById(R.id.cache_rela);
        vipUserImage = (ImageView) view.findViewById(R.id.vip_user_img);
        vipImage = (ImageView) view.findViewById(R.id.vip_img);
        vipNameText = (TextView) view.findViewById(R.id.vip_dl);
        vipHintText = (TextView) view.findViewById(R.id.vip_hint);
        scrollText = (ScrollTextView) view.findViewById(R.id.scrolltext);
        userLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        getVipLayout.setOnClickListener(this);
        redeemCodeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        qqGroupLayout.setOnClickListener(this);
        proLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);

        // Five referral-reward lines for the banner, each naming a referral count and the VIP time
        // it earns; the initial setText below repeats the first line with leading spaces.
        List<String> textList = new ArrayList<>();
        textList.add("推荐1人送一周VIP；");
        textList.add("推荐满3人再送一个月VIP；");
        textList.add("推荐满5人再送三个月VIP；");
        textList.add("推荐满7人再送六个月VIP；");
        textList.add("推荐满9人再送十二个月VIP；");
        // 设置文本内容
        scrollText.setText("                 推荐1人送一周VIP；");
        scrollText.setTextList(textList);
        // 设置文本颜色
        scrollText.setTextColor(Color.RED);
        // 设置文本大小
        scrollText.setTextSize(12);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page opened by onPageStart in onResume, under the same page name.
        MobclickAgent.onPageEnd("MineFragment");

        // Closes a still-open cache dialog so it does not outlive the visible page.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Removes a CacheClearTask completion message that is queued but not yet handled; a
        // message sent after this point still arrives.
        handler.removeMessages(0);
        scrollText.stopAutoScroll();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineFragment");
        String name;
        String url;
        String phone;
        long endTime;
        // User data is read fresh on every resume, so changes made in the login or settings
        // activities show on return.
        UserInfo userInfo = AppPrefs.getUserInfo(getActivity());
        name = userInfo.nick;
        url = userInfo.userpic;
        phone = userInfo.mobile;
        endTime = userInfo.vipdate;

        scrollText.startAutoScroll();

        // An empty mobile number means logged out, the same test isLoggedIn uses: the login row is
        // shown and the VIP row hidden.
        if (TextUtils.isEmpty(phone)) {
            userLayout.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
        } else {
            userLayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            vipNameText.setText(name);

            // Levels 1 and 2 share the first badge, and levels 3 to 6 map to badges 2 to 5; any
            // other level leaves whatever image vipImage already had.
            switch (userInfo.level) {
                case 1:
                    vipImage.setImageResource(R.drawable.user_level1);
                    break;
                case 2:
                    vipImage.setImageResource(R.drawable.user_level1);
                    break;
                case 3:
                    vipImage.setImageResource(R.drawable.user_level2);
                    break;
                case 4:
                    vipImage.setImageResource(R.drawable.user_level3);
                    break;
                case 5:
                    vipImage.setImageResource(R.drawable.user_level4);
                    break;
                case 6:
                    vipImage.setImageResource(R.drawable.user_level5);
                    break;
            }

            // vipdate is passed to Date as epoch milliseconds; zero shows the expired text instead
            // of a date.
            if (endTime != 0) {
                // Only ASCII letters are pattern letters, so the Chinese suffix is copied
                // literally after the yyyy-MM-dd date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd到期");
                String dateStr = sdf.format(new Date(endTime));
                vipHintText.setText("VIP:" + dateStr);
            } else {
                vipHintText.setText("VIP:已过期");
            }

            File file = new File(getActivity().getFilesDir(), "userheader.png");
            // The literal string null counts as no picture, just like an empty URL; either case
            // shows the default icon.
            if (TextUtils.isEmpty(url) || url.equals("null")) {

                vipUserImage.setBackgroundResource(R.drawable.user_icon);
            } else {

                // A picture URL alone is not enough: the image is read from userheader.png in the
                // app files directory, and if that file is absent the default icon is used.
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    Drawable drawable = new BitmapDrawable(bitmap);
                    vipUserImage.setBackgroundDrawable(drawable);
                } else {

                    vipUserImage.setBackgroundResource(R.drawable.user_icon);
                }
            }
        }
    }

    /**
     * Depth-first delete: contents go before their directory because File.delete fails on a
     * non-empty directory, and a plain file goes straight to the final delete. listFiles returns
     * null on an I/O error, which leaves only the final attempt; no delete result is checked, so
     * failures are silent.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        // Recursing empties the subdirectory before child.delete removes it.
                        deleteRecursive(child);
                    }
                    child.delete();
                }
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Called by VersionCheckCallback after apkFile is set; UpgradeDialogListener keeps apkUrl so
     * that the confirm button can download from it.
     */
    void showUpgradeDialog(final String apkUrl) {
        AppPrefs.showConfirmDialog(getActivity(), "升级提示",
                "版本更新，为获得更好的播放体验请升级到最新版本！", "取消",
                "升级", false, new UpgradeDialogListener(this, apkUrl));
    }

    private void clearCache() {
        // Deletion runs off the calling thread; CacheClearTask reports back through handler.
        new Thread(new CacheClearTask(this)).start();
    }

    private boolean isLoggedIn() {
        UserInfo userInfo = AppPrefs.getUserInfo(getActivity());
        // Login is judged only by a non-empty mobile number.
        return !TextUtils.isEmpty(userInfo.mobile);
    }

    private void checkUpdate() {
        HashMap<String, String> params = new HashMap<>();
        // The installed version code goes out as the ver parameter; VersionCheckCallback receives
        // the reply.
        params.put("ver", AppPrefs.getVersionCode(getActivity()) + "");
        ApiGetTask task = new ApiGetTask(new AppPrefs(),
                getActivity(), "https://api.example/api/version?data=",
                params, true, new VersionCheckCallback(this));
        task.execute();
    }

    /**
     * Opens a group-join URI carrying the key from AppPrefs.getQqKey. Returns true only if
     * startActivity did not throw; when no installed app handles the URI, the exception is caught
     * and a toast is shown instead.
     */
    public boolean openQQ() {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + AppPrefs.getQqKey(getActivity())));
        boolean result = false;
        try {
            startActivity(intent);
            result = true;
        } catch (Exception e) {
            // 打开失败
            AppPrefs.showToast(getActivity(), "未安装手机QQ", Toast.LENGTH_SHORT);
        }
        return result;
    }

    /**
     * The share, VIP-card and redeem-code rows require isLoggedIn and otherwise open
     * LoginActivity. Login is started from the hosting activity with request code 0, so its result
     * goes to the activity's onActivityResult, not this fragment's.
     */
    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_rela:
                intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(intent, 0);
                break;
            case R.id.vip_rela:
                intent = new Intent(getActivity(), UserSetActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.share_rela:
                if (isLoggedIn()) {
                    intent = new Intent(getActivity(), ShareActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent, 0);
                }
                break;
            case R.id.getvip_rela:
                if (isLoggedIn()) {
                    intent = new Intent(getActivity(), GetVipCardActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent, 0);
                }
                break;
            case R.id.redeemcode_rela:
                if (isLoggedIn()) {
                    intent = new Intent(getActivity(), RedeemCodeActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent, 0);
                }
                break;
            case R.id.about_rela:
                intent = new Intent(getActivity(), UAActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.qqgroup_rela:

                // Failure is reported inside openQQ by its own toast.
                openQQ();
                break;
            case R.id.pro_rela:
                intent = new Intent(getActivity(), UQActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.update_rela:
                // The network request and any upgrade prompt continue in VersionCheckCallback.
                checkUpdate();
                break;
            // The thread starts before the dialog is assigned. When the handler's looper is the
            // main thread, the completion message cannot be handled before this click handler
            // returns, so progressDialog is already set when MineHandler reads it.
            case R.id.cache_rela:
                clearCache();
                progressDialog = AppPrefs.showLoadingDialog(getActivity(), "请稍候..");
                break;
        }
    }
}
