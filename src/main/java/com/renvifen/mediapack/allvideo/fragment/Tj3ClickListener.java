/*
 * Third-slot counterpart of the other Tj listeners: it launches UWActivity with the stored url and
 * with the id as a string adid extra. The values are fixed at construction, so a later
 * loadRecommend replaces the listener instead of changing it.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.content.Intent;
import android.view.View;

import com.renvifen.mediapack.allvideo.UWActivity;

class Tj3ClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    private final String url;
    private final int adId;

    Tj3ClickListener(HomeFragment homeFragment, String url, int adId) {
        fragment=homeFragment;
        this.url=url;
        this.adId=adId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), UWActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("adid", adId + "");
        fragment.getActivity().startActivity(intent);
    }
}
