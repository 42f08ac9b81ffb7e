package app.camera;

import androidx.lifecycle.k0_2;

import app.BaseActivity;
import app.common.ToastHelper;

import cdp.platform.core.socials.model.AuthState;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.R;
import com.welrinix.camera.pop.WechatLoginDialog;
import com.welrinix.camera.settings.RoliSettingsActivity;

/** Handles the WeChat auth result: shows an error toast on failure, otherwise shows a loading
 *  indicator and starts the login flow for MainActivity or RoliSettingsActivity. */
public final class LoginResultHandler implements k6.l_2 {

    /**
     * Kind 0 requires a MainActivity and any other kind a RoliSettingsActivity. The two cases
     * differ only in that activity and in the k0_2 kind passed on: 2 or 3.
     */
    public final int kind;
    public final BaseActivity activity;
    public final WechatLoginDialog dialog;

    public LoginResultHandler(final BaseActivity activity, final WechatLoginDialog dialog, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(final Object o) {
        final int kind = this.kind;
        final y5.k_2 instance = y5.k_2.a;
        final BaseActivity activity = this.activity;
        switch (kind) {
            case 0: {
                final MainActivity mainActivity = (MainActivity)activity;
                final AuthState authState = (AuthState)o;
                final int i = MainActivity.INSTANCE;
                authState.getClass();
                // On failure, no loading indicator is shown and no coroutine is launched; only a
                // toast appears.
                if (!authState.getSuccess()) {
                    String msg = authState.getMsg();
                    // When t6.l_2.y accepts the message, the localized settings_login_failed
                    // string is shown in its place.
                    if (t6.l_2.y(msg)) {
                        msg = mainActivity.getString(R.string.settings_login_failed);
                        msg.getClass();
                    }
                    ToastHelper.showBottomToast(msg);
                }
                else {
                    // The loading indicator is shown before the login coroutine is launched. The
                    // dialog and auth state are handed to k0_2 with kind 2.
                    mainActivity.showLoading("登录中...", false, false);
                    u6.x_2.h(androidx.lifecycle.m.d(mainActivity), null, new k0_2(mainActivity, dialog, authState, null, 2), 3);
                }
                return instance;
            }
            default: {
                final RoliSettingsActivity roliSettingsActivity = (RoliSettingsActivity)activity;
                final AuthState authState2 = (AuthState)o;
                final int i = RoliSettingsActivity.INSTANCE;
                authState2.getClass();
                if (!authState2.getSuccess()) {
                    String msg2 = authState2.getMsg();
                    if (t6.l_2.y(msg2)) {
                        msg2 = roliSettingsActivity.getString(R.string.settings_login_failed);
                        msg2.getClass();
                    }
                    ToastHelper.showBottomToast(msg2);
                }
                else {
                    // Same flow as kind 0, but k0_2 gets kind 3 for the settings screen.
                    roliSettingsActivity.showLoading("登录中...", false, false);
                    u6.x_2.h(androidx.lifecycle.m.d(roliSettingsActivity), null, new k0_2(roliSettingsActivity, dialog, authState2, null, 3), 3);
                }
                return instance;
            }
        }
    }
}
