/*
 * Clears an activity's reference to a PopupWindow when that exact window is dismissed; a field
 * already pointing at a newer window is left alone.
 */
package app.camera;

import android.widget.PopupWindow;

import app.BaseActivity;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.settings.RoliSettingsActivity;

/** OnDismissListener that clears the MainActivity or RoliSettingsActivity popup-window field
 *  when it still holds the captured PopupWindow. */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final int kind;
    public final BaseActivity target;
    public final PopupWindow popup;

    public PopupDismissListener(final BaseActivity target, final PopupWindow popup, final int kind) {
        this.kind = kind;
        this.target = target;
        this.popup = popup;
    }

    @Override
    public final void onDismiss() {
        // Kind 0 expects a MainActivity; any other kind expects a RoliSettingsActivity.
        switch (kind) {
            case 0: {
                final MainActivity mainActivity = (MainActivity)target;
                if (mainActivity.popupWindow == this.popup) {
                    // MainActivity also holds the popup's binding, which is cleared together with
                    // the window so neither outlives the dismissal.
                    mainActivity.popupBinding = null;
                    mainActivity.popupWindow = null;
                }
                return;
            }
            default: {
                final RoliSettingsActivity roliSettingsActivity = (RoliSettingsActivity)target;
                if (roliSettingsActivity.popupWindow == this.popup) {
                    // The settings screen keeps only the window field, so nothing else is reset
                    // here.
                    roliSettingsActivity.popupWindow = null;
                }
                return;
            }
        }
    }
}
