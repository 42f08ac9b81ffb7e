/*
 * Receives each CameraUiState from a flow and hands it to the activity for rendering. It also
 * handles the back-to-capture click, which restores the capture layout after the loading state.
 */
package app.camera;

import android.view.View;

import app.widget.ExposureAdjustListener;
import app.widget.PickerListener;
import app.widget.TemperatureListener;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.CameraUiState;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import ui.binding.CameraFragmentBinding;

public final class CameraStateCollector implements FlowCollector, ExposureAdjustListener, PickerListener, TemperatureListener {
    public final MainActivity activity;

    public CameraStateCollector(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object emit(Object state, Continuation continuation) {
        // Each emitted value must be a CameraUiState or the cast throws. Returning Unit at once
        // means collection never suspends here.
        this.activity.renderState(((CameraUiState) state));
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void onBackToCaptureClick() {
        // This only acts when leaving the loading state: the picker panel becomes GONE
        // and the extra and controls layouts become VISIBLE.
        if (activity.isLoadingState) {
            // Clearing the flag first turns any later click into a no-op until the loading state
            // is set again.
            activity.isLoadingState = false;
            ((CameraFragmentBinding) activity.getBinding()).cameraPickerPanel.setVisibility(View.GONE);
            ((CameraFragmentBinding) activity.getBinding()).extraLayout.setVisibility(View.VISIBLE);
            ((CameraFragmentBinding) activity.getBinding()).controlsLayout.setVisibility(View.VISIBLE);
        }
    }
}
