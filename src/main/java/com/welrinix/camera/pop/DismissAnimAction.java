package com.welrinix.camera.pop;

import kotlin.jvm.functions.Function0;

/**
 * End action of a sheet's slide back to rest. Kind 0 (ScrollDragTouchListener, which locked touch
 * for the spring-back) unlocks the sheet; kind 1 (DragDismissLayout's own slide-back) reports the
 * recovery to onDragRecover.
 */
public final class DismissAnimAction implements Runnable {
    public final int kind;
    public final DragDismissLayout dragLayout;

    public DismissAnimAction(int kind, DragDismissLayout dragLayout) {
        this.kind = kind;
        this.dragLayout = dragLayout;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            dragLayout.setTouchLocked(false);
            return;
        }
        Function0<?> recover = dragLayout.onDragRecover;
        if (recover != null) {
            recover.invoke();
        }
    }
}
