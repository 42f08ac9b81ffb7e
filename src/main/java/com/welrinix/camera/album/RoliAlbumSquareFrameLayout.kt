/*
 * Lays out children in a square box with rounded corners. onMeasure gives width and height one
 * exact size. dispatchDraw clips the children to a rounded rectangle of cornerRadiusPx.
 * setCornerRadius changes that radius and the matching transparent rounded background together.
 */
package com.welrinix.camera.album

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import net.ralmero.DisplayUtils

class RoliAlbumSquareFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val clipPath = Path()
    private val clipRect = RectF()
    private var cornerRadiusPx: Float = DisplayUtils.dpToPx(context, 4).toFloat()

    init {
        setWillNotDraw(false)
        setCornerRadius(4)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Save and restore limit the clip to this call, so drawing after the children is not
        // clipped.
        val saveCount = canvas.save()
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(clipRect, cornerRadiusPx, cornerRadiusPx, Path.Direction.CW)
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is used when positive. A 300 px width with any height gives 300 x 300, and a zero
        // width falls back to the height size.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec).takeIf { it > 0 }
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val targetSize = widthSize ?: heightSize
        val squareSpec = MeasureSpec.makeMeasureSpec(targetSize, MeasureSpec.EXACTLY)
        super.onMeasure(squareSpec, squareSpec)
    }

    fun setCornerRadius(radiusDp: Int) {
        val radiusPx = DisplayUtils.dpToPx(context, radiusDp)
        cornerRadiusPx = radiusPx.toFloat()
        background = DisplayUtils.roundedBackground(Color.TRANSPARENT, radiusPx)
        invalidate()
    }

}
