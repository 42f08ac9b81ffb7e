/*
 * Runs as a dismiss or completion callback for the popup or file captured at construction, with
 * the kind picking the activity type and field. Most kinds null one popup field of MainActivity or
 * RoliSettingsActivity only if that field still holds the captured object by identity, so a newer
 * popup stored later stays in place. Kind 2 also ends camera selection, and kind 3 schedules two
 * delayed tasks on the preview view.
 */
package app.camera;

import app.BaseActivity;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.pop.CameraDetailPopup;
import com.welrinix.camera.pop.LoginPopup;
import com.welrinix.camera.pop.RoliSubscribePopup;
import com.welrinix.camera.pop.RoliTimestampPopup;
import com.welrinix.camera.pop.TrialExhaustedPopup;
import com.welrinix.camera.pop.WechatLoginDialog;
import com.welrinix.camera.settings.RoliSettingsActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ui.binding.CameraFragmentBinding;

/** Dismiss/completion callback: clears the MainActivity or RoliSettingsActivity popup field that
 *  still holds the captured popup (matched by identity), or for kind 3 schedules the post-capture steps. */
public final class PopupClearer implements Function0<Unit> {

    /**
     * Kinds 0 to 6 cast the target to MainActivity, and all other values cast it to
     * RoliSettingsActivity; a wrong type throws ClassCastException in invoke.
     */
    public final int kind;
    public final BaseActivity target;
    /**
     * The captured popup, compared by reference, or for kind 3 the captured File.
     */
    public final Object arg;

    public PopupClearer(final BaseActivity target, final Object arg, final int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final Unit invoke() {
        final int kind = this.kind;
        final Unit instance = Unit.INSTANCE;
        final Object arg = this.arg;
        final BaseActivity target = this.target;
        switch (kind) {
            // Each field check uses == rather than equals, so only the exact popup captured here
            // clears the field.
            case 0: {
                final MainActivity mainActivity = (MainActivity)target;
                final TrialExhaustedPopup popup = (TrialExhaustedPopup)arg;
                if (mainActivity.trialPopup == popup) {
                    mainActivity.trialPopup = null;
                }
                return instance;
            }
            case 1: {
                final MainActivity mainActivity2 = (MainActivity)target;
                final WechatLoginDialog wechatLoginDialog = (WechatLoginDialog)arg;
                if (mainActivity2.agreementPopup == wechatLoginDialog) {
                    mainActivity2.agreementPopup = null;
                }
                return instance;
            }
            // Handles camera-picker dismissal. After the identity check, the switching and
            // selecting flags are reset and the picker panel is re-enabled unconditionally, even
            // when cameraPickerPopup already points to another popup.
            case 2: {
                final MainActivity mainActivity3 = (MainActivity)target;
                final CameraDetailPopup cameraDetailPopup = (CameraDetailPopup)arg;
                if (mainActivity3.cameraPickerPopup == cameraDetailPopup) {
                    mainActivity3.cameraPickerPopup = null;
                }
                mainActivity3.isCameraSwitching = false;
                final CameraFragmentBinding cameraFragmentBinding = (CameraFragmentBinding)mainActivity3.getBinding();
                MainActivity.setViewTreeEnabled(cameraFragmentBinding.cameraPickerPanel, true);
                mainActivity3.isCameraSelecting = false;
                return instance;
            }
            // Both tasks are posted on the preview view. The DelayedSaveTask runs captureFrame
            // after 180 ms and CameraViewTask kind 0 runs after 1500 ms, so the frame capture
            // comes first when both delays elapse normally.
            case 3: {
                final MainActivity mainActivity4 = (MainActivity)target;
                final File file = (File)arg;
                ((CameraFragmentBinding)mainActivity4.getBinding()).cameraPreviewView.postDelayed(new CameraViewTask(mainActivity4, 0), 1500L);
                ((CameraFragmentBinding)mainActivity4.getBinding()).cameraPreviewView.postDelayed(new DelayedSaveTask(mainActivity4, file, 1), 180L);
                return instance;
            }
            case 4: {
                final MainActivity mainActivity5 = (MainActivity)target;
                final RoliSubscribePopup roliSubscribePopup = (RoliSubscribePopup)arg;
                if (mainActivity5.accountPopup == roliSubscribePopup) {
                    mainActivity5.accountPopup = null;
                }
                return instance;
            }
            // Kind 5 is installed by PopupClickListener as the timestamp popup's dismiss listener
            // and clears permissionPopup.
            case 5: {
                final MainActivity mainActivity6 = (MainActivity)target;
                final RoliTimestampPopup permissionPopup = (RoliTimestampPopup)arg;
                if (mainActivity6.permissionPopup == permissionPopup) {
                    mainActivity6.permissionPopup = null;
                }
                return instance;
            }
            // Kind 6 is the dismiss callback that CameraActionHandler installs on the LoginPopup
            // it creates.
            case 6: {
                final MainActivity mainActivity7 = (MainActivity)target;
                final LoginPopup loginPopup = (LoginPopup)arg;
                if (mainActivity7.overlayPopup == loginPopup) {
                    mainActivity7.overlayPopup = null;
                }
                return instance;
            }
            case 7: {
                final RoliSettingsActivity roliSettingsActivity = (RoliSettingsActivity)target;
                final WechatLoginDialog wechatLoginDialog2 = (WechatLoginDialog)arg;
                if (roliSettingsActivity.loginDialog == wechatLoginDialog2) {
                    roliSettingsActivity.loginDialog = null;
                }
                return instance;
            }
            // Kind 8 clears vipDialog; as with kind 7, the field is left alone if it now holds a
            // different popup.
            case 8: {
                final RoliSettingsActivity roliSettingsActivity2 = (RoliSettingsActivity)target;
                final RoliSubscribePopup roliSubscribePopup2 = (RoliSubscribePopup)arg;
                if (roliSettingsActivity2.vipDialog == roliSubscribePopup2) {
                    roliSettingsActivity2.vipDialog = null;
                }
                return instance;
            }
            // Reached by every kind other than 0 to 8, and clears tipDialog in the settings
            // screen.
            default: {
                final RoliSettingsActivity roliSettingsActivity3 = (RoliSettingsActivity)target;
                final LoginPopup loginPopup2 = (LoginPopup)arg;
                if (roliSettingsActivity3.tipDialog == loginPopup2) {
                    roliSettingsActivity3.tipDialog = null;
                }
                return instance;
            }
        }
    }
}
