/*
 * Runs after an APK download finishes. It opens the system package installer when the file exists
 * and its signature matches the installed app. Otherwise it resumes the splash launch. The splash,
 * which holds apkFile, is reached through the owning update-dialog listener.
 */
package com.renvifen.mediapack.allvideo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

/**
 * APK下载安装回调
 */
class InstallApkCallback implements HttpCallback {
    final SplashUpdateDialogListener owner;

    InstallApkCallback(SplashUpdateDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        if (success) {
            // Both conditions must hold. A missing file or a signature mismatch falls through to
            // continueLaunch, so startup goes on instead of waiting on a dead install.
            if (owner.splash.apkFile.exists() && isSignedLikeApp(owner.splash, owner.splash.apkFile)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(owner.splash.apkFile), "application/vnd.android.package-archive");
                // NEW_TASK lets the installer run as its own task, separate from the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.splash.startActivity(intent);
            } else {
                owner.splash.continueLaunch();
            }
        } else {
            owner.splash.continueLaunch();
        }
    }

    /**
     * Returns true only when all of these hold: the archive parses, it carries at least one
     * signature, and it declares this app's package name. Its signatures must also equal the
     * installed app's. Any failed step returns false.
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
            // Arrays.equals also checks length and order, so the same certificates in a different
            // order count as a mismatch.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
