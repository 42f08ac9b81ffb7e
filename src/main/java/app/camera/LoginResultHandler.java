package app.camera;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LoginFlowCoroutineKt;

import app.BaseActivity;
import app.common.ToastHelper;

import cdp.platform.core.socials.model.AuthState;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.R;
import com.welrinix.camera.pop.WechatLoginDialog;
import com.welrinix.camera.settings.RoliSettingsActivity;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Handles the WeChat auth result: shows an error toast on failure, otherwise shows a loading
 *  indicator and starts the login flow for MainActivity or RoliSettingsActivity. */
public final class LoginResultHandler implements Function1 {

    /**
     * Kind 0 requires a MainActivity and any other kind a RoliSettingsActivity. The two cases
     * differ only in that activity and in the login flow they finish in: finishLogin or
     * finishSettingsLogin.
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
        final Unit instance = Unit.INSTANCE;
        final BaseActivity activity = this.activity;
        switch (kind) {
            case 0: {
                final MainActivity mainActivity = (MainActivity)activity;
                final AuthState authState = (AuthState)o;
                authState.getClass();
                // On failure, no loading indicator is shown and no coroutine is launched; only a
                // toast appears.
                if (!authState.getSuccess()) {
                    String msg = authState.getMsg();
                    // A blank message is replaced by the localized settings_login_failed string.
                    if (StringsKt.isBlank(msg)) {
                        msg = mainActivity.getString(R.string.settings_login_failed);
                        msg.getClass();
                    }
                    ToastHelper.showBottomToast(msg);
                }
                else {
                    // The loading indicator is shown before the login coroutine is launched. The
                    // dialog and auth state are handed to finishLogin.
                    mainActivity.showLoading("登录中...", false, false);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> LoginFlowCoroutineKt.finishLogin(mainActivity, dialog, authState, continuation));
                }
                return instance;
            }
            default: {
                final RoliSettingsActivity roliSettingsActivity = (RoliSettingsActivity)activity;
                final AuthState authState = (AuthState)o;
                authState.getClass();
                if (!authState.getSuccess()) {
                    String msg = authState.getMsg();
                    if (StringsKt.isBlank(msg)) {
                        msg = roliSettingsActivity.getString(R.string.settings_login_failed);
                        msg.getClass();
                    }
                    ToastHelper.showBottomToast(msg);
                }
                else {
                    // Same flow as kind 0, finished by finishSettingsLogin for the settings screen.
                    roliSettingsActivity.showLoading("登录中...", false, false);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(roliSettingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> LoginFlowCoroutineKt.finishSettingsLogin(roliSettingsActivity, dialog, authState, continuation));
                }
                return instance;
            }
        }
    }
}
