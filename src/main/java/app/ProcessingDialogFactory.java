/*
 * Supplies either the held BaseActivity itself, for handle 0, or, for any other handle, a new
 * ProcessingDialog built with that activity's getContext().
 */
package app;

import ai.tc.core.widget.ProcessingDialog;

import kotlin.jvm.functions.Function0;

public final class ProcessingDialogFactory implements Function0<Object> {

    public final int mHandle;
    public final BaseActivity<?> fragment;

    public ProcessingDialogFactory(BaseActivity<?> baseActivity, int i) {
        this.mHandle = i;
        this.fragment = baseActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mHandle) {
            case 0:
                return this.fragment;
            default:
                // The context is read each time invoke runs, not when the factory is built.
                return new ProcessingDialog(this.fragment.getContext());
        }
    }
}
