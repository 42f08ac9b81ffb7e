package com.welrinix.camera.pop;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Buttons of the trial-exhausted popup: kind 0 (subscribe) closes it and runs its subscribe action;
 * any other kind (close) only closes it.
 */
public final class PopupClickListener implements View.OnClickListener {
    public final TrialExhaustedPopup popup;
    public final int kind;

    public PopupClickListener(TrialExhaustedPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PopupWindow window = popup.window;
        if (window != null) {
            window.dismiss();
        }
        if (kind == 0) {
            popup.getOnSubscribe().invoke();
        }
    }
}
