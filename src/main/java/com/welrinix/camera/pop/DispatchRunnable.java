package com.welrinix.camera.pop;

import java.util.concurrent.Future;

/**
 * Behaviour depends on kind. The two-argument constructor always gives kind 0, a delayed BasePopup
 * dismiss.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public final int value;

    public DispatchRunnable(int value, BasePopup target) {
        this.kind = 0;
        this.value = value;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // 仅当期间没有重新显示时才执行延迟的关闭
                BasePopup popup = (BasePopup) target;
                int generation = popup.showGeneration;
                // value is the generation captured when the task was made. onDismiss increments
                // showGeneration, so a task older than the last dismiss does nothing.
                if (value == generation) {
                    popup.finishDismiss();
                }
                return;
            }
            case 1:
                ((n1.b_2) target).d(value);
                return;
            case 2: {
                r0.x_2 recorder = (r0.x_2) target;
                // The new state is stored before the comparison, so it is recorded even when
                // unchanged. The unchanged case is only logged.
                int previous = recorder.Y;
                int state = value;
                recorder.Y = state;
                if (previous != state) {
                    com.bumptech.glide.c_2.e("Recorder",
                            "Video source has transitioned to state: ".concat(g0.h_2.i(state)));
                    // Only transitions into states 3 and 2 do extra work. Other new states are
                    // only logged.
                    if (state == 3) {
                        if (recorder.w == null) {
                            recorder.s(false);
                        } else {
                            recorder.S = true;
                            r0.h_2 recording = recorder.m;
                            if (recording != null) {
                                recorder.q(recording, 4, null);
                            }
                        }
                    } else if (state == 2) {
                        Future future = com.welrinix.camera.R;
                        if (future != null && future.cancel(false)) {
                            y0.v_2 encoder = recorder.z;
                            if (encoder != null) {
                                r0.x_2.p(encoder);
                            }
                        }
                    }
                } else {
                    com.bumptech.glide.c_2.e("Recorder",
                            "Video source transitions to the same state: ".concat(g0.h_2.i(state)));
                }
                return;
            }
            default: {
                y0.t_2 callback = (y0.t_2) target;
                boolean reset = callback.i;
                y0.v_2 encoder = callback.j;
                // After a reset the value is only logged. Otherwise it is queued only for mapped
                // states 1 through 6; states 0, 7 and 8 drop it silently.
                if (reset) {
                    com.bumptech.glide.c_2.w(encoder.a, "Receives input frame after codec is reset.");
                } else {
                    switch (u.i_2.g(encoder.C)) {
                        case 0:
                        case 7:
                        case 8:
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            {
                                encoder.k.offer(value);
                                encoder.b();
                                break;
                            }
                        // Any other mapped state is reported and the value is not queued.
                        default:
                            m7.e_2.f("Unknown state: ".concat(g0.h_2.j(encoder.C)));
                            break;
                    }
                }
                return;
            }
        }
    }

    public DispatchRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }
}
