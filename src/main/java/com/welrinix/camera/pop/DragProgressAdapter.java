package com.welrinix.camera.pop;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** BasePopup's drag progress: the mask fades as the sheet is dragged down (progress 0 to 1). */
public final class DragProgressAdapter implements Function1<Float, Unit> {
    public final BasePopup popup;

    public DragProgressAdapter(BasePopup popup) {
        this.popup = popup;
    }

    @Override
    public final Unit invoke(Float progress) {
        View mask = popup.maskView;
        if (mask != null) {
            mask.setAlpha(1.0f - progress);
        }
        return Unit.INSTANCE;
    }
}
