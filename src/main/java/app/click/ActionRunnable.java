package app.click;

import app.popup.ActionDispatcher;

/**
 * Every kind runs target.invoke(); kind 0 and the default branch behave the same.
 */
public final class ActionRunnable implements Runnable {
    public final ActionDispatcher target;
    public final int kind;

    public ActionRunnable(ActionDispatcher dispatcher, int kind) {
        this.kind = kind;
        this.target = dispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.invoke();
                break;
            default:
                this.target.invoke();
                break;
        }
    }
}
