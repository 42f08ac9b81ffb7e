package app.camera;

import app.widget.ExposureAdjustListener;
import app.widget.PickerListener;
import app.widget.TemperatureListener;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.CameraUiState;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class CameraStateCollector implements FlowCollector, ExposureAdjustListener, PickerListener, TemperatureListener {
    public final MainActivity activity;

    public CameraStateCollector(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object emit(Object state, Continuation continuation) {
        this.activity.renderState(((CameraUiState) state));
        return y5.k_2.a;
    }
}
