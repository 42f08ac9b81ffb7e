package com.welrinix.camera.camera

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoliTimestampRendererTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // The stamp of a photo taken at noon UTC on 16 May 2024, inside a content window of a 400x300
    // photo; the host's canvas keeps the text drawn on it.
    @Test
    fun theDateIsStampedOnlyWithAStyleAtTheBottomRightOfTheContentWindow() {
        fun stamp(style: RoliTimestampStyle) = Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)).also {
            RoliTimestampRenderer.draw(it, 400, 300, RoliTimestampConfig(style, RoliTimestampTimeSource.CREATED), 1_715_860_800_000L, app,
                RectF(20f, 10f, 380f, 250f), textSize = 36f, margin = 12f)
        }
        assertEquals(0, shadowOf(stamp(RoliTimestampStyle.OFF)).textHistoryCount)

        val drawn = shadowOf(stamp(RoliTimestampStyle.ORANGE)).getDrawnTextEvent(0)
        assertEquals("'24 05 16", drawn.text)
        assertEquals(368f, drawn.x)
        // The baseline sits inside the window, the margin above its bottom.
        assertEquals(true, drawn.y > 10f && drawn.y <= 250f - 12f)
        assertEquals(Color.rgb(255, 138, 30), drawn.paint.color)
    }
}
