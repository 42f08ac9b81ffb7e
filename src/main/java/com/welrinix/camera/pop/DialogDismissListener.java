/*
 * Forwards a dismiss to the static RoliBaseCenterDialog.clearResultWaiter, passing the dialog
 * captured at construction instead of the DialogInterface argument.
 */
package com.welrinix.camera.pop;

import android.content.DialogInterface;

/** 弹窗关闭时清掉 waiter 引用 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final RoliBaseCenterDialog dialog;

    public DialogDismissListener(RoliBaseCenterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        RoliBaseCenterDialog.clearResultWaiter(dialog);
    }
}
