/*
 * Receives camera and effect taps from the picker panel and forwards them to the main activity.
 * The activity is reached through the panel's listener, which must be a CameraStateCollector.
 * Effect taps go straight to the view model, while camera taps must pass several guards first.
 */
package app.widget;

import android.os.SystemClock;

import app.camera.CameraStateCollector;
import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.RoliCameraItem;
import com.welrinix.camera.camera.RoliUserEffectOption;
import com.welrinix.camera.widget.RoliCameraPickerPanelView;

public final class PickerPanelListener implements CameraItemHolder, UserEffectHolder {
    public final RoliCameraPickerPanelView panel;

    public PickerPanelListener(RoliCameraPickerPanelView panel) {
        this.panel = panel;
    }

    @Override
    public void onCameraClick(RoliCameraItem roliCameraItem) {
        PickerListener listener = panel.getListener();
        if (listener != null) {
            MainActivity mainActivity = ((CameraStateCollector) listener).activity;
            // A camera tap is ignored while a selection or switch is running, while the picker
            // popup exists, or within 800 ms of the last accepted tap. For example, after a tap
            // accepted at 1000 ms, a tap at 1500 is dropped and one at 1800 goes through.
            if (!mainActivity.isCameraSelecting && !mainActivity.isCameraSwitching && mainActivity.cameraPickerPopup == null) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (elapsedRealtime - mainActivity.unusedTimestamp >= 800) {
                    mainActivity.unusedTimestamp = elapsedRealtime;
                    // The flag is raised before selectCamera so that repeat taps are
                    // blocked during selection.
                    mainActivity.isCameraSelecting = true;
                    mainActivity.selectCamera(roliCameraItem, false);
                }
            }
        }
    }

    @Override
    public void onEffectClick(RoliUserEffectOption roliUserEffectOption) {
        PickerListener listener = panel.getListener();
        if (listener != null) {
            MainActivity mainActivity = ((CameraStateCollector) listener).activity;
            mainActivity.getViewModel().selectUserEffect(roliUserEffectOption);
        }
    }
}
