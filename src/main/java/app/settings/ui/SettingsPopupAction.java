/*
 * Acts on a button of the login dialog, with the type fixed at construction choosing the path.
 * Type 0 starts social-platform authorization with a result handler bound to this activity and
 * dialog. Any other type replaces the dialog with an account login popup. That popup's submit
 * callback shows a loading state and runs the login in a coroutine.
 */
package app.settings.ui;

import cdp.platform.core.socials.Socials;
import cdp.platform.core.socials.SocialsPlatform;

import com.welrinix.camera.pop.LoginPopup;
import com.welrinix.camera.pop.WechatLoginDialog;
import com.welrinix.camera.settings.RoliSettingsActivity;

import androidx.lifecycle.LifecycleOwnerKt;

import app.camera.LoginResultHandler;
import app.camera.PopupClearer;
import app.camera.SettingsLoginCoroutine;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * 设置页登录弹窗回调：微信授权登录，或关闭当前弹窗并显示 LoginPopup。
 */
public final class SettingsPopupAction implements Function1<Object, Unit> {
    public final int type;
    public final RoliSettingsActivity activity;

    public SettingsPopupAction(RoliSettingsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Object t) {
        Unit unit = Unit.INSTANCE;
        // The argument must be a WechatLoginDialog; anything else fails the cast before either
        // branch runs.
        WechatLoginDialog dialog = (WechatLoginDialog)t;
        switch (type) {
            case 0:
                Socials socials = Socials.INSTANCE;
                SocialsPlatform platform = SocialsPlatform.Wechat;
                socials.auth(activity, platform, new LoginResultHandler(activity, dialog, 1));
                break;
            default:
                dialog.dismissWithAnimation();
                LoginPopup oldPopup = activity.tipDialog;
                // Any earlier login popup is dismissed first, so only one stays on screen once the
                // new one replaces it in tipDialog.
                if (oldPopup != null) {
                    oldPopup.dismiss();
                }

                // The account login: loading shows before the login coroutine gets the popup and
                // both strings.
                LoginPopup popup = activity.tipDialog = new LoginPopup(activity, (loginPopup, userName, password) -> {
                    activity.showLoading("登录中...", false, false);
                    // The activity's lifecycle scope cancels the login coroutine when the activity
                    // is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT,
                            (scope, continuation) -> new SettingsLoginCoroutine(activity, loginPopup, userName, password, 1).run(continuation));
                    return Unit.INSTANCE;
                });
                popup.dismissCallback = new PopupClearer(activity, popup, 9);
                popup.show(activity.getBinding().getRoot());
        }

        return unit;
    }
}
