/*
 * Builds the home tab: a self-advancing image banner with page dots, a recommendation area of up
 * to four slots filled from JSON cached in AppPrefs, six site buttons, a share button and a VIP
 * image. onCreateView binds the views, then setupBanner and loadRecommend fill them. While the
 * fragment is resumed, HomeHandler moves the banner every 3000 ms through a message chain that
 * onResume starts and onPause cancels. Clicks check the stored UserInfo: a user without an id goes
 * to login, otherwise to the share screen, the VIP card screen or PlayActivity with the chosen
 * site.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.GetVipCardActivity;
import com.renvifen.mediapack.allvideo.LoginActivity;
import com.renvifen.mediapack.allvideo.R;
import com.renvifen.mediapack.allvideo.ShareActivity;
import com.renvifen.mediapack.allvideo.PlayActivity;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    // 轮播图和点
    int[] bannerResIds = { R.drawable.a};
    ViewPager bannerPager;
    /**
     * One ImageView per entry of bannerResIds, built in setupBanner; BannerPagerAdapter serves
     * them as pages and uses their count as its page count.
     */
    ImageView[] bannerViews;
    /**
     * Holds one dot per banner image; updateDots relies on child i matching banner i.
     */
    private LinearLayout dotLayout;

    // 推荐区域相关
    private LinearLayout recommendLayout;
    private LinearLayout tj1Layout;
    private LinearLayout tj2Layout;
    private LinearLayout tj3Layout;
    private LinearLayout tj4Layout;

    private TextView recommendTitle;
    private TextView tj1Title;
    private TextView tj2Title;
    private TextView tj3Title;
    private TextView tj4Title;
    private TextView tj1Des;
    private TextView tj2Des;
    private TextView tj3Des;
    private TextView tj4Des;
    private ImageView tj1Img;
    private ImageView tj2Img;
    private ImageView tj3Img;
    private ImageView tj4Img;

    private ImageView vipImage;

    /**
     * Indexed by the webPage value chosen in onClick, so its order must match the button cases 0
     * to 5.
     */
    String[] siteUrls = { "http://m.le.com/movie/",  "http://m.iqiyi.com/vip/", "http://m.v.qq.com/tv.html", "http://m.tv.sohu.com/drama", "http://movie.youku.com/","http://m.pptv.com/"};

    /**
     * Message what=0 is the banner timer: onResume posts it, onPause removes it, and HomeHandler
     * reposts it after each advance.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new HomeHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        bannerPager = (ViewPager) view.findViewById(R.id.banner);
        dotLayout = (LinearLayout) view.findViewById(R.id.dot);

        recommendLayout = (LinearLayout) view.findViewById(R.id.linear3);
        tj1Layout = (LinearLayout) view.findViewById(R.id.tj1);
        tj2Layout = (LinearLayout) view.findViewById(R.id.tj2);
        tj3Layout = (LinearLayout) view.findViewById(R.id.tj3);
        tj4Layout = (LinearLayout) view.findViewById(R.id.tj4);

        recommendTitle = (TextView) view.findViewById(R.id.tuijiantitle);

        tj1Title = (TextView) view.findViewById(R.id.tj1_title);
        tj2Title = (TextView) view.findViewById(R.id.tj2_title);
        tj3Title = (TextView) view.findViewById(R.id.tj3_title);
        tj4Title = (TextView) view.findViewById(R.id.tj4_title);

        tj1Des = (TextView) view.findViewById(R.id.tj1_des);
        tj2Des = (TextView) view.findViewById(R.id.tj2_des);
        tj3Des = (TextView) view.findViewById(R.id.tj3_des);
        tj4Des = (TextView) view.findViewById(R.id.tj4_des);

        tj1Img = (ImageView) view.findViewById(R.id.tj1_img);
        tj2Img = (ImageView) view.findViewById(R.id.tj2_img);
        tj3Img = (ImageView) view.findViewById(R.id.tj3_img);
        tj4Img = (ImageView) view.findViewById(R.id.tj4_img);

        vipImage = (ImageView) view.findViewById(R.id.home_vip);

        // All six site buttons and the share button use onClick below, which tells them apart by
        // view id.
        view.findViewById(R.id.letv).setOnClickListener(this);
        view.findViewById(R.id.iqiyi).setOnClickListener(this);
        view.findViewById(R.id.tencent).setOnClickListener(this);
        view.findViewById(R.id.sohu).setOnClickListener(this);
        view.findViewById(R.id.youku).setOnClickListener(this);
        view.findViewById(R.id.pptv).setOnClickListener(this);

        view.findViewById(R.id.shared).setOnClickListener(this);
        vipImage.setOnClickListener(new VipClickListener(this));

        // setupBanner needs bannerPager and dotLayout bound above, and loadRecommend needs the tj
        // views.
        this.setupBanner();
        this.loadRecommend();

        return view;
    }

    /**
     * 设置轮播图
     */
    private void setupBanner() {
        // 顶上轮播图
        this.addDots();
        this.bannerViews = new ImageView[bannerResIds.length];
        for (int i = 0; i < bannerViews.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            this.bannerViews[i] = imageView;
            // Each image uses its drawable as a background, and a tap on any banner goes through
            // ShareClickListener, which checks login first.
            imageView.setBackgroundResource(this.bannerResIds[i]);

            imageView.setOnClickListener(new ShareClickListener(this));
        }

        // viewpager的适配器
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(this);
        this.bannerPager.setAdapter(pagerAdapter);
        this.bannerPager.setOnPageChangeListener(new BannerPageListener(this));
        this.bannerPager.setCurrentItem(0);
        // Runs after addDots, so the dot for page 0 is marked from the start.
        this.updateDots();
    }

    /** 是否登录了 */
    final boolean isLoggedIn() {
        // Logged in means the stored UserInfo has a non-empty id; it is read from AppPrefs on each
        // call, so a login finished elsewhere shows on the next check.
        UserInfo userInfo = AppPrefs.getUserInfo(getActivity());
        return !TextUtils.isEmpty(userInfo.id);
    }

    /**
     * 设置推荐区域
     */
    private void loadRecommend() {
        // Cached recommendation JSON; an empty value or the literal text "null" hides both the
        // title and the slots.
        String jsonstr = AppPrefs.getTjData(getActivity());
        if (TextUtils.isEmpty(jsonstr) || jsonstr.equals("null")) {
            this.recommendLayout.setVisibility(View.GONE);

            this.recommendTitle.setVisibility(View.GONE);

            return;
        }

        // Both are shown before parsing, so JSON that fails to parse or has no data array leaves
        // the section visible with whatever the layout already held.
        this.recommendTitle.setVisibility(View.VISIBLE);
        this.recommendLayout.setVisibility(View.VISIBLE);

        try {
            JSONObject jsonmain = new JSONObject(jsonstr);
            // optJSONArray returns null when data is missing or is not an array, which leads to
            // the early return below.
            JSONArray jsonarr = jsonmain.optJSONArray("data");

            if (jsonarr == null || jsonarr.length() <= 0) {
                return;
            }

            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject json = jsonarr.optJSONObject(i);
                String title = json.optString("title");
                String des = json.optString("des");
                String img = json.optString("img");
                int id = json.optInt("id");
                String url = json.optString("url");

                // Index i picks the slot, so only the first four entries are used and slots past
                // the array length keep their old content; for example, a two-entry array fills
                // tj1 and tj2 only.
                switch (i) {
                    case 0:
                        tj1Title.setText(title);
                        tj1Des.setText(des);
                        Glide.with(getActivity()).load(img).centerCrop().placeholder(R.drawable.index_loading_img).into(tj1Img);
                        // A new listener captures this entry's url and id and replaces any
                        // listener set by an earlier load.
                        tj1Layout.setOnClickListener(new Tj1ClickListener(this, url, id));
                        break;
                    case 1:
                        tj2Title.setText(title);
                        tj2Des.setText(des);
                        Glide.with(getActivity()).load(img).centerCrop().placeholder(R.drawable.index_loading_img).into(tj2Img);
                        tj2Layout.setOnClickListener(new Tj2ClickListener(this, url, id));
                        break;
                    case 2:
                        tj3Title.setText(title);
                        tj3Des.setText(des);
                        Glide.with(getActivity()).load(img).centerCrop().placeholder(R.drawable.index_loading_img).into(tj3Img);
                        tj3Layout.setOnClickListener(new Tj3ClickListener(this, url, id));
                        break;
                    case 3:
                        tj4Title.setText(title);
                        tj4Des.setText(des);
                        Glide.with(getActivity()).load(img).centerCrop().placeholder(R.drawable.index_loading_img).into(tj4Img);
                        tj4Layout.setOnClickListener(new Tj4ClickListener(this, url, id));
                        break;
                }
            }
        } catch (JSONException e) {}
    }

    /** 添加所有点LinearLayout */
    private void addDots() {
        // Adds one 20x20-pixel dot per banner resource, with a 20-pixel left margin on every dot
        // after the first; with one resource there is a single dot and no margin.
        for (int index = 0; index < this.bannerResIds.length; index++) {
            View dot = new View(this.getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            if (index != 0) {
                params.leftMargin = 20;
            }
            dot.setLayoutParams(params);

            dot.setBackgroundResource(R.drawable.selecter_dot);
            this.dotLayout.addView(dot);
        }
    }

    /** 更新点的选中状态 */
    final void updateDots() {
        // The modulo maps the pager position onto a dot index; with one banner any position gives
        // 0, so the only dot is enabled.
        int p = this.bannerPager.getCurrentItem() % this.bannerResIds.length;
        for (int i = 0; i < this.dotLayout.getChildCount(); i++) {
            View child = this.dotLayout.getChildAt(i);
            // Only the dot for the current page is enabled; all others are disabled.
            child.setEnabled(i == p);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
        // Starts the auto-advance chain three seconds after each resume.
        this.handler.sendEmptyMessageDelayed(0, 3000);

        // The VIP image follows login state and is refreshed on every resume.
        if (!this.isLoggedIn()) {
            this.vipImage.setVisibility(View.GONE);
        } else {
            this.vipImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing message 0 ends the chain, so the banner does not advance while paused.
        this.handler.removeMessages(0);
        MobclickAgent.onPageEnd("HomeFragment");
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for any id not listed, which opens the first site.
        int webPage = 0;
        switch (v.getId()) {
            case R.id.shared:
                webPage = -1;
                break;
            case R.id.letv:
                webPage = 0;
                break;
            case R.id.iqiyi:
                webPage = 1;
                break;
            case R.id.tencent:
                webPage = 2;
                break;
            case R.id.sohu:
                webPage = 3;
                break;
            case R.id.youku:
                webPage = 4;
                break;
            case R.id.pptv:
                webPage = 5;
                break;
        }

        Intent intent = new Intent(getActivity(), PlayActivity.class);

        UserInfo userInfo = AppPrefs.getUserInfo(getActivity());
        // Without a user id, every button leads to login with request code 0, started on the
        // activity so that its onActivityResult receives the result.
        if (TextUtils.isEmpty(userInfo.id)) {
            AppPrefs.showToast(getActivity(), "您未登录，请先登录", Toast.LENGTH_SHORT);

            intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent,0);

        } else {
            // Share needs only a login; a site button also needs userInfo.vipdate to be non-zero,
            // otherwise the user is sent to GetVipCardActivity.
            if (webPage == -1) {
                intent = new Intent(getActivity(), ShareActivity.class);
            } else if (userInfo.vipdate == 0L) {
                AppPrefs.showToast(getActivity(), "您的VIP已过期", Toast.LENGTH_SHORT);

                intent = new Intent(getActivity(), GetVipCardActivity.class);
            } else {
                // webPage indexes siteUrls, and webposition is one-based: the fourth site button
                // (case 3) gives webPage 3 and webposition 4.
                intent.putExtra("weburl", this.siteUrls[webPage]);
                intent.putExtra("webposition", webPage + 1);
            }

            getActivity().startActivity(intent);
        }

    }

}
