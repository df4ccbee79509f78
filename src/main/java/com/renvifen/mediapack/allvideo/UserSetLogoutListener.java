/*
 * Handles the logout confirmation dialog. The right button clears the stored user data and
 * finishes the settings screen. The left button does nothing, and this listener does not dismiss
 * the dialog.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;

/**
 * 退出登录
 */
class UserSetLogoutListener implements DialogButtonListener {
    final UserSetActivity activity;

    UserSetLogoutListener(UserSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void ButtonRightListener(Dialog dialog) {
        AppPrefs.clearUserData(activity);
        activity.finish();
    }

    @Override
    public void ButtonLeftListener(Dialog dialog) {
    }
}
