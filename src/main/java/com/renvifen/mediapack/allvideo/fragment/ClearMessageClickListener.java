/*
 * Handles the clear-messages button: it zeroes the three stored message counters, rebuilds the
 * fragment's message list and sets the main activity's message tab badge to zero.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.view.View;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.MainActivity;

class ClearMessageClickListener implements View.OnClickListener {
    final MessageFragment fragment;

    ClearMessageClickListener(MessageFragment messageFragment) {
        fragment=messageFragment;
    }

    @Override
    public void onClick(View arg0) {
        AppPrefs.saveXitongShow(fragment.getActivity(), 0);
        AppPrefs.saveFuliShow(fragment.getActivity(), 0);
        AppPrefs.saveKefuShow(fragment.getActivity(), 0);
        fragment.loadMessages();
        ((MainActivity) fragment.getActivity()).messageTab.setNum(0);
    }
}
