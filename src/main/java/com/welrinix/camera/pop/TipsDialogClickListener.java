/*
 * Maps taps in TipsDialog to a result: type 0 calls popWithResult(false), and any other type calls
 * popWithResult(true).
 */
package com.welrinix.camera.pop;

import android.view.View;

public final class TipsDialogClickListener implements View.OnClickListener {
    public final int type;
    public final TipsDialog dialog;

    public TipsDialogClickListener(TipsDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        RoliBaseCenterDialog dialog = this.dialog;
        switch (type) {
            case 0: {
                dialog.popWithResult(Boolean.FALSE);
                return;
            }
            default: {
                // Any nonzero type counts as a confirm, not only 1.
                dialog.popWithResult(Boolean.TRUE);
                return;
            }
        }
    }
}
