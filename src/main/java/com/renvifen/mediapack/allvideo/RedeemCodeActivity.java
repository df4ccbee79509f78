package com.renvifen.mediapack.allvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * 兑换码界面
 */
public class RedeemCodeActivity extends Activity implements View.OnClickListener {

    EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeemcode);
        codeEdit = (EditText) findViewById(R.id.redeem_code);
        findViewById(R.id.redeem_back).setOnClickListener(this);
        findViewById(R.id.redeem_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.redeem_back:
            finish();
            break;
        case R.id.redeem_submit:
            submitCode();
            break;
        default:
            break;
        }
    }

    /** 提交兑换码 */
    private void submitCode() {
        // The code is trimmed, so input of only spaces counts as empty.
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            AppPrefs.showToast(this, "请输入兑换码", Toast.LENGTH_SHORT);
            return;
        }
        HashMap params = new HashMap();
        params.put("token", AppPrefs.getUserInfo(this).tokenid);
        params.put("code", code);
        new ActiveCodeTask(new AppPrefs(),
                this,
                "https://api.service.example/api/v2/activecode",
                params, new RedeemCodeCallback(this)).execute();
    }

    /** 兑换成功弹窗，确定后关闭本界面 */
    @SuppressLint("InflateParams")
    final void showRedeemSuccess() {
        Dialog dialog = new Dialog(this);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_redeem_success, null);
        TextView msg = (TextView) v.findViewById(R.id.redeem_dialog_msg);
        Button ok = (Button) v.findViewById(R.id.redeem_dialog_ok);
        // The days are read from the stored user info at the moment the dialog is built.
        msg.setText("兑换成功，VIP剩余" + AppPrefs.getUserInfo(this).days + "天");
        dialog.setContentView(v);
        // The dialog can be closed only with the OK button, which then closes this screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ok.setOnClickListener(new RedeemDialogDismissListener(this, dialog));
        dialog.show();
    }
}
