/*
 * Yes/no tips dialog that returns a Boolean through RoliBaseCenterDialog. title, message and
 * buttonText must be set before it is shown, because onCreate reads them only once. A null or
 * empty message or buttonText keeps the layout's own text.
 */
package com.welrinix.camera.pop

import android.content.Context
import com.welrinix.camera.R
import binding.TipsDialogBinding

internal class TipsDialog(context: Context) : RoliBaseCenterDialog<Boolean>(context) {

    public override fun getImplLayoutId(): Int = R.layout.tips_dialog_layout

    private val binding: TipsDialogBinding by lazy {
        // Bound to the first child of the popup container, which holds the layout from
        // getImplLayoutId. Being lazy, it is first read in onCreate, after that layout is added.
        TipsDialogBinding.bind(centerPopupContainer.getChildAt(0))
    }

    public final override fun onCreate() {
        super.onCreate()
        binding.titleText.setText(title)
        if (!message.isNullOrEmpty()) {
            binding.cancelButton.setText(message)
        }
        if (!buttonText.isNullOrEmpty()) {
            binding.confirmButton.setText(buttonText)
        }
        binding.cancelButton.setOnClickListener(TipsDialogClickListener(this, 0))
        binding.confirmButton.setOnClickListener(TipsDialogClickListener(this, 1))
    }

    var title: String? = null
    var message: String? = null
    var buttonText: String? = null

    companion object {
        const val DEFAULT_FLAG = 0
    }


}
