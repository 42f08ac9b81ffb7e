/*
 * Shows a centered loading popup whose text can change while it is visible, using the XPopup
 * builder. The message field holds the text; show2 and updateMessage write it into the text view
 * only once the popup view exists (after onCreate, or while shown), and onCreate and onShow copy
 * it in as the view is built and each time it appears.
 */
package ai.tc.core.widget

import android.content.Context
import app.databinding.ProcessingDialogBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.welrinix.camera.R

class ProcessingDialog(ctx: Context) : CenterPopupView(ctx) {

    var message = "拼命加载中..."

    var dismissOnBack = true

    var dismissOnTouchOutside = false

    /**
     * Lazy because popupImplView is only inflated by XPopup, so this must not be read before
     * onCreate; the created flag keeps show2 from touching it too early.
     */
    private val binding: ProcessingDialogBinding by lazy { ProcessingDialogBinding.bind(popupImplView) }

    private var created = false

    fun show2() {
        if (created) {
            binding.messageText.text = message
        }
        // Each call builds a new XPopup builder, so changes to dismissOnBack and
        // dismissOnTouchOutside take effect on the next show2.
        XPopup.Builder(context).dismissOnBackPressed(dismissOnBack)
            .dismissOnTouchOutside(dismissOnTouchOutside).isViewMode(false)
            .asCustom(this).show()
    }

    fun updateMessage(message: String) {
        this.message = message
        if (isShow) {
            // runCatching drops any exception from setting the text, so a failed update is silent.
            runCatching { binding.messageText.text = message }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_processing

    override fun onCreate() {
        super.onCreate()
        binding.messageText.text = message
        created = true
    }

    override fun onShow() {
        super.onShow()
        binding.messageText.text = message
    }
}
