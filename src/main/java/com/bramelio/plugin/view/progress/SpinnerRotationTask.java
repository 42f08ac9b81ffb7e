/*
 * Advances the spinner by one 30-degree step per run, redraws it, and reschedules itself for as
 * long as the view stays attached.
 */
package com.bramelio.plugin.view.progress;

final class SpinnerRotationTask implements Runnable {
    final ProgressSpinnerView view;

    public SpinnerRotationTask(ProgressSpinnerView spinnerView) {
        this.view = spinnerView;
    }

    @Override
    public final void run() {
        // Advance by 30 degrees, wrapping back below 360
        ProgressSpinnerView.setRotationAngle(this.view, ProgressSpinnerView.getRotationAngle(this.view) + 30.0F);
        // For example, 330 + 30 = 360 is not below 360, so it becomes 0, which keeps the angle in
        // [0, 360).
        ProgressSpinnerView.setRotationAngle(this.view, ProgressSpinnerView.getRotationAngle(this.view) < 360.0F ? ProgressSpinnerView.getRotationAngle(this.view) : ProgressSpinnerView.getRotationAngle(this.view) - 360.0F);
        view.invalidate();
        if (ProgressSpinnerView.isAttached(this.view)) {
            view.postDelayed(this, ProgressSpinnerView.getFrameDelay(view));
        }
    }
}
