/*
 * Copies each animated value into the focus view's scale and redraws, so the marker is drawn at
 * the current animated size; the animator must produce Float values for the cast.
 */
package app.widget;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public final class ExposureAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final FocusExposureView view;

    public ExposureAnimationListener(FocusExposureView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator it) {
        view.scale = (float) it.getAnimatedValue();
        view.invalidate();
    }
}
