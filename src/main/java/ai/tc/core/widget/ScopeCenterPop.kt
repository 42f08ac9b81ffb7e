/*
 * Base center popup that is also a CoroutineScope and can deliver a result of type D to a
 * suspended caller. The caller parks its continuation in resultWaiter; if the popup closes while
 * one is still parked, beforeDismiss resumes it with a NoResult exception and then clears it.
 */
package ai.tc.core.widget

import app.popup.CenterPopCancelListener
import app.popup.CenterPopDismissListener
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException

open class ScopeCenterPop<D> protected constructor() :
    CenterPopupView(null), CoroutineScope {

    @JvmField
    var resultWaiter: Continuation<D?>? = null

    override fun beforeDismiss() {
        super.beforeDismiss()
        resultWaiter?.also {
            it.resumeWithException(RuntimeException("NoResult"))
        }
        // Clearing right after resuming keeps this path from resuming the same continuation twice,
        // which would throw IllegalStateException.
        resultWaiter = null
    }

    override val coroutineContext: CoroutineContext
        get() = throw NullPointerException()

    override fun onShow() {
        super.onShow()
        dialog?.setOnDismissListener(CenterPopDismissListener(this))
        dialog?.setOnCancelListener(CenterPopCancelListener(this))
    }
}
