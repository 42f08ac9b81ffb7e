/*
 * Closes the account confirmation dialog with a yes or no result, chosen by the type given at
 * construction.
 */
package app.settings.ui;

import android.view.View;

import com.welrinix.camera.settings.RoliAccountConfirmDialog;

public final class AccountConfirmClickListener implements View.OnClickListener {
    public final int type;
    public final RoliAccountConfirmDialog dialog;

    public AccountConfirmClickListener(RoliAccountConfirmDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        // Only type 0 reports false; every other value, not just 1, reports true.
        switch (type) {
            case 0:
                this.dialog.popWithResult(Boolean.FALSE);
                break;
            default:
                this.dialog.popWithResult(Boolean.TRUE);
        }

    }
}
