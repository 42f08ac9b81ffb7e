package app.camera;

import android.graphics.Bitmap;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.CameraBitmapFilterResult;
import com.welrinix.camera.camera.CameraFilterFactory;
import com.welrinix.camera.camera.CameraUiState;
import com.welrinix.camera.camera.RoliExposureMode;
import com.welrinix.camera.camera.RoliOffscreenImageUtil;
import com.welrinix.camera.camera.RoliTemperatureMode;

/** Applies the filter, manual exposure and manual temperature of a CameraUiState to bitmaps;
 *  once no filter can be created it stops trying and returns bitmaps unchanged. */
public final class BitmapFilterApplier implements AutoCloseable {

    /**
     * Once set to true, this flag is never reset, and every later call returns its input
     * unchanged.
     */
    public boolean disabled;
    public final MainActivity activity;
    public final CameraUiState uiState;

    public BitmapFilterApplier(final MainActivity activity, final CameraUiState uiState) {
        uiState.getClass();
        this.activity = activity;
        this.uiState = uiState;
    }

    /**
     * Applies the current filter/exposure/temperature to the bitmap and returns the
     * filtered bitmap; if no filter is available or the utility returns null, the input
     * bitmap is returned unchanged.
     */
    public final Bitmap applyFilter(final Bitmap bm) {
        final Bitmap result;
        if (this.disabled) {
            result = bm;
        }
        else {
            // Exposure counts only when it is enabled, in MANUAL mode and further than 0.001 from
            // zero, so values such as 0.0005 are treated as off.
            final boolean exposureOn = this.uiState.getExposureEnabled() && this.uiState.getExposureMode() == RoliExposureMode.MANUAL && Math.abs(this.uiState.getExposure()) > 0.001f;
            // A temperature within 0.001 of 6500 is treated as off, even in MANUAL mode.
            final boolean temperatureOn = this.uiState.getTemperatureEnabled() && this.uiState.getTemperatureMode() == RoliTemperatureMode.MANUAL && Math.abs(this.uiState.getTemperature() - 6500.0f) > 0.001f;
            final CameraFilterFactory cameraFilterFactory = (CameraFilterFactory)this.activity.getDeferredResource().getValue();
            // A new filter is requested from the factory on every call. Nothing is cached between
            // bitmaps.
            final CameraBitmapFilterResult bitmapFilter = cameraFilterFactory.createBitmapFilter(this.uiState.getFilter(), this.uiState.getExposure(), exposureOn, this.uiState.getTemperature(), this.uiState.getTint(), temperatureOn);
            // A single null result disables filtering for the rest of this applier's life.
            if (bitmapFilter == null) {
                this.disabled = true;
                result = bm;
            }
            else {
                // FrameComposeCallback mirrors the frame before this call, and the filter is
                // always told the camera is not front-facing.
                bitmapFilter.getFilter().setCameraFront(false);
                final Bitmap applyFilterEffectSyn = RoliOffscreenImageUtil.applyFilterEffectSyn(bm, 0, 0, false, false, bitmapFilter.getFilter());
                // When the utility returns null, the input bitmap is returned, so callers must
                // compare identity before recycling.
                if (applyFilterEffectSyn != null) {
                    result = applyFilterEffectSyn;
                }
                else {
                    result = bm;
                }
            }
        }
        return result;
    }

    /**
     * Does nothing and leaves the disabled flag as it is.
     */
    @Override
    public final void close() {}
}
