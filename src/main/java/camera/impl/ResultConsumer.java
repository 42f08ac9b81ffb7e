/*
 * Runs one of three actions on accept, chosen by kind, on the two objects fixed at construction.
 * Kind 0 releases a Surface, then its SurfaceTexture; kind 1 closes an n_2 and, only if f_2's map
 * h held a Surface for it, passes that Surface to f_2's processor. Any other kind treats the
 * accepted value as a Throwable for an x_2.
 */
package camera.impl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import n0.f_2;

import n0.h_2;

import n0.n_2;

import r0.x_2;

import c1.i_2;

import y0.g_2;

import u1.a_2;

public final class ResultConsumer implements a_2 {

    public final Object first;

    public final Object second;

    public final int kind;

    public ResultConsumer(int paramInt, Object first, Object second) {
        this.kind = paramInt;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object value) {
        f_2 pipeline;
        Surface cs;
        switch (this.kind) {
            case 0:
                cs = (Surface)this.first;
                SurfaceTexture st = (SurfaceTexture) this.second;
                cs.release();
                st.release();
                break;
            case 1:
                pipeline = (f_2)this.first;
                n_2 surfaceSourcePlane = (n_2) this.second;
                surfaceSourcePlane.close();
                // remove both fetches and drops the entry, so a repeated accept for the same n_2
                // gets null and skips the processor calls.
                Surface surface = (Surface)pipeline.h.remove(surfaceSourcePlane);
                if (surface != null) {
                    h_2 processor = pipeline.a;
                    processor.d(true);
                    processor.c();
                    processor.p(surface, true);
                }
                break;
            default:
                x_2 videoRecorder = (x_2)this.first;
                i_2 completionCallback = (i_2) this.second;
                Throwable error = (Throwable)value;
                // Only the first error is acted on: P is set below, so later calls skip this
                // block.
                if (videoRecorder.P == null) {
                    // Errors of type g_2 pass 5 to x, all others pass 6.
                    if (error instanceof g_2) {
                        videoRecorder.x(5);
                    } else {
                        videoRecorder.x(6);
                    }
                    videoRecorder.P = error;
                    videoRecorder.G();
                    completionCallback.b(null);
                }
                break;
        }
    }
}
