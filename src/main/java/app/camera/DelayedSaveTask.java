/*
 * Runnable that hands its File to MainActivity.captureFrame when run; PopupClearer posts it with
 * kind 1 after a 180 ms delay.
 */
package app.camera;

import com.welrinix.camera.MainActivity;

import java.io.File;

/** Runnable that passes the captured File to MainActivity's captureFrame; both kinds do the same. */
public final class DelayedSaveTask implements Runnable {

    public final int kind;
    public final MainActivity activity;
    public final File file;

    /**
     * The File is kept as given and is not checked for null here.
     */
    public DelayedSaveTask(final MainActivity activity, final File file, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        final File file = this.file;
        final MainActivity activity = this.activity;
        // Both branches make the same call, so the kind value does not change behavior.
        switch (kind) {
            case 0: {
                activity.captureFrame(file);
                return;
            }
            default: {
                activity.captureFrame(file);
                return;
            }
        }
    }
}
