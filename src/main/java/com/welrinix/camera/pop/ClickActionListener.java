package com.welrinix.camera.pop;

import android.view.View;

import app.common.ToastHelper;
import binding.DialogRoliWechatLoginBinding;
import com.welrinix.camera.R;

/**
 * The WeChat login sheet's WeChat button (kind 2): with the agreement ticked it hands the sheet to
 * onWechatLogin; unticked it only asks, in a centred toast, for the agreement.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final DialogRoliWechatLoginBinding binding;
    public final WechatLoginDialog dialog;

    public ClickActionListener(int kind, DialogRoliWechatLoginBinding binding, WechatLoginDialog dialog) {
        this.kind = kind;
        this.binding = binding;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (!binding.loginAgreementCheck.isChecked()) {
            ToastHelper.showToast(17, dialog.activity.getString(R.string.login_privacy_required));
            return;
        }
        dialog.onWechatLogin.invoke(dialog);
    }
}
