/*
 * Tapping the home tab's VIP image, which onResume shows only to a logged-in user, opens the home
 * VIP dialog from AppPrefs.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.view.View;

import com.renvifen.mediapack.allvideo.AppPrefs;

class VipClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    VipClickListener(HomeFragment homeFragment) {
        fragment=homeFragment;
    }

    @Override
    public void onClick(View arg0) {
        AppPrefs.showHomeVipDialog(fragment.getActivity());
    }
}
