/*
 * Tapping the message tab's VIP image opens the home VIP dialog from AppPrefs, the same action
 * VipClickListener gives the home tab.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.view.View;

import com.renvifen.mediapack.allvideo.AppPrefs;

class MessageVipClickListener implements View.OnClickListener {
    final MessageFragment fragment;

    MessageVipClickListener(MessageFragment messageFragment) {
        fragment=messageFragment;
    }

    @Override
    public void onClick(View arg0) {
        AppPrefs.showHomeVipDialog(fragment.getActivity());
    }
}
