package com.welrinix.camera.pop;

/**
 * A delayed BasePopup dismiss (kind 0, which the two-argument constructor always gives); other
 * kinds do nothing here.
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
                int generation = popup.showToken;
                // value is the token captured when the task was made. Every show and dismiss
                // increments showToken, so a task older than the last of them does nothing.
                if (value == generation) {
                    popup.dismissImmediately();
                }
                return;
            }
            default:
                return;
        }
    }

    public DispatchRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }
}
