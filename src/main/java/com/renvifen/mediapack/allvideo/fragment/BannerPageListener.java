package com.renvifen.mediapack.allvideo.fragment;

import android.support.v4.view.ViewPager;

/**
 * Keeps the fragment's dots in step with the banner. Only page selection matters; scrolling is
 * ignored.
 */
class BannerPageListener implements ViewPager.OnPageChangeListener {
    final HomeFragment fragment;

    BannerPageListener(HomeFragment homeFragment) {
        fragment=homeFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.updateDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
