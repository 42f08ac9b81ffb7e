/*
 * Base full-screen popup that is also a CoroutineScope; each time it is shown, it attaches dismiss
 * and cancel listeners, created with this popup and mode 1, to its backing dialog.
 */
package ai.tc.core.widget

import app.popup.PopCancelListener
import app.popup.PopDismissListener
import com.lxj.xpopup.impl.FullScreenPopupView
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

open class ScopeFullPop<D> protected constructor() :
    FullScreenPopupView(null), CoroutineScope {
    var closeMode = 0

    override val coroutineContext: CoroutineContext
        get() = throw NullPointerException()

    override fun onShow() {
        super.onShow()
        dialog?.setOnDismissListener(PopDismissListener(this, 1))
        dialog?.setOnCancelListener(PopCancelListener(this, 1))
    }

    fun getHasShadow(): Boolean {
        return false
    }
}
