/*
 * Callbacks for a tap-to-focus position and for exposure values during and after a drag.
 */
package app.widget;

public interface ExposureListener {

    void onExposureChanged(float exposureValue);

    void onExposureChangeFinished(float exposureValue);

    void onFocusRequested(float x, float y);
}
