/*
 * The PagerAdapter for the splash guide pager. The page count comes from guideImages, and each
 * position shows one of the splash's prebuilt pageViews. Views are added on instantiate and
 * removed on destroy.
 */
package com.renvifen.mediapack.allvideo;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 启动页ViewPager适配器
 */
public class SplashBannerPagerAdapter extends PagerAdapter {
    final Splash splash;

    public SplashBannerPagerAdapter(Splash splash) {
        this.splash = splash;
    }

    @Override
    public int getCount() {
        // The count comes from guideImages, but views are taken modulo pageViews.length, so the two
        // arrays may differ in size.
        return splash.guideImages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

    /**
     * Positions wrap onto the view array. For example, with 3 page views, position 4 shows view 1.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ((ViewPager) container).addView(
                splash.pageViews[position % splash.pageViews.length], 0);
        // Returns the same view that was added, so that isViewFromObject matches it.
        return splash.pageViews[position % splash.pageViews.length];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        // The removed object is the view returned by instantiateItem.
        container.removeView((View) object);
    }
}
