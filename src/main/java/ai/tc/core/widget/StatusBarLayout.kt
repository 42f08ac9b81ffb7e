/*
 * FrameLayout that moves its content below the status bar by adding the bar height to its top
 * padding once, at construction. The height is cached in ImageSaver.statusBarHeight, so only the
 * first instance that finds it below 1 looks it up.
 */
package ai.tc.core.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import app.common.ImageSaver
import app.BaseApplication
import app.AppContext

class StatusBarLayout : FrameLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var statusBarPadded = false
    private fun paddingTopSB() {
        // Guard so the height is never added to the padding twice.
        if (statusBarPadded) return
        statusBarPadded = true
        // Status bar height is cached; falls back to 20dp when the system dimen is unavailable
        if (ImageSaver.statusBarHeight < 1) {
            // getIdentifier returns 0 when the dimen is not found, and getDimensionPixelSize then
            // throws, which sends control to the 20dp fallback, for example 60px at density 3.0.
            ImageSaver.statusBarHeight = try {
                context.resources.getDimensionPixelSize(
                    context.resources.getIdentifier("status_bar_height", "dimen", "android")
                )
            } catch (e: Throwable) {
                BaseApplication.INSTANCE
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20f,
                    AppContext.get().resources.displayMetrics
                ).toInt()
            }
        }
        // Keeps the other paddings and adds to the existing top one, for example 8px from XML plus
        // a 72px bar gives 80px.
        setPadding(
            paddingLeft,
            paddingTop + ImageSaver.statusBarHeight, paddingRight, paddingBottom
        )
    }

    init {
        paddingTopSB()
    }
}
