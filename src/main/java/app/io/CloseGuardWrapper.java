/*
 * Forwards each interface call directly to one android.util.CloseGuard held in a public field.
 */
package app.io;

import android.util.CloseGuard;

public final class CloseGuardWrapper implements CloseGuardApi {

    public final CloseGuard guard = new CloseGuard();

    @Override
    public final void warnIfLeaked() {
        // Delegates to warnIfOpen, the platform's check for an open without close.
        this.guard.warnIfOpen();
    }

    @Override
    public final void open(String closer) {
        this.guard.open(closer);
    }

    @Override
    public final void close() {
        this.guard.close();
    }
}
