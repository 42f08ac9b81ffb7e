/*
 * Runnable that finishes a sheet's settling. While drag helper H reports f(true), it hands itself
 * and the view to c0_2.m. Once H is null or f(true) is false, it applies targetState through A().
 * posted is reset at the end of every run.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.WeakHashMap;

import v1.c0_2;
import v1.t0_2;

import z1.ViewDragHelper;

public final class SettleRunnable implements Runnable {
    public final BottomSheetBehavior behavior;
    public boolean posted;
    /**
     * Non-final, so the state applied at the end can be changed while the runnable waits.
     */
    public int targetState;
    public final View view;

    public SettleRunnable(BottomSheetBehavior behavior, View view, int i2) {
        this.behavior = behavior;
        this.view = view;
        this.targetState = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BottomSheetBehavior behavior = this.behavior;
        ViewDragHelper dragHelper = behavior.H;
        if (dragHelper == null || !dragHelper.f(true)) {
            behavior.A(this.targetState);
        } else {
            WeakHashMap weakHashMap = t0_2.a;
            c0_2.m(this.view, this);
        }
        this.posted = false;
    }
}
