/*
 * Applies a boolean flag to one of two targets chosen by handle: handle 0 switches a LinkSpan
 * control's active state, and other handles set a CameraSessionImpl's resuming mode.
 */
package app.capture;

import camera.control.CameraControlCore;
import camera.control.CameraSessionImpl;
import camera.control.UpdateTask;
import camera.core.DragProgressAdapter;

import concurrent.Completer;

public final class ControlStateUpdater implements Runnable {

    public final int mHandle;
    public final Object target;
    public final boolean enabled;

    public ControlStateUpdater(Object obj, boolean z, int i) {
        this.mHandle = i;
        this.target = obj;
        this.enabled = z;
    }

    @Override
    public final void run() {
        switch (this.mHandle) {
            case 0:
                LinkSpan control = (LinkSpan) this.target;
                boolean z = this.enabled;
                // Nothing happens when the flag is unchanged, so repeated posts neither resubmit
                // updates nor fail completers.
                if (control.active != z) {
                    control.active = z;
                    if (z) {
                        // A pending update is submitted once as UpdateTask(cameraControl, 1) on
                        // the control's executor, and the flag is cleared so it does not run
                        // again.
                        if (control.pendingUpdate) {
                            CameraControlCore cameraControl = (CameraControlCore) control.cameraControl;
                            cameraControl.executor.execute(new UpdateTask(cameraControl, 1));
                            control.pendingUpdate = false;
                            return;
                        }
                        return;
                    }
                    // Going inactive fails any waiting completer with a DragProgressAdapter error
                    // and clears it, so it is not failed twice.
                    Completer completer = (Completer) control.completer;
                    if (completer != null) {
                        completer.fail(new DragProgressAdapter("The camera control has became inactive."));
                        control.completer = null;
                        return;
                    }
                    return;
                }
                return;
            default:
                CameraSessionImpl camera = (CameraSessionImpl) this.target;
                boolean z2 = this.enabled;
                camera.activeResumingMode = z2;
                // Only enabling while state is 2 calls tryForceOpen(false); disabling just records
                // the flag.
                if (z2 && camera.state == 2) {
                    camera.tryForceOpen(false);
                    return;
                }
                return;
        }
    }
}
