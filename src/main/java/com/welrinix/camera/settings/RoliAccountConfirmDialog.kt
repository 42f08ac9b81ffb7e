/*
 * Shows a centered dialog whose message is the account text passed in. It hands its cancel and
 * confirm buttons to the same listener type, with index 0 for cancel and 1 for confirm.
 */
package com.welrinix.camera.settings

import android.content.Context
import com.welrinix.camera.R
import com.welrinix.camera.pop.RoliBaseCenterDialog
import databinding.RoliAccountConfirmDialogBinding
import app.settings.ui.AccountConfirmClickListener

class RoliAccountConfirmDialog(context: Context, private val accountText: String) :
    RoliBaseCenterDialog<Boolean>(context) {

    /**
     * Bound lazily, so popupImplView is first read in onCreate after super.onCreate() has run.
     */
    private val binding by lazy { RoliAccountConfirmDialogBinding.bind(popupImplView) }

    override fun getImplLayoutId(): Int = R.layout.roli_account_confirm_dialog

    override fun onCreate() {
        super.onCreate()
        binding.messageText.text = accountText
        binding.cancelButton.setOnClickListener(AccountConfirmClickListener(this, 0))
        binding.confirmButton.setOnClickListener(AccountConfirmClickListener(this, 1))
    }
}
