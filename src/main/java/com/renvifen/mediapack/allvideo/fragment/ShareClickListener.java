/*
 * Handles taps on home banner images: a logged-in user goes to ShareActivity, and anyone else goes
 * to LoginActivity. Login is started for a result with request code 0 on the hosting activity, the
 * same route HomeFragment.onClick takes for a user without an id.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.content.Intent;
import android.view.View;

import com.renvifen.mediapack.allvideo.LoginActivity;
import com.renvifen.mediapack.allvideo.ShareActivity;

class ShareClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    ShareClickListener(HomeFragment homeFragment) {
        fragment=homeFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent ;

        if (fragment.isLoggedIn()) {
            intent = new Intent(fragment.getActivity(), ShareActivity.class);
            fragment.getActivity().startActivity(intent);
        } else {
            intent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.getActivity().startActivityForResult(intent,0);
        }
    }
}
