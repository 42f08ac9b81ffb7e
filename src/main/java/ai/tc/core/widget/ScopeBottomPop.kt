/*
 * Base bottom popup that is also a CoroutineScope; each time it is shown, it attaches dismiss and
 * cancel listeners, created with this popup and mode 0, to its backing dialog.
 */
package ai.tc.core.widget

import app.popup.PopCancelListener
import app.popup.PopDismissListener
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

open class ScopeBottomPop<D> protected constructor() :
    BottomPopupView(null), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = throw NullPointerException()

    override fun onShow() {
        super.onShow()
        // The ?. skips both listeners when no dialog exists.
        dialog?.setOnDismissListener(PopDismissListener(this, 0))
        dialog?.setOnCancelListener(PopCancelListener(this, 0))
    }
}
