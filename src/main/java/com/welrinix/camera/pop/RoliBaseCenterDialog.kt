/*
 * Base class for centered popups that hand one typed result back to a suspending caller.
 * showResult stores its continuation in resultWaiter and shows the popup. popWithResult resumes
 * that continuation with data. Dismiss, cancel and beforeDismiss resume it with an exception,
 * which showResult turns into null. Each path clears resultWaiter after resuming, so a
 * continuation is resumed at most once.
 */
package com.welrinix.camera.pop

import android.content.Context
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.enums.PopupAnimation
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import net.ralmero.DisplayUtils

abstract class RoliBaseCenterDialog<D>(context: Context) : CenterPopupView(context),
    CoroutineScope by MainScope() {

    /**
     * Set only while a showResult call is waiting; null means there is no caller to resume.
     */
    var resultWaiter: Continuation<D>? = null

    open fun dialogWidthRatio(): Float = 0.8f

    open fun dialogMaxWidth(): Int = DisplayUtils.dpToPx(context, 320)

    open fun dialogMinWidth(): Int = DisplayUtils.dpToPx(context, 286)

    open fun dialogHasShadow(): Boolean = true

    open fun dismissOnTouchOutside(): Boolean = true

    open fun dismissOnBackPressed(): Boolean = true

    // Screen width times the ratio, kept between the min and max width.
    fun dialogWidth(): Int {
        // Example, if dpToPx gives 858 for the min and 960 for the max: a 1440px screen gives
        // 0.8*1440 = 1152, so the 960 max is used. A 1000px screen gives 800, so the 858 min is
        // used.
        var width = (dialogWidthRatio() * context.resources.displayMetrics.widthPixels.toFloat()).toInt()
        val minWidth = dialogMinWidth()
        if (width < minWidth) width = minWidth
        val maxWidth = dialogMaxWidth()
        if (width > maxWidth) return maxWidth
        return width
    }


    public override fun onShow() {
        super.onShow()
        // Both listeners end a waiting showResult with null when the dialog closes without
        // popWithResult.
        dialog?.setOnDismissListener {
            resultWaiter?.resumeWithException(RuntimeException("NoResult"))
            resultWaiter = null
        }
        dialog?.setOnCancelListener {
            resultWaiter?.resumeWithException(RuntimeException("NoResult"))
            resultWaiter = null
        }
    }

    public override fun beforeDismiss() {
        super.beforeDismiss()
        resultWaiter?.resumeWithException(RuntimeException("NoResult"))
        resultWaiter = null
    }

    open fun popupAnimation(): PopupAnimation = PopupAnimation.ScaleAlphaFromCenter

    // Shows the dialog and suspends until a result is popped; null when it closes without one.
    suspend fun showResult(): D? = try {
        suspendCoroutine { c ->
            resultWaiter = c
            XPopup.Builder(context)
                .hasShadowBg(dialogHasShadow())
                .dismissOnTouchOutside(dismissOnTouchOutside())
                .dismissOnBackPressed(dismissOnBackPressed())
                .popupAnimation(popupAnimation())
                .popupWidth(dialogWidth())
                .maxWidth(dialogWidth())
                .asCustom(this@RoliBaseCenterDialog)
                .show()
        }
    } catch (e: Throwable) {
        // Reached by the NoResult exception and by any other Throwable thrown while building or
        // showing the popup.
        null
    }

    /**
     * Same flow with per-call overrides. cancelable controls both outside-touch and back-press
     * dismissal, and width sets both the popup width and the max width. A call with no arguments
     * resolves to the overload above.
     */
    suspend fun showResult(
        width: Int = dialogWidth(),
        cancelable: Boolean = dismissOnTouchOutside(),
        animation: PopupAnimation = popupAnimation()
    ): D? = try {
        suspendCoroutine { c ->
            resultWaiter = c
            XPopup.Builder(context)
                .hasShadowBg(dialogHasShadow())
                .dismissOnTouchOutside(cancelable)
                .dismissOnBackPressed(cancelable)
                .popupAnimation(animation)
                .popupWidth(width)
                .maxWidth(width)
                .asCustom(this@RoliBaseCenterDialog)
                .show()
        }
    } catch (e: Throwable) {
        null
    }

    /**
     * resultWaiter is cleared before dismiss, so beforeDismiss and the dismiss listener find
     * nothing to resume, and the caller gets data instead of null.
     */
    fun popWithResult(data: D) {
        resultWaiter?.resume(data)
        resultWaiter = null
        dismiss()
    }

}
