/*
 * Re-positions the exposure adjust view's thumb after every layout change of the observed view,
 * whatever the old and new bounds are, so the thumb follows resizes and moves.
 */
package app.widget;

import android.view.View;

import com.welrinix.camera.widget.RoliExposureAdjustView;

public final class ExposureLayoutChangeListener implements View.OnLayoutChangeListener {

    public final int mode;
    public final RoliExposureAdjustView view;

    public ExposureLayoutChangeListener(RoliExposureAdjustView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onLayoutChange(
            View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.updateThumbPosition();
    }
}
