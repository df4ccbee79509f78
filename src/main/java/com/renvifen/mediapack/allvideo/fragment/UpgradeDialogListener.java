/*
 * Handles the two buttons of the upgrade dialog opened by MineFragment.showUpgradeDialog. The left
 * button closes the dialog. The right button installs the APK at the fragment's apkFile, first
 * downloading it from the stored URL when the file is missing. The download reports to
 * ApkInstallCallback, which runs the same install step once the file exists.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.renvifen.mediapack.allvideo.ApkDownloadTask;
import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.DialogButtonListener;

class UpgradeDialogListener implements DialogButtonListener {
    final MineFragment fragment;
    private final String url;

    UpgradeDialogListener(MineFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void ButtonLeftListener(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void ButtonRightListener(Dialog dialog) {
        // A file already downloaded under the same version-and-day name is installed without
        // downloading it again.
        if (fragment.apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.fromFile(fragment.apkFile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.getActivity().startActivity(intent);
        } else {
            ApkDownloadTask task = new ApkDownloadTask(new AppPrefs(),
                    fragment.getActivity(),
                    url, fragment.apkFile, true, new ApkInstallCallback(this));
            task.execute();
        }
    }
}
