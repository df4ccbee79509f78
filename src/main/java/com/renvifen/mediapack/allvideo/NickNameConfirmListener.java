/*
 * Validates a nickname typed in a dialog and, if it is valid, sends it with the saved user token
 * through ApiGetTask, with NickChangeCallback handling the reply.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.model.UserInfo;

import java.util.HashMap;

class NickNameConfirmListener implements View.OnClickListener {
    final UserSetActivity activity;
    private final EditText nickInput;
    private final Dialog dialog;

    NickNameConfirmListener(UserSetActivity activity, EditText nickInput, Dialog dialog) {
        this.activity = activity;
        this.nickInput = nickInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String name = nickInput.getText().toString();
        boolean hasError = false;
        // Accepts 4 to 16 UTF-16 characters inclusive: lengths 3 and 17 fail, 4 and 16 pass. The
        // non-short-circuit | gives the same result as || here.
        if (name.length() < 4 | name.length() > 16) {
            hasError = true;
        }
        if (hasError) {
            AppPrefs.showToast(activity, "昵称长度4-16位，请重新输入", Toast.LENGTH_SHORT);
        } else {
            UserInfo userInfo = AppPrefs.getUserInfo(activity);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", userInfo.tokenid);
            params.put("nick", name);
            new ApiGetTask(new AppPrefs(), activity, "https://api.videoapp.example/api/user/nick?data=", params, true, new NickChangeCallback(this, name)).execute();
            // The dialog is dismissed only on valid input, so after the error toast it stays open
            // for another try.
            dialog.dismiss();
        }
    }
}
