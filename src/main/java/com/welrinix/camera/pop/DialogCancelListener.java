/*
 * Forwards a cancel of the dialog to the static RoliBaseCenterDialog.abortResultWaiter, passing
 * the dialog captured at construction instead of the DialogInterface argument.
 */
package com.welrinix.camera.pop;

import android.content.DialogInterface;

/** 弹窗被取消时结束 showResult 的等待 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final RoliBaseCenterDialog dialog;

    public DialogCancelListener(RoliBaseCenterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        RoliBaseCenterDialog.abortResultWaiter(dialog);
    }
}
