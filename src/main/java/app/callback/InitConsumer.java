/*
 * Callback whose action depends on the constructor: the holder constructor sets mode 0, so each
 * accept calls AppConfig.init(), while the no-argument one sets mode 1, which does nothing.
 */
package app.callback;

import app.camera.pipeline.CameraPipelineHolder;

import config.AppConfig;

import u1.a_2;

public final class InitConsumer implements a_2 {
    public final int $switch_field;

    public InitConsumer() {
        this.$switch_field = 1;
    }

    @Override // u1.a_2
    public final void accept(Object obj) {
        switch (this.$switch_field) {
            case 0:
                AppConfig.init();
                return;
            default:
                // the received Uri is ignored
                return;
        }
    }

    /**
     * The holder argument is not kept; it only picks mode 0.
     */
    public InitConsumer(CameraPipelineHolder cameraPipelineHolder) {
        this.$switch_field = 0;
    }
}
