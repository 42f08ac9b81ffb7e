/*
 * Click handler for the exposure adjust view, where the action code fixed at construction chooses
 * between turning on automatic exposure and resetting exposure in the main activity's view model.
 * Both paths reach the activity through the view's listener, which must be a CameraStateCollector.
 */
package app.widget;

import android.view.View;

import app.camera.CameraStateCollector;
import com.welrinix.camera.MainActivity;
import com.welrinix.camera.widget.RoliExposureAdjustView;

public final class ExposureAdjustClickListener implements View.OnClickListener {
    public final int action;
    public final RoliExposureAdjustView view;

    public ExposureAdjustClickListener(RoliExposureAdjustView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // 0: exposição automática; demais valores: reinicia a exposição.
        switch (action) {
            case 0 -> {
                // The listener is read when the click happens, so one set after construction is
                // used, and with no listener the click does nothing.
                ExposureAdjustListener listener = this.view.getListener();
                if (listener != null) {
                    MainActivity activity = ((CameraStateCollector) listener).activity;
                    activity.getViewModel().enableAutoExposure();
                }
            }
            default -> {
                ExposureAdjustListener listener = this.view.getListener();
                if (listener != null) {
                    MainActivity activity = ((CameraStateCollector) listener).activity;
                    activity.getViewModel().resetExposure();
                }
            }
        }
    }
}
