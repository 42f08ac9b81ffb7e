/*
 * Turns seek bar progress into an exposure value and always shows it on the adjust view's label.
 * The value goes to the activity's view model only for user changes made while the view is not
 * setting the progress itself.
 */
package app.widget;

import android.widget.SeekBar;

import app.camera.CameraStateCollector;
import androidx.core.math.MathUtils;
import com.welrinix.camera.MainActivity;
import com.welrinix.camera.widget.RoliExposureAdjustView;

public final class ExposureSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final RoliExposureAdjustView view;

    public ExposureSeekBarListener(RoliExposureAdjustView view) {
        this.view = view;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps 0..400 onto -2..2: progress 0 gives -2, 200 gives 0 and 300 gives 1, and the clamp
        // holds anything past 400 at 2.
        float value = MathUtils.clamp(progress / 400f * 4f + -2f, -2f, 2f);
        view.updateLabel(value);
        if (!fromUser || view.getUpdatingProgress()) return;
        ExposureAdjustListener listener = view.getListener();
        if (listener != null) {
            MainActivity activity = ((CameraStateCollector) listener).activity;
            activity.getViewModel().setManualExposure(value);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
