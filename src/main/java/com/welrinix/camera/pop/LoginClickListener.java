/*
 * A click listener for the login popup whose role depends on the constructor. (popup, binding)
 * gives kind 0, which flips the popup's passwordVisible and redraws the field. (binding, popup)
 * gives kind 1, which validates the form and submits it.
 */
package com.welrinix.camera.pop;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import binding.PopupBinding;
import com.welrinix.camera.R;
import app.common.ToastHelper;
import kotlin.text.StringsKt;

public final class LoginClickListener implements View.OnClickListener {
    public final int kind;

    public final PopupBinding binding;

    public final LoginPopup popup;

    public LoginClickListener(PopupBinding binding, LoginPopup popup) {
        this.kind = 1;
        this.binding = binding;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // 切换密码明文/密文显示
                LoginPopup popup = this.popup;
                popup.passwordVisible ^= true;
                popup.updatePasswordVisibility(this.binding);
                return;
            }
            default: {
                // 校验账号、密码与隐私协议后提交登录
                LoginPopup popup = this.popup;
                Context context = popup.activity;
                PopupBinding binding = this.binding;
                // The account text is trimmed, but the password is used exactly as typed.
                String account = StringsKt.trim((CharSequence) ((EditText) binding.accountInput).getText().toString()).toString();
                String password = ((EditText) binding.passwordInput).getText().toString();
                // The checks run in order and stop at the first failure, so only one toast
                // appears: blank account, then blank password, then an unchecked agreement box. A
                // password made only of spaces counts as blank and is rejected.
                if (StringsKt.isBlank(account)) {
                    ToastHelper.showToast(17, context.getString(R.string.login_account_required));
                } else if (StringsKt.isBlank(password)) {
                    ToastHelper.showToast(17, context.getString(R.string.login_password_required));
                } else if (!((CheckBox) binding.agreementCheck).isChecked()) {
                    ToastHelper.showToast(17, context.getString(R.string.login_privacy_required));
                } else {
                    // Nothing here dismisses the popup after a valid submit. That is left to
                    // callbacks, which gets the popup as its first argument together with the
                    // account and the password.
                    popup.callbacks.invoke(popup, account, password);
                }
                return;
            }
        }
    }

    public LoginClickListener(LoginPopup popup, PopupBinding binding) {
        this.kind = 0;
        this.popup = popup;
        this.binding = binding;
    }
}
