/*
 * Implements f0_2 by forwarding both calls, unchanged, to the s_2 given at construction.
 */
package camera.impl;

import b0.f0_2;

import d0.s_2;

import app.io.l_2;

public final class CaptureOptionsAdapter  implements f0_2{
    /**
     * Final, so the adapter always forwards to the same object.
     */
    public final s_2 delegate;

    public CaptureOptionsAdapter(s_2 captureConfig) {
        delegate = captureConfig;
    }

    @Override
    public long b() {
        return delegate.b();
    }

    @Override
    public void a(l_2 options) {
        delegate.a(options);
    }
}
