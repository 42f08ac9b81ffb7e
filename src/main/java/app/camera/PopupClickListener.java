/*
 * Click handler for entries in a PopupWindow menu. Each click first dismisses that window; then
 * kind 0 opens the timestamp popup and any other kind opens RoliSettingsActivity.
 */
package app.camera;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.CameraUiState;
import com.welrinix.camera.pop.BasePopup;
import com.welrinix.camera.pop.RoliTimestampPopup;
import com.welrinix.camera.settings.RoliSettingsActivity;

import ui.binding.CameraFragmentBinding;

/** View.OnClickListener that dismisses the captured PopupWindow and then either opens the popup
 *  for the timestamp config or starts the settings screen. */
public final class PopupClickListener implements View.OnClickListener {

    public final int kind;
    public final PopupWindow popup;
    public final MainActivity activity;

    public PopupClickListener(final PopupWindow popup, final MainActivity activity, final int kind) {
        this.kind = kind;
        this.popup = popup;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final int kind = this.kind;
        final MainActivity activity = this.activity;
        final PopupWindow popup = this.popup;
        switch (kind) {
            case 0: {
                popup.dismiss();
                // An already open timestamp popup is dismissed with animation before a new one
                // replaces it in permissionPopup.
                final BasePopup permissionPopup = activity.permissionPopup;
                if (permissionPopup != null) {
                    permissionPopup.dismissWithAnimation();
                }
                // The popup starts from the current UI state's timestamp config and reports the
                // choice through CameraActionHandler kind 6, which stores it via
                // setTimestampConfig.
                final RoliTimestampPopup permissionPopup2 = new RoliTimestampPopup(activity, ((CameraUiState)activity.getViewModel().getUiState().getValue()).getTimestampConfig(), new CameraActionHandler(activity, 6));
                activity.permissionPopup = permissionPopup2;
                // PopupClearer kind 5 clears permissionPopup on dismiss only while it still holds
                // this instance.
                permissionPopup2.onDismissListener = new PopupClearer(activity, permissionPopup2, 5);
                final ConstraintLayout secondaryLayout = ((CameraFragmentBinding)activity.getBinding()).rootLayout;
                // Throws NullPointerException if the binding's rootLayout is null, before show is
                // called.
                secondaryLayout.getClass();
                permissionPopup2.show(secondaryLayout);
                return;
            }
            default: {
                popup.dismiss();
                activity.startActivity(new Intent(activity, RoliSettingsActivity.class));
                return;
            }
        }
    }
}
