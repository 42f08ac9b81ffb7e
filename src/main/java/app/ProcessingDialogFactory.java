package app;

import ai.tc.core.widget.ProcessingDialog;

import functions.Initializer;

/**
 * Handle 0 returns the activity itself. Any other handle builds a new ProcessingDialog from the
 * activity's context on every call.
 */
public final class ProcessingDialogFactory implements Initializer {

    public final int mHandle;
    public final BaseActivity fragment;

    public ProcessingDialogFactory(BaseActivity baseActivity, int i) {
        this.mHandle = i;
        this.fragment = baseActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mHandle) {
            case 0:
                return this.fragment;
            default:
                return new ProcessingDialog(this.fragment.getContext());
        }
    }
}
