/*
 * Builds the date stamp sheet as one vertical LinearLayout: a title, two option rows from
 * optionRow, and a confirm button. Every button carries a RoliTimestampClickListener type number,
 * and the numbers run on without gaps. The styles take 0 to 3, the time sources 4 and 5, and
 * confirm takes 6. styleViews and sourceViews keep the buttons in label order, and updateConfig
 * reads a button's position as the ordinal of an enum constant. createContentView fills those
 * lists, so an updateConfig call made before it only stores the config and marks nothing.
 */
package com.welrinix.camera.pop

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welrinix.camera.R
import com.welrinix.camera.camera.RoliTimestampConfig
import com.welrinix.camera.camera.RoliTimestampStyle
import com.welrinix.camera.camera.RoliTimestampTimeSource
import net.ralmero.DisplayUtils

/**
 * Bottom sheet for the date stamp: a row of styles (RoliTimestampStyle order), a row of time
 * sources (RoliTimestampTimeSource order) and a confirm button. The option buttons only change
 * config (RoliTimestampClickListener 0-5); confirm hands config to onConfirm and closes.
 */
class RoliTimestampPopup(
    activity: Activity,
    var config: RoliTimestampConfig,
    val onConfirm: (RoliTimestampConfig) -> Unit,
) : BasePopup(activity) {

    /**
     * Index i here stands for RoliTimestampStyle.values()[i], so the labels must keep the enum's
     * order. A label list longer than the enum would make updateConfig throw.
     */
    private val styleViews = ArrayList<TextView>()
    private val sourceViews = ArrayList<TextView>()

    override fun createContentView(): View {
        val context = activity
        val radius = DisplayUtils.dpToPx(context, 20).toFloat()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.white))
                // The eight values are x/y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners, so only the top corners are rounded.
                cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            }
            val padding = DisplayUtils.dpToPx(context, 20)
            setPadding(padding, padding, padding, DisplayUtils.dpToPx(context, 34))
        }
        root.addView(TextView(context).apply {
            setText(R.string.timestamp_popup_title)
            DisplayUtils.setTextSizeSp(this, 16)
            setTextColor(ContextCompat.getColor(context, R.color.text1))
        })
        val styleLabels = intArrayOf(
            R.string.timestamp_style_off, R.string.timestamp_style_orange,
            R.string.timestamp_style_purple, R.string.timestamp_style_yellow,
        )
        root.addView(optionRow(styleLabels, 0, styleViews))
        val sourceLabels = intArrayOf(R.string.timestamp_source_created, R.string.timestamp_source_current)
        // Starting at 4 carries on after the four style types, so created is type 4 and current is
        // type 5.
        root.addView(optionRow(sourceLabels, 4, sourceViews))
        root.addView(TextView(context).apply {
            setText(R.string.timestamp_confirm)
            gravity = Gravity.CENTER
            DisplayUtils.setTextSizeSp(this, 16)
            setTextColor(ContextCompat.getColor(context, R.color.white))
            background = DisplayUtils.roundedBackground(ContextCompat.getColor(context, R.color.bg1), DisplayUtils.dpToPx(context, 14))
            setOnClickListener(RoliTimestampClickListener(this@RoliTimestampPopup, 6))
        }, LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(context, 48)).apply {
            topMargin = DisplayUtils.dpToPx(context, 24)
        })
        // Runs after both rows are built, so the config passed to the constructor shows as
        // selected when the sheet first appears.
        updateConfig(config)
        return root
    }

    /** A row of option buttons whose click types run from firstType on. */
    private fun optionRow(labels: IntArray, firstType: Int, views: MutableList<TextView>): LinearLayout {
        val context = activity
        val row = LinearLayout(context)
        labels.forEachIndexed { index, label ->
            val option = TextView(context).apply {
                setText(label)
                gravity = Gravity.CENTER
                DisplayUtils.setTextSizeSp(this, 14)
                setOnClickListener(RoliTimestampClickListener(this@RoliTimestampPopup, firstType + index))
            }
            views.add(option)
            // Width 0 with weight 1 splits the row evenly. The four styles each take a quarter of
            // what is left after the three 8dp gaps.
            row.addView(option, LinearLayout.LayoutParams(0, DisplayUtils.dpToPx(context, 40), 1f).apply {
                if (index > 0) leftMargin = DisplayUtils.dpToPx(context, 8)
            })
        }
        row.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = DisplayUtils.dpToPx(context, 16) }
        return row
    }

    /** Takes the new setting and marks its style and time source as selected. */
    fun updateConfig(config: RoliTimestampConfig) {
        this.config = config
        // At most one button per row ends up selected, the one whose position matches the
        // constant's ordinal. For example, YELLOW selects styleViews[3] and deselects the other
        // three.
        styleViews.forEachIndexed { index, view -> markSelected(view, RoliTimestampStyle.values()[index] == config.style) }
        sourceViews.forEachIndexed { index, view ->
            markSelected(view, RoliTimestampTimeSource.values()[index] == config.timeSource)
        }
    }

    /**
     * Selection is shown both by the text colour and by a new rounded background drawable, built
     * on each call.
     */
    private fun markSelected(view: TextView, selected: Boolean) {
        val context = activity
        view.isSelected = selected
        view.setTextColor(ContextCompat.getColor(context, if (selected) R.color.white else R.color.text1))
        val color = if (selected) ContextCompat.getColor(context, R.color.bg1) else Color.parseColor("#FFF2F2F2")
        view.background = DisplayUtils.roundedBackground(color, DisplayUtils.dpToPx(context, 10))
    }
}
