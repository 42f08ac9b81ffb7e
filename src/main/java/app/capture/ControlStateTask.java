/*
 * Wraps a call to LinkSpan.updateConfig with a given Completer as a Runnable; every handle value
 * makes that same call, so the handle does not change behavior.
 */
package app.capture;

import concurrent.Completer;

public final class ControlStateTask implements Runnable {

    public final int mHandle;
    public final LinkSpan options;
    public final Completer completer;

    public ControlStateTask(LinkSpan control, Completer completer, int i) {
        this.mHandle = i;
        this.options = control;
        this.completer = completer;
    }

    @Override
    public final void run() {
        switch (this.mHandle) {
            case 0:
                this.options.updateConfig(this.completer);
                return;
            default:
                this.options.updateConfig(this.completer);
                return;
        }
    }
}
