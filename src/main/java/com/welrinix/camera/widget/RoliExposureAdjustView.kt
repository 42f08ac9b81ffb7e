/*
 * Builds a white horizontal exposure control: a seek bar with a floating numeric label above it,
 * followed by an auto button and a reset button. Values come in through applyState or setExposure.
 * These clamp the value to −2..2, map it onto the seek bar's 0..400 range, refresh the label and
 * set the auto button's selected state and icon. updateLabel writes the text and places the label
 * over the thumb twice: once immediately and once after a post, because the widths are zero before
 * layout. updatingProgress is raised only around that programmatic progress change.
 */
package com.welrinix.camera.widget

import app.widget.ExposureAdjustClickListener
import app.widget.ExposureAdjustListener
import app.widget.ExposureLayoutChangeListener
import app.widget.ExposureSeekBarListener
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welrinix.camera.R
import com.welrinix.camera.camera.CameraUiState
import com.welrinix.camera.camera.RoliExposureMode
import net.ralmero.DisplayUtils
import androidx.core.math.MathUtils
import java.util.Locale
import kotlin.math.roundToInt

class RoliExposureAdjustView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Shows the exposure with one decimal. Font padding is off so the 10sp text fits the 14dp-tall
     * box init gives it.
     */
    val valueLabel = TextView(context).apply {
        setGravity(Gravity.CENTER)
        setIncludeFontPadding(false)
        setTextColor(ContextCompat.getColor(context, R.color.bg1))
        DisplayUtils.setTextSizeSp(this, 10)
    }

    /**
     * Progress 0..400 spans exposure −2..2, so each step is 0.01 and 200 means zero.
     */
    val slider = SeekBar(context).apply {
        max = 400
        progressDrawable = ContextCompat.getDrawable(this.context, R.drawable.roli_exposure_slider_progress)
        thumb = ContextCompat.getDrawable(this.context, R.drawable.roli_exposure_slider_thumb)
        splitTrack = false
        setPadding(0, 0, 0, 0)
    }

    /**
     * No icon is set here; setExposure picks the selected or normal drawable, and init calls it,
     * so the button has one after construction.
     */
    val autoButton = ImageButton(context).apply {
        setBackground(null)
        imageTintList = null
        scaleType = ImageView.ScaleType.FIT_CENTER
        setPadding(0, 0, 0, 0)
        setOnClickListener(ExposureAdjustClickListener(this@RoliExposureAdjustView, 0))
    }

    val resetButton = ImageButton(context).apply {
        setBackground(ContextCompat.getDrawable(this.context, R.drawable.roli_exposure_reset_button_bg))
        imageTintList = null
        setImageResource(R.drawable.ic_exposure_reset)
        scaleType = ImageView.ScaleType.CENTER
        // These 36dp wrap-content params are replaced when init adds the button to the row with
        // 40x40dp params.
        setLayoutParams(FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 36), -2))
        setOnClickListener(ExposureAdjustClickListener(this@RoliExposureAdjustView, 1))
    }

    lateinit var sliderFrame: FrameLayout
    var listener: ExposureAdjustListener? = null

    // True while setExposure moves the slider from code.
    var updatingProgress = false

    init {
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        val layout = LinearLayout(this.context).apply {
            orientation = LinearLayout.HORIZONTAL
            setGravity(Gravity.CENTER_VERTICAL)
            // Clipping is off here and on the frame so the label can still draw when its
            // translation pushes it past the frame edge near the track ends.
            clipChildren = false
            clipToPadding = false
            setPadding(DisplayUtils.dpToPx(context, 24), 0, DisplayUtils.dpToPx(context, 24), 0)
        }
        sliderFrame = FrameLayout(this.context).apply {
            clipChildren = false
            clipToPadding = false
        }
        sliderFrame.addOnLayoutChangeListener(ExposureLayoutChangeListener(this, 0))

        slider.addOnLayoutChangeListener(ExposureLayoutChangeListener(this, 1))
        // The label sits at the frame's top-left and moves only by translationX, so its offset
        // shares the coordinate space of slider.left, which is also measured within this frame.
        sliderFrame.addView(
            valueLabel,
            FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(context, 48),
                DisplayUtils.dpToPx(context, 14)
            ).apply {
                gravity = Gravity.TOP or Gravity.LEFT
            }
        )
        sliderFrame.addView(
            slider,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 30)).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        )
        // The frame is 64dp tall around a 30dp centred slider, leaving room above for the label.
        // Zero width with weight 1 gives it whatever the 24dp padding, two 40dp buttons and their
        // 20dp and 8dp margins leave.
        layout.addView(sliderFrame, LinearLayout.LayoutParams(0, DisplayUtils.dpToPx(context, 64), 1f))
        val autoMargin = DisplayUtils.dpToPx(context, 20)
        layout.addView(
            autoButton,
            LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 40), DisplayUtils.dpToPx(context, 40)).apply {
                leftMargin = autoMargin
            }
        )
        val resetMargin = DisplayUtils.dpToPx(context, 8)
        layout.addView(
            resetButton,
            LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 40), DisplayUtils.dpToPx(context, 40)).apply {
                leftMargin = resetMargin
            }
        )
        layout.layoutParams = FrameLayout.LayoutParams(-1, -1)
        addView(layout)
        slider.setOnSeekBarChangeListener(ExposureSeekBarListener(this))
        // The seek-bar listener is already attached, so this first progress change happens with
        // updatingProgress raised. It starts at progress 200, label "0.0", auto selected.
        setExposure(0f, true)
    }

    fun applyState(state: CameraUiState) {
        // Only AUTO turns the auto button on; every other mode shows it as normal.
        setExposure(state.exposure, state.exposureMode == RoliExposureMode.AUTO)
    }

    fun setExposure(value: Float, autoMode: Boolean) {
        val normalized = MathUtils.clamp(value, -2f, 2f)
        // Example: 0.5 gives (2.5 / 4) * 400 = 250; an input of 3.0 is first clamped to 2 and
        // gives 400.
        val sliderProgress = (((normalized + 2f) / 4f) * 400f).roundToInt()
        // Raised before the assignment because SeekBar reports a changed progress to its change
        // listener synchronously, inside that assignment.
        updatingProgress = true
        slider.progress = MathUtils.clamp(sliderProgress, 0, 400)
        // The label gets the clamped value, so an input of -3 reads "-2.0".
        updateLabel(normalized)
        autoButton.alpha = 1f
        autoButton.isSelected = autoMode
        autoButton.setImageResource(if (autoMode) R.drawable.roli_adjust_auto_selected else R.drawable.roli_adjust_auto_normal)

        updatingProgress = false
    }

    fun setControlRotation(rotation: Float) {
        listOf(autoButton, resetButton).forEach { button ->
            button.animate().cancel()
            button
                .animate()
                .rotation(rotation)
                .setDuration(200L)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
    }

    fun updateLabel(value: Float) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        valueLabel.text = String.format(Locale.US, "%.1f", value)
        updateThumbPosition()
        // The direct call does nothing while widths are still zero, so the posted call repeats it
        // after the pending layout pass.
        sliderFrame.post { updateThumbPosition() }
    }

    // Centres the value label above the slider thumb.
    fun updateThumbPosition() {
        // The lateinit frame is only assigned partway through init; earlier calls return quietly.
        if (!::sliderFrame.isInitialized) {
            return
        }
        if (sliderFrame.width == 0 || slider.width == 0) {
            return
        }
        // Example: left 0, no padding, thumb offset 20, right 400, progress 200 and a 96px label
        // give bounds 20..380, centre 200 and translationX 152.
        val percent = slider.progress.toFloat() / 400f
        val left = slider.left + slider.paddingLeft + slider.getThumbOffset()
        val right = slider.right - slider.paddingRight - slider.getThumbOffset()
        valueLabel.setTranslationX((left + ((right - left) * percent)) - (valueLabel.width.toFloat() / 2f))
    }

    companion object {
        @JvmField
        val INITIAL_VALUE: Int = 0
    }
}
