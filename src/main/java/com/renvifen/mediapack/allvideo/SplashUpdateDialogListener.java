/*
 * Handles the two buttons of the update dialog. The left button dismisses the dialog and continues
 * the launch. The right button installs an APK already on disk if its signature matches the
 * installed app. Otherwise it starts a download whose result goes to InstallApkCallback, which
 * repeats the same check before installing.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

/**
 * 版本更新对话框按钮监听
 */
class SplashUpdateDialogListener implements DialogButtonListener {
    final Splash splash;
    /**
     * The download URL from the version response. It is used only when no valid file is already on
     * disk.
     */
    private final String apkUrl;

    SplashUpdateDialogListener(Splash splash, String apkUrl) {
        this.splash = splash;
        this.apkUrl = apkUrl;
    }

    @Override
    public void ButtonLeftListener(Dialog dialog) {
        // Dismisses only while the dialog is still showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        splash.continueLaunch();
    }

    @Override
    public void ButtonRightListener(Dialog dialog) {
        // An already downloaded, matching file is reused, so a second tap on the same day does not
        // download again.
        if (splash.apkFile.exists() && isSignedLikeApp(splash, splash.apkFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(splash.apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            splash.startActivity(intent);
        } else {
            // The download writes to splash.apkFile, the same path checked above. This branch does
            // not dismiss the dialog.
            new ApkDownloadTask(new AppPrefs(), splash, apkUrl, splash.apkFile, true, new InstallApkCallback(this)).execute();
        }
    }

    /**
     * The same check as in InstallApkCallback. It is true only if the archive parses, has
     * signatures and carries this package name, and its signatures equal the installed ones in
     * order.
     */
    private static boolean isSignedLikeApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
