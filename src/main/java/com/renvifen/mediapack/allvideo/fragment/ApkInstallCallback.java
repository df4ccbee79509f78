/*
 * Turns the result of an APK download into an install prompt. On success, with the file present,
 * it opens the system package installer on the fragment's apkFile. Otherwise it shows a
 * network-error toast.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.HttpCallback;

class ApkInstallCallback implements HttpCallback {
    final UpgradeDialogListener listener;

    ApkInstallCallback(UpgradeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean result, String data) {
        // Both the success flag and the file on disk are required, so a reported success with no
        // file falls through to the error toast.
        if (result && listener.fragment.apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.fromFile(listener.fragment.apkFile),
                    "application/vnd.android.package-archive");
            // NEW_TASK lets the installer activity start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            listener.fragment.getActivity().startActivity(intent);
        } else {
            AppPrefs.showToast(listener.fragment.getActivity(), "网络异常",
                    Toast.LENGTH_SHORT);
        }
    }
}
