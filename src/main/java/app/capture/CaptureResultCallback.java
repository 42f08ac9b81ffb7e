/*
 * Checks each completed capture result against one of two pending operations, chosen by handle,
 * and completes the waiting Completer once a result shows the awaited request took effect; every
 * path returns false.
 */
package app.capture;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import camera.control.DragCallbackAdapter;
import camera.control.TorchController;
import camera.internal.RequestTag;

import concurrent.Completer;

public final class CaptureResultCallback implements DragCallbackAdapter {

    public final int mHandle;
    public final Object options;

    public CaptureResultCallback(int i, Object obj) {
        this.mHandle = i;
        this.options = obj;
    }

    @Override // camera.control.DragCallbackAdapter
    public final boolean onCaptureResult(TotalCaptureResult totalCaptureResult) {
        Completer completer;
        switch (this.mHandle) {
            case 0:
                LinkSpan control = (LinkSpan) this.options;
                // A result matches only when its request tag is a RequestTag whose
                // "Camera2CameraControl" value equals the pending completer's hashCode, tying the
                // result to that completer.
                if ((Completer) control.completer != null) {
                    Object tag = totalCaptureResult.getRequest().getTag();
                    if (tag instanceof RequestTag) {
                        Integer num = (Integer) ((RequestTag) tag).values.get("Camera2CameraControl");
                        if (num != null && num.equals(((Completer) control.completer).hashCode())) {
                            completer = (Completer) control.completer;
                            // The field is cleared before completing, so a later matching result
                            // cannot complete the same completer again.
                            control.completer = null;
                            if (completer != null) {
                                completer.complete(null);
                                return false;
                            }
                            return false;
                        }
                    }
                }
                return false;
            default:
                TorchController torch = (TorchController) this.options;
                if (torch.torchCompleter != null) {
                    Integer num2 = totalCaptureResult.getRequest().get(CaptureRequest.FLASH_MODE);
                    // Completes once the flash mode in the request matches the target: with
                    // targetTorchEnabled true, FLASH_MODE 2 completes, while a missing or other
                    // mode keeps waiting.
                    if ((num2 != null && num2.intValue() == 2) == torch.targetTorchEnabled) {
                        torch.torchCompleter.complete(null);
                        torch.torchCompleter = null;
                    }
                }
                return false;
        }
    }
}
