/*
 * Forwards camera preview events to the activity. Exposure, filter, live-capture and zoom values
 * go straight to its view model, while the quick-adjust buttons and zoom gestures open or close
 * the exposure and temperature controls on the activity itself. It keeps no state beyond the
 * activity reference.
 */
package app.camera;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.RoliCameraPreviewView;

public final class CameraPreviewBridge implements RoliCameraPreviewView.Listener {
    public final MainActivity activity;

    public CameraPreviewBridge(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAutoExposureValueChanged(float exposure) {
        this.activity.getViewModel().syncAutoExposure(exposure);
    }

    @Override
    public final void onExposureChanged(float exposure) {
        this.activity.getViewModel().setManualExposure(exposure);
    }

    @Override
    public final void onFilterApplied(String id) {
        this.activity.getViewModel().markCameraFilterApplied(id);
    }

    @Override
    public final void onLiveToggleClicked() {
        this.activity.getViewModel().toggleLiveCapture();
    }

    @Override
    public final void onQuickAdjustCloseClicked() {
        // With no adjust mode set, nothing is open, so the close click is ignored. Ordinal 0 hides
        // the exposure control and ordinal 1 hides the temperature control; any other ordinal
        // throws NoWhenBranchMatchedException.
        if (activity.activeAdjustMode == null) {
            return;
        }
        switch (activity.activeAdjustMode.ordinal()) {
            default: {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            case 0: {
                activity.hideExposureControl(true);
                return;
            }
            case 1: {
                activity.hideTemperatureControl(true);
            }
        }
    }

    @Override
    public final void onQuickExposureClicked() {
        this.activity.showExposureAdjust();
    }

    @Override
    public final void onQuickTemperatureClicked() {
        this.activity.showTemperatureControl();
    }

    @Override
    public final void onZoomChanged(float zoom) {
        this.activity.getViewModel().setZoomRatio(zoom);
    }

    @Override
    public final void onZoomGestureStarted() {
        // Starting a pinch zoom closes the exposure control so it does not stay open over the
        // zoom.
        this.activity.hideExposureControl(true);
    }
}
