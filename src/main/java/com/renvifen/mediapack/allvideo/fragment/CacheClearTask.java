/*
 * Runs on a worker thread started by MineFragment.clearCache. It deletes three app-private
 * directories, then posts message 0 to the fragment's handler so that the dialog and toast are
 * handled on the handler's thread.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.content.Context;

import java.io.File;

class CacheClearTask implements Runnable {
    final MineFragment fragment;

    CacheClearTask(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // getDir prefixes each name with app_ and creates the directory if it is absent, so the
        // existence checks below normally pass.
        File webViewCacheDir = fragment.getActivity().getDir("appcache", Context.MODE_PRIVATE);
        File webViewDatabase = fragment.getActivity().getDir("databases", Context.MODE_PRIVATE);
        File webStorage = fragment.getActivity().getDir("geolocation", Context.MODE_PRIVATE);
        if (webViewCacheDir.exists()) {
            fragment.deleteRecursive(webViewCacheDir);
        }
        if (webViewDatabase.exists()) {
            fragment.deleteRecursive(webViewDatabase);
        }
        if (webStorage.exists()) {
            fragment.deleteRecursive(webStorage);
        }
        // Sent only after all three deletions return, so the handler's cache-deleted toast follows
        // the work.
        fragment.handler.sendEmptyMessage(0);
    }
}
