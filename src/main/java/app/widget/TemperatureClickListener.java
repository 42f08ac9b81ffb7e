/*
 * Handles the temperature adjust view's buttons. The action code given at construction picks
 * automatic temperature, the sun preset or the lamp preset on the main activity's view model.
 */
package app.widget;

import android.view.View;

import app.camera.CameraStateCollector;
import com.welrinix.camera.MainActivity;
import com.welrinix.camera.widget.RoliTemperatureAdjustView;

public final class TemperatureClickListener implements View.OnClickListener {
    public final int action;
    public final RoliTemperatureAdjustView view;

    public TemperatureClickListener(RoliTemperatureAdjustView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // 0: temperatura automática; 1: sol; demais valores: lâmpada.
        switch (action) {
            case 0 -> {
                // Each branch reads the view's listener when the click happens, so a listener
                // attached later is used, and with none the click does nothing; the listener must
                // be a CameraStateCollector.
                TemperatureListener listener = this.view.getListener();
                if (listener != null) {
                    MainActivity activity = ((CameraStateCollector) listener).activity;
                    activity.getViewModel().enableAutoTemperature();
                }
            }
            case 1 -> {
                TemperatureListener listener = this.view.getListener();
                if (listener != null) {
                    MainActivity activity = ((CameraStateCollector) listener).activity;
                    activity.getViewModel().setSunTemperature();
                }
            }
            // Any code other than 0 or 1, such as 2 or -1, ends up here.
            default -> {
                TemperatureListener listener = this.view.getListener();
                if (listener != null) {
                    MainActivity activity = ((CameraStateCollector) listener).activity;
                    activity.getViewModel().setLampTemperature();
                }
            }
        }
    }
}
