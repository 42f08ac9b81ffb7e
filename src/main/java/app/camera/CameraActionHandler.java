/*
 * Routes one callback argument to MainActivity based on the kind chosen at construction. Kind 0
 * captures to a File, 1 starts WeChat auth, 2 replaces a WeChat dialog with a fresh LoginPopup, 3
 * and 4 pick a camera item directly or through a trial, 5 opens the account popup, and every other
 * kind stores a timestamp config. Each branch casts the argument to the type its kind expects, so
 * a mismatched argument throws ClassCastException, and every branch returns Unit.INSTANCE.
 */
package app.camera;

import androidx.constraintlayout.widget.ConstraintLayout;

import cdp.platform.core.socials.Socials;
import cdp.platform.core.socials.SocialsPlatform;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.RoliCameraItem;
import com.welrinix.camera.camera.RoliCameraSelectStatus;
import com.welrinix.camera.camera.RoliTimestampConfig;
import com.welrinix.camera.pop.BasePopup;
import com.welrinix.camera.pop.LoginPopup;
import com.welrinix.camera.pop.WechatLoginDialog;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import ui.binding.CameraFragmentBinding;

/** Single-argument callback that casts its argument and forwards capture, login, camera-picker
 *  and timestamp events to MainActivity. */
public final class CameraActionHandler implements Function1<Object, Unit> {

    /**
     * Selects the branch in invoke; values 6 and above, and negative values, all reach the default
     * branch.
     */
    public final int kind;
    public final MainActivity activity;

    public CameraActionHandler(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(final Object o) {
        final int kind = this.kind;
        final Unit instance = Unit.INSTANCE;
        final MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                final File file = (File)o;
                activity.captureWithFlash(file);
                return instance;
            }
            // The auth result goes to LoginResultHandler kind 0, which requires a MainActivity and
            // finishes through finishLogin with this same dialog.
            case 1: {
                final WechatLoginDialog wechatLoginDialog = (WechatLoginDialog)o;
                wechatLoginDialog.getClass();
                final SocialsPlatform wechat = SocialsPlatform.Wechat;
                Socials.INSTANCE.auth(activity, wechat, new LoginResultHandler(activity, wechatLoginDialog, 0));
                return instance;
            }
            case 2: {
                // The argument is cast to WechatLoginDialog but used only as a BasePopup. Any
                // previous overlay popup is dismissed before the new LoginPopup replaces it in
                // overlayPopup.
                final BasePopup popup = (WechatLoginDialog)o;
                popup.getClass();
                popup.dismissWithAnimation();
                final LoginPopup overlayPopup = activity.overlayPopup;
                if (overlayPopup != null) {
                    overlayPopup.dismiss();
                }
                final LoginPopup overlayPopup2 = new LoginPopup(activity, (Function3) new MainActivityCallback(activity, 1));
                activity.overlayPopup = overlayPopup2;
                // PopupClearer kind 6 nulls overlayPopup on dismiss only while the field still
                // holds this same popup, so a later replacement is not cleared by it.
                overlayPopup2.dismissCallback = new PopupClearer(activity, overlayPopup2, 6);
                final ConstraintLayout secondaryLayout = ((CameraFragmentBinding)activity.getBinding()).rootLayout;
                secondaryLayout.getClass();
                overlayPopup2.show(secondaryLayout);
                return instance;
            }
            case 3: {
                final RoliCameraItem roliCameraItem = (RoliCameraItem)o;
                roliCameraItem.getClass();
                // If isLoginForFeature returns false, nothing happens and the picker stays open.
                if (activity.isLoginForFeature()) {
                    final BasePopup cameraPickerPopup = activity.cameraPickerPopup;
                    if (cameraPickerPopup != null) {
                        cameraPickerPopup.dismissWithAnimation();
                    }
                    activity.selectCamera(roliCameraItem, true);
                }
                return instance;
            }
            // Unlike kind 3, the item goes through openTrialAndSelect. Only a TRIAL_EXHAUSTED
            // status shows the exhausted popup; other statuses need nothing more here.
            case 4: {
                final RoliCameraItem roliCameraItem2 = (RoliCameraItem)o;
                roliCameraItem2.getClass();
                if (activity.isLoginForFeature()) {
                    final BasePopup cameraPickerPopup2 = activity.cameraPickerPopup;
                    if (cameraPickerPopup2 != null) {
                        cameraPickerPopup2.dismissWithAnimation();
                    }
                    if (activity.getViewModel().openTrialAndSelect(roliCameraItem2).getStatus() == RoliCameraSelectStatus.TRIAL_EXHAUSTED) {
                        activity.showTrialExhaustedPopup(roliCameraItem2);
                    }
                }
                return instance;
            }
            // The item is only null-checked; the branch does not otherwise use it.
            case 5: {
                final RoliCameraItem roliCameraItem3 = (RoliCameraItem)o;
                roliCameraItem3.getClass();
                activity.showAccountPopupOrLogin();
                return instance;
            }
            // Kind 6, which PopupClickListener attaches to the timestamp popup, lands here and
            // saves the chosen config in the view model.
            default: {
                final RoliTimestampConfig roliTimestampConfig = (RoliTimestampConfig)o;
                roliTimestampConfig.getClass();
                activity.getViewModel().setTimestampConfig(roliTimestampConfig);
                return instance;
            }
        }
    }
}
