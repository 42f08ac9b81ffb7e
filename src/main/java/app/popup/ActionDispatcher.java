package app.popup;

import ai.tc.core.widget.ProcessingDialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.databinding.ProcessingDialogBinding;

import androidx.viewbinding.ViewBindings;

import databinding.RoliAccountConfirmDialogBinding;

import com.welrinix.camera.R;
import com.welrinix.camera.launch.LaunchActivity;
import com.welrinix.camera.settings.RoliAccountConfirmDialog;
import com.welrinix.camera.settings.RoliSettingsActivity;
import com.welrinix.camera.user.UserManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of several actions chosen by kind. The target must be the type that kind expects, or
 * the cast throws ClassCastException. (The filters' list builders that shared this class are the
 * filters' own `by lazy` bodies.)
 */
public final class ActionDispatcher implements Function0<Object> {

    public final int kind;
    public final Object target;

    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Kinds 0, 1 and 3 have fixed targets. Any other value, including a negative one, falls to
        // the settings branch.
        switch (this.kind) {
            case 0:
                ProcessingDialog dialog = (ProcessingDialog) this.target;
                View rootView = dialog.getPopupImplView();
                ConstraintLayout layout = (ConstraintLayout) rootView;
                // The lookup gives null when the layout lacks tv_loading. Then no binding is
                // built, and the missing resource name is thrown.
                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_loading);
                if (textView == null) {
                    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_loading)));
                } else {
                    ProcessingDialogBinding binding = new ProcessingDialogBinding(layout, textView);
                    return binding;
                }
            case 1:
                LaunchActivity activity = (LaunchActivity) this.target;

                // A missing key counts as not agreed, so a first launch shows the privacy group
                // instead of going to main.
                boolean agreed = activity.getSharedPreferences("roli_launch_privacy", Context.MODE_PRIVATE)
                        .getBoolean("privacy_agreed", false);

                if (agreed) {
                    activity.navigateToMain();
                } else {
                    View group = activity.privacyGroup;
                    if (group == null) {
                        // If this call ever returns, throw null raises NullPointerException, so
                        // the animation never runs on a null view.
                        Intrinsics.throwUninitializedPropertyAccessException("privacyGroup");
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
            case 3:
                RoliAccountConfirmDialog confirmDialog = (RoliAccountConfirmDialog) this.target;

                View root = confirmDialog.getPopupImplView();

                // missingId always holds the ID being looked up, so the error names the first absent
                // view. Views are checked in the order cancel, confirm, content.
                int missingId = R.id.cancelButton;
                TextView cancelButton = (TextView) ViewBindings.findChildViewById(root, R.id.cancelButton);

                if (cancelButton != null) {

                    missingId = R.id.confirmButton;
                    TextView confirmButton = (TextView) ViewBindings.findChildViewById(root, R.id.confirmButton);

                    if (confirmButton != null) {

                        missingId = R.id.contentText;
                        TextView contentText = (TextView) ViewBindings.findChildViewById(root, R.id.contentText);

                        if (contentText != null) {

                            // The root is cast to FrameLayout, so any other root type throws
                            // ClassCastException.
                            RoliAccountConfirmDialogBinding binding = new RoliAccountConfirmDialogBinding(
                                    (FrameLayout) root,
                                    cancelButton,
                                    confirmButton,
                                    contentText
                            );

                            return binding;
                        }
                    }
                }

                throw new NullPointerException(
                        "Missing required view with ID: ".concat(
                                root.getResources().getResourceName(missingId))
                );
            default:
                RoliSettingsActivity settingsActivity = (RoliSettingsActivity) this.target;

                // The profile is read from UserManager each time this kind runs. It returns Unit,
                // like kind 1.
                settingsActivity.refreshProfile(UserManager.INSTANCE.userProfile());
                return Unit.INSTANCE;
        }
    }
}
