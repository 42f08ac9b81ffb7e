package com.welrinix.camera.pop;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * BasePopup's entry action, posted to the sheet once the window shows: the mask fades in and the
 * sheet slides up from below; at the end the touch lock and the showing flag are released. Nothing
 * happens once a later show or dismiss has moved the popup's token on.
 */
public final class ShowPostAction implements Runnable {
    public final int token;
    public final BasePopup popup;
    public final DragDismissLayout dragLayout;
    public final View maskView;

    public ShowPostAction(int token, BasePopup popup, DragDismissLayout dragLayout, View maskView) {
        this.token = token;
        this.popup = popup;
        this.dragLayout = dragLayout;
        this.maskView = maskView;
    }

    @Override
    public final void run() {
        if (popup.showToken != token) {
            return;
        }
        // Laid out by now, so the sheet starts exactly its own height below its place.
        if (dragLayout.getHeight() > 0) {
            dragLayout.setTranslationY(dragLayout.getHeight());
        }
        if (maskView != null) {
            maskView.animate().alpha(1.0f).setDuration(180L).start();
        }
        dragLayout.animate()
                .translationY(0.0f)
                .setDuration(220L)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> {
                    if (popup.showToken == token) {
                        popup.showing = false;
                        dragLayout.setTouchLocked(false);
                    }
                })
                .start();
    }
}
