/*
 * Builds a white white-balance control row: a TemperatureSlider followed by auto, sun and lamp
 * buttons. setTemperature is the single entry point for state. It always clamps the value and
 * passes it to the slider. It restyles the three buttons only when the mode differs from the one
 * held in mode. Button clicks and slider changes go out through listener objects created in the
 * property initializers. setControlRotation turns only the buttons.
 */
package com.welrinix.camera.widget

import app.widget.TemperatureListener
import app.widget.TemperatureCallback
import app.widget.TemperatureClickListener
import app.widget.TemperatureSlider
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.welrinix.camera.R
import com.welrinix.camera.camera.RoliTemperatureMode
import net.ralmero.DisplayUtils
import androidx.core.math.MathUtils

class RoliTemperatureAdjustView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * The slider's callback is built with this view and 0. The three buttons below are configured
     * identically and told apart only by the 0, 1 and 2 given to their click listeners.
     */
    val slider = TemperatureSlider(context).apply {
        listener = TemperatureCallback(0, this@RoliTemperatureAdjustView)
    }

    val autoButton = ImageButton(context).apply {
        setBackground(null)
        imageTintList = null
        scaleType = ImageView.ScaleType.FIT_CENTER
        setPadding(0, 0, 0, 0)
        setOnClickListener(TemperatureClickListener(this@RoliTemperatureAdjustView, 0))
    }

    val sunButton = ImageButton(context).apply {
        setBackground(null)
        imageTintList = null
        scaleType = ImageView.ScaleType.FIT_CENTER
        setPadding(0, 0, 0, 0)
        setOnClickListener(TemperatureClickListener(this@RoliTemperatureAdjustView, 1))
    }

    val lampButton = ImageButton(context).apply {
        setBackground(null)
        imageTintList = null
        scaleType = ImageView.ScaleType.FIT_CENTER
        setPadding(0, 0, 0, 0)
        setOnClickListener(TemperatureClickListener(this@RoliTemperatureAdjustView, 2))
    }

    lateinit var sliderFrame: FrameLayout
    var listener: TemperatureListener? = null
    /**
     * Null until the first setTemperature, so that call always passes the mode check and draws the
     * buttons.
     */
    var mode: RoliTemperatureMode? = null

    init {
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        val layout = LinearLayout(this.context).apply {
            orientation = LinearLayout.HORIZONTAL
            setGravity(Gravity.CENTER_VERTICAL)
            clipChildren = false
            clipToPadding = false
            setPadding(DisplayUtils.dpToPx(context, 24), 0, DisplayUtils.dpToPx(context, 24), 0)
        }
        sliderFrame = FrameLayout(this.context).apply {
            clipChildren = false
            clipToPadding = false
        }
        sliderFrame.addView(
            slider,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 40)
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        )
        // Frame and slider are both 40dp tall. Weight 1 gives the frame the width left after the
        // 24dp side padding, three 36dp buttons and their 20, 8 and 8dp margins.
        layout.addView(sliderFrame, LinearLayout.LayoutParams(0, DisplayUtils.dpToPx(context, 40), 1f))
        val autoMargin = DisplayUtils.dpToPx(context, 20)
        layout.addView(
            autoButton,
            LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 36), DisplayUtils.dpToPx(context, 36)).apply {
                leftMargin = autoMargin
            }
        )
        val sunMargin = DisplayUtils.dpToPx(context, 8)
        layout.addView(
            sunButton,
            LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 36), DisplayUtils.dpToPx(context, 36)).apply {
                leftMargin = sunMargin
            }
        )
        val lampMargin = DisplayUtils.dpToPx(context, 8)
        layout.addView(
            lampButton,
            LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 36), DisplayUtils.dpToPx(context, 36)).apply {
                leftMargin = lampMargin
            }
        )
        layout.layoutParams = FrameLayout.LayoutParams(-1, -1)
        addView(layout)
        // Start state: 6500 on the slider and the auto button selected.
        setTemperature(6500f, RoliTemperatureMode.AUTO)
    }

    fun setControlRotation(rotation: Float) {
        // Each button's running animation is cancelled first, so a new call turns it from its
        // current angle to the target over 200ms; the slider is never rotated.
        listOf(autoButton, sunButton, lampButton).forEach { button ->
            button.animate().cancel()
            button
                .animate()
                .rotation(rotation)
                .setDuration(200L)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
    }

    fun setTemperature(value: Float, nextMode: RoliTemperatureMode) {
        // Clamped to 1800..9800 and sent to the slider on every call, before the mode check, so a
        // repeated mode still moves the slider. For example, 12000 becomes 9800 and 1000 becomes
        // 1800.
        slider.setTemperature(MathUtils.clamp(value, 1800f, 9800f))
        // The buttons only change when the mode does.
        if (mode == nextMode) {
            return
        }

        mode = nextMode
        // Exactly one button is selected when nextMode is AUTO, SUN or LAMP; any other mode leaves
        // all three deselected.
        autoButton.setSelected(nextMode == RoliTemperatureMode.AUTO)
        sunButton.setSelected(nextMode == RoliTemperatureMode.SUN)
        lampButton.setSelected(nextMode == RoliTemperatureMode.LAMP)
        autoButton.setAlpha(1f)
        sunButton.setAlpha(1f)
        lampButton.setAlpha(1f)
        // Icons follow the selected flags just set, so each button shows its selected drawable
        // only for its own mode.
        autoButton.setImageResource(if (autoButton.isSelected) R.drawable.roli_adjust_auto_selected else R.drawable.roli_adjust_auto_normal)
        sunButton.setImageResource(if (sunButton.isSelected) R.drawable.roli_adjust_sun_selected else R.drawable.roli_adjust_sun_normal)
        lampButton.setImageResource(if (lampButton.isSelected) R.drawable.roli_adjust_lamp_selected else R.drawable.roli_adjust_lamp_normal)
    }
}
