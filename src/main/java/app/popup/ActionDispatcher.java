package app.popup;

import ai.tc.core.widget.ProcessingDialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import binding.AccountConfirmDialogBinding;

import app.util.callback.ActionCallback;

import checks.EqualityKt;

import com.bumptech.glide.f_2;
import com.welrinix.camera.R;
import com.welrinix.camera.launch.LaunchActivity;
import com.welrinix.camera.settings.RoliAccountConfirmDialog;
import com.welrinix.camera.settings.RoliSettingsActivity;
import com.welrinix.camera.user.UserManager;
import com.tc.gpuimage.filter.blur.GaussianBlurConcatFilter;
import com.tc.gpuimage.filter.blur.VitaBlurConcatFilter2;
import com.tc.gpuimage.filter.blur.lens.LensBlurContactFilter;
import com.tc.gpuimage.filter.fisheye.FisheyeConcatFilter;
import com.tc.gpuimage.filter.glow.VitaGlowFilter3;
import com.tc.gpuimage.filter.hoga.HogaMaskContactFilter;
import com.tc.gpuimage.filter.screen.ColorScreenBlendContactFilter;
import com.tc.gpuimage.filter.softlight.SoftLightFilter;

import errors.ErrorLogger;

import jp.co.cyberagent.android.gpuimage.filter.TemperatureColorFilter;

import runtime.Unit;

import widgetbinding.ProcessingDialogBinding;

/**
 * Runs one of several actions chosen by kind. The target must be the type that kind expects, or
 * the cast throws ClassCastException.
 */
public final class ActionDispatcher implements ActionCallback {

    public final int kind;
    public final Object target;

    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object create() {
        // Kinds 0 to 11 have fixed targets. Any other value, including a negative one, falls to
        // the SoftLightFilter branch.
        switch (this.kind) {
            case 0:
                ProcessingDialog dialog = (ProcessingDialog) this.target;
                // This value is never used. The read is kept only so the class is initialized
                // before its popup view is used.
                int dialogInit = ProcessingDialog.clinitTrigger;
                View rootView = dialog.getPopupImplView();
                ConstraintLayout layout = (ConstraintLayout) rootView;
                // The lookup gives null when the layout lacks tv_loading. Then no binding is
                // built, and null is returned after the resource name is logged.
                TextView textView = (TextView) f_2.e(rootView, R.id.tv_loading);
                if (textView == null) {
                    ErrorLogger.report("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_loading)));
                    return null;
                } else {
                    ProcessingDialogBinding binding = new ProcessingDialogBinding(layout, textView);
                    return binding;
                }
            case 1:
                LaunchActivity activity = (LaunchActivity) this.target;
                int launchInit = LaunchActivity.clinitTrigger;

                // A missing key counts as not agreed, so a first launch shows the privacy group
                // instead of going to main.
                boolean agreed = activity.getSharedPreferences("roli_launch_privacy", 0)
                        .getBoolean("privacy_agreed", false);

                if (agreed) {
                    activity.navigateToMain();
                } else {
                    View group = activity.privacyGroup;
                    if (group == null) {
                        // If this call ever returns, throw null raises NullPointerException, so
                        // the animation never runs on a null view.
                        EqualityKt.throwUninitialized("privacyGroup");
                        throw null;
                    }

                    group.setVisibility(View.VISIBLE);
                    // Alpha is reset to 0 before the 180 ms fade, so the group fades in from
                    // transparent even if it was already visible.
                    group.setAlpha(0f);
                    group.animate()
                            .alpha(1f)
                            .setDuration(180)
                            .start();
                }
                return Unit.INSTANCE;
            case 2:
                return TemperatureColorFilter.j((TemperatureColorFilter) this.target);
            case 3:
                RoliAccountConfirmDialog confirmDialog = (RoliAccountConfirmDialog) this.target;
                int confirmInit = RoliAccountConfirmDialog.clinitTrigger;

                View root = confirmDialog.getPopupImplView();

                // missingId always holds the ID being looked up, so the log names the first absent
                // view. Views are checked in the order cancel, confirm, content.
                int missingId = R.id.cancelButton;
                TextView cancelButton = (TextView) f_2.e(root, R.id.cancelButton);

                if (cancelButton != null) {

                    missingId = R.id.confirmButton;
                    TextView confirmButton = (TextView) f_2.e(root, R.id.confirmButton);

                    if (confirmButton != null) {

                        missingId = R.id.contentText;
                        TextView contentText = (TextView) f_2.e(root, R.id.contentText);

                        if (contentText != null) {

                            // The root is cast to FrameLayout, so any other root type throws
                            // ClassCastException.
                            AccountConfirmDialogBinding binding = new AccountConfirmDialogBinding(
                                    (FrameLayout) root,
                                    cancelButton,
                                    confirmButton,
                                    contentText
                            );

                            return binding;
                        }
                    }
                }

                ErrorLogger.report(
                        "Missing required view with ID: ".concat(
                                root.getResources().getResourceName(missingId))
                );
                return null;
            case 4:
                RoliSettingsActivity settingsActivity = (RoliSettingsActivity) this.target;
                int settingsInit = RoliSettingsActivity.clinitTrigger;

                // The profile is read from UserManager each time this kind runs. It returns Unit,
                // like kind 1.
                settingsActivity.refreshProfile(UserManager.INSTANCE.userProfile());
                return Unit.INSTANCE;
            case 5:
                // Kinds 5 to 11 each hand the target to that filter's static list builder and
                // return the result as is.
                return GaussianBlurConcatFilter.createFilterList((GaussianBlurConcatFilter) this.target);
            case 6:
                return VitaBlurConcatFilter2.createFilterList((VitaBlurConcatFilter2) this.target);
            case 7:
                return LensBlurContactFilter.createFilterList((LensBlurContactFilter) this.target);
            case 8:
                return FisheyeConcatFilter.buildFilterList((FisheyeConcatFilter) this.target);
            case 9:
                return VitaGlowFilter3.newFilterList((VitaGlowFilter3) this.target);
            case 10:
                return HogaMaskContactFilter.createFilterList((HogaMaskContactFilter) this.target);
            case 11:
                return ColorScreenBlendContactFilter.newFilterList((ColorScreenBlendContactFilter) this.target);
            default:
                return SoftLightFilter.createFilterList((SoftLightFilter) this.target);
        }
    }
}
