package com.welrinix.camera.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws a photo's date stamp the way film cameras print it: 'yy MM dd in the style's colour with a
 * soft glow, at the bottom right of the frame's content window ([draw]'s previewBounds) or, when
 * there is none, of the whole image.
 */
object RoliTimestampRenderer {
    private const val DATE_PATTERN = "''yy MM dd"

    fun draw(
        canvas: Canvas,
        width: Int,
        height: Int,
        timestampConfig: RoliTimestampConfig,
        timeMillis: Long,
        context: Context,
        previewBounds: RectF?,
        textSize: Float,
        margin: Float,
    ) {
        val color = when (timestampConfig.style) {
            RoliTimestampStyle.OFF -> return
            RoliTimestampStyle.ORANGE -> Color.rgb(255, 138, 30)
            RoliTimestampStyle.PURPLE -> Color.rgb(199, 125, 255)
            RoliTimestampStyle.YELLOW -> Color.rgb(255, 217, 59)
        }
        val bounds = previewBounds?.takeIf { !it.isEmpty } ?: RectF(0f, 0f, width.toFloat(), height.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.textSize = textSize
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            textAlign = Paint.Align.RIGHT
            setShadowLayer(textSize / 4f, 0f, 0f, color)
        }
        // Latin digits in every locale, as a camera's date back prints them.
        val text = SimpleDateFormat(DATE_PATTERN, Locale.US).format(Date(timeMillis))
        canvas.drawText(text, bounds.right - margin, bounds.bottom - margin - paint.descent(), paint)
    }
}
