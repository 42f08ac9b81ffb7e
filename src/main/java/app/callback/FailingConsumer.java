/*
 * Callback that never returns normally: a null value is passed to the holder's throwTooManyImages,
 * and any non-null value raises ClassCastException.
 */
package app.callback;

import app.capture.TypedWrapper;

import app.camera.pipeline.CameraPipelineHolder;

import u1.a_2;

public final class FailingConsumer implements a_2 {
    public final int $switch_field;
    public final CameraPipelineHolder f$0;

    public FailingConsumer(CameraPipelineHolder cameraPipelineHolder) {
        this.$switch_field = 0;
        this.f$0 = cameraPipelineHolder;
    }

    @Override // u1.a_2
    public final void accept(Object obj) {
        // any non-null value has the wrong type
        switch (this.$switch_field) {
            case 0:
                if (obj == null) {
                    this.f$0.throwTooManyImages();
                    // If throwTooManyImages ever returns, throwing null raises a
                    // NullPointerException, so accept still cannot complete.
                    throw null;
                }
                throw new ClassCastException();
            default:
                if (obj == null) {
                    this.f$0.throwTooManyImages();
                    throw null;
                }
                throw new ClassCastException();
        }
    }

    /**
     * The wrapper argument is not stored; it only selects mode 1, which behaves the same as mode
     * 0.
     */
    public FailingConsumer(CameraPipelineHolder cameraPipelineHolder, TypedWrapper typedWrapper) {
        this.$switch_field = 1;
        this.f$0 = cameraPipelineHolder;
    }
}
