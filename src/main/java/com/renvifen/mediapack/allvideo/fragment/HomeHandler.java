/*
 * Advances the home banner one page per message and reposts itself 3000 ms later, forming the
 * auto-advance loop. The index wraps through (current + 1) modulo the banner count, so with one
 * banner it goes from 0 to 0.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.os.Handler;
import android.os.Message;

class HomeHandler extends Handler {
    final HomeFragment fragment;

    HomeHandler(HomeFragment homeFragment) {
        fragment=homeFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        int index = (fragment.bannerPager.getCurrentItem() + 1) % fragment.bannerResIds.length;
        fragment.bannerPager.setCurrentItem(index);
        fragment.handler.sendEmptyMessageDelayed(0, 3000);
    }

}
