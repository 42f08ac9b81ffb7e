package com.welrinix.camera.pop;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * BasePopup's drag outcomes: kind 0 (dragged past half the height) closes the popup with its
 * animation; any other kind (the sheet slid back) brings the mask back to full.
 */
public final class DragCallbackAdapter implements Function0<Unit> {
    public final int kind;
    public final BasePopup popup;

    public DragCallbackAdapter(int kind, BasePopup popup) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final Unit invoke() {
        if (kind == 0) {
            popup.dismissWithAnimation();
        } else {
            View mask = popup.maskView;
            if (mask != null) {
                mask.animate().alpha(1.0f).setDuration(180L).start();
            }
        }
        return Unit.INSTANCE;
    }
}
