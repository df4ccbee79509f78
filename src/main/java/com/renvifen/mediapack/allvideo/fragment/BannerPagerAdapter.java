/*
 * Feeds the home banner ViewPager from the fragment's prebuilt bannerViews array, adding each
 * page's view to the pager and removing it when the page is dropped.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class BannerPagerAdapter extends PagerAdapter {
    final HomeFragment fragment;

    BannerPagerAdapter(HomeFragment homeFragment) {
        fragment=homeFragment;
    }

    @Override
    public int getCount() {
        return fragment.bannerViews.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is its view, so an identity check is enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(fragment.bannerViews[position % fragment.bannerViews.length], 0);
        return fragment.bannerViews[position % fragment.bannerViews.length];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
