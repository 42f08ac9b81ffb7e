/*
 * Shows a full-screen popup that pages horizontally through the camera items that have a remote
 * camera. Around the pager it places arrow buttons, a drag handle, a trial badge and an action
 * button whose label follows the selected camera's entitlement. createContentView must build the
 * view tree before onBeforeShow attaches the pager adapter and jumps to the starting page.
 * currentIndex is the shared cursor: the pager's page-selected callback, updateButtons and moveBy
 * all read or write it, and each page change re-runs updateButtons so the label, badge and arrow
 * states match the visible page.
 */
package com.welrinix.camera.pop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.welrinix.camera.R
import com.welrinix.camera.camera.RoliCameraEntitlement
import com.welrinix.camera.camera.RoliCameraItem
import net.ralmero.DisplayUtils

/**
 * currentCode is compared with each item's code to pick the in-use label for the camera that is
 * already active.
 */
class CameraDetailPopup(
    @JvmField val activity2: AppCompatActivity,
    items: List<RoliCameraItem>,
    selectedCode: String,
    val currentCode: String,
    val onPrimaryAction: (RoliCameraItem) -> Unit,
    val onSecondaryAction: (RoliCameraItem) -> Unit,
    val onTertiaryAction: (RoliCameraItem) -> Unit
) : BasePopup(activity2) {

    companion object {
        const val previewWidthDp: Int = 64
        const val previewHeightDp: Int = 105
        const val buttonSizeDp: Int = 38
        const val pageWidthDp: Int = 244
        const val cornerRadiusDp: Int = 20

        @JvmStatic
        fun loadImage(view: ImageView, url: String) {
            val placeholder = ColorDrawable(Color.parseColor("#FF2A2A2A"))
            Glide.with(view)
                .load(url)
                .placeholder(placeholder)
                .error(ColorDrawable(Color.parseColor("#FF2A2A2A")))
                .apply(
                    RequestOptions()
                        .transform(CenterCrop())
                )
                .into(view)
        }
    }

    @JvmField
    val cameras = ArrayList<RoliCameraItem>(items.filter { it.remoteCamera != null })
    private val adapter = CameraPagerAdapter(this)

    /**
     * Starts on the page whose code matches selectedCode, else page 0; for codes [a, b, c] and
     * selectedCode c this gives 2, and an unknown code gives -1, which becomes 0.
     */
    var currentIndex = cameras.indexOfFirst { it.code == selectedCode }.takeIf { it >= 0 } ?: 0
    @JvmField
    var switchPending = false
    @JvmField
    var swipeOffset = 0f
    /**
     * These views are assigned only in createContentView, so reading them earlier throws;
     * updateButtons checks isInitialized for the badge and arrows.
     */
    private lateinit var detailContentView: FrameLayout
    private lateinit var clipContainer: FrameLayout
    lateinit var cameraPager: ViewPager
    private lateinit var previousButton: ImageView
    private lateinit var nextButton: ImageView
    private lateinit var actionButton: TextView
    private lateinit var trialBadge: TextView

    override fun createContentView(): View {
        val root = FrameLayout(activity2).apply {
            setBackgroundColor(0)
            isClickable = true
            // The root fills the popup and is clickable, so a tap outside the content reaches the
            // shared listener with code 0.
            setOnClickListener(CameraItemClickListener(this@CameraDetailPopup, 0))
        }

        detailContentView = FrameLayout(activity2).apply {
            isClickable = true
            setBackgroundColor(0)
            // The empty listener consumes taps on the content so they do not fall through to the
            // root's code 0 listener.
            setOnClickListener {}
        }

        clipContainer = FrameLayout(activity2).apply {
            // Clipping to the background outline makes the pager's pages follow the rounded top
            // corners of the gradient below.
            clipToOutline = true
            outlineProvider = ViewOutlineProvider.BACKGROUND
            val radius = DisplayUtils.dpToPx(context, 20).toFloat()
            // The gradient runs from transparent at the top to a dark color at the bottom.
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0, Color.parseColor("#FF1A1A1A"))
            ).apply {
                // Only the top corners are rounded
                cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            }
        }

        root.addView(detailContentView, FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM))

        // Added to the root after the content, so the arrows draw above the pager and are centered
        // vertically over the whole popup; the layer itself does not take clicks, only its
        // children do.
        val arrowsLayer = FrameLayout(activity2).apply {
            isClickable = false
        }

        previousButton = createArrowIcon(R.mipmap.camera_detail_prev_icon).apply {
            setOnClickListener { moveBy(-1) }
        }
        arrowsLayer.addView(
            previousButton,
            FrameLayout.LayoutParams(DisplayUtils.dpToPx(arrowsLayer.context, 51), DisplayUtils.dpToPx(arrowsLayer.context, 44), Gravity.START or Gravity.CENTER_VERTICAL)
        )

        nextButton = createArrowIcon(R.mipmap.camera_detail_next_icon).apply {
            setOnClickListener { moveBy(1) }
        }
        arrowsLayer.addView(
            nextButton,
            FrameLayout.LayoutParams(DisplayUtils.dpToPx(arrowsLayer.context, 51), DisplayUtils.dpToPx(arrowsLayer.context, 44), Gravity.END or Gravity.CENTER_VERTICAL)
        )

        root.addView(arrowsLayer, FrameLayout.LayoutParams(-1, -1))

        cameraPager = ViewPager(activity2).apply {
            // Keeps one page on each side of the current page created.
            offscreenPageLimit = 1
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

                override fun onPageSelected(position: Int) {
                    // Records the new page before updateButtons, which reads the pager again and
                    // refreshes the label, badge and arrows.
                    currentIndex = position.coerceIn(0, cameras.lastIndex)
                    updateButtons()
                }

                override fun onPageScrollStateChanged(state: Int) = Unit
            })
        }
        clipContainer.addView(
            cameraPager,
            FrameLayout.LayoutParams(-1, -1)
        )
        detailContentView.addView(
            clipContainer,
            FrameLayout.LayoutParams(-1, -1)
        )

        // The handle gives a 64 by 10 dp touch area around a 42 by 4 dp grey bar, and taps go to
        // the listener with code 1.
        val dragHandle = FrameLayout(activity2).apply {
            isClickable = true
            setOnClickListener(CameraItemClickListener(this@CameraDetailPopup, 1))
        }
        dragHandle.addView(
            View(dragHandle.context).apply {
                background = DisplayUtils.roundedBackground(Color.parseColor("#FF999999"), DisplayUtils.dpToPx(context, 2))
            },
            FrameLayout.LayoutParams(DisplayUtils.dpToPx(dragHandle.context, 42), DisplayUtils.dpToPx(dragHandle.context, 4), Gravity.CENTER)
        )
        detailContentView.addView(
            dragHandle,
            FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(activity2, 64),
                DisplayUtils.dpToPx(activity2, 10),
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            ).apply {
                topMargin = DisplayUtils.dpToPx(activity2, 12)
            }
        )

        val bottomArea = LinearLayout(activity2).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(DisplayUtils.dpToPx(context, 42), 0, DisplayUtils.dpToPx(context, 42), DisplayUtils.dpToPx(context, 54))
            setBackgroundColor(0)
        }

        // The badge uses code 5 and the action button code 4 on the shared listener.
        trialBadge = TextView(activity2).apply {
            text = "免费试用"
            gravity = Gravity.CENTER
            setIncludeFontPadding(false)
            DisplayUtils.setTextSizeSp(this, 14)
            setTextColor(ContextCompat.getColor(context, R.color.white))
            background = DisplayUtils.roundedBackground(Color.parseColor("#4D000000"), DisplayUtils.dpToPx(context, 14))
            setOnClickListener(CameraItemClickListener(this@CameraDetailPopup, 5))
        }
        bottomArea.addView(
            trialBadge,
            LinearLayout.LayoutParams(DisplayUtils.dpToPx(bottomArea.context, 78), DisplayUtils.dpToPx(bottomArea.context, 28)).apply {
                bottomMargin = DisplayUtils.dpToPx(bottomArea.context, 10)
            }
        )

        actionButton = TextView(activity2).apply {
            gravity = Gravity.CENTER
            setIncludeFontPadding(false)
            DisplayUtils.setTextSizeSp(this, 16)
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            background = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(ContextCompat.getColor(context, R.color.bg1), ContextCompat.getColor(context, R.color.bg2))
            ).apply {
                // actionContext returns activity2, so the radius is 14 dp converted with the
                // activity's density.
                cornerRadius = DisplayUtils.dpToPx(this@apply.let { actionContext() }, 14).toFloat()
            }
            setOnClickListener(CameraItemClickListener(this@CameraDetailPopup, 4))
        }
        bottomArea.addView(
            actionButton,
            LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(bottomArea.context, 56))
        )
        // The 148 dp bottom area lies over the lower part of the pager, because FrameLayout stacks
        // its children.
        detailContentView.addView(
            bottomArea,
            FrameLayout.LayoutParams(-1, DisplayUtils.dpToPx(activity2, 148), Gravity.BOTTOM)
        )

        return root
    }

    private fun actionContext() = activity2

    override fun getContentHeight(): Int = -1

    /**
     * A color value of 0 is fully transparent, so no dimming mask is drawn.
     */
    override fun getMaskColor(): Int = 0

    /**
     * The top margin equals the cornerRadiusDp of 20 dp, converted to pixels.
     */
    override fun getTopMargin(): Int = DisplayUtils.dpToPx(activity2, cornerRadiusDp)

    override fun getBottomMargin(): Int {
        // Looks up the system navigation bar height; when the resource is missing the id is 0 and
        // the margin is 0.
        val resourceId = activity2.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) activity2.resources.getDimensionPixelSize(resourceId) else 0
    }

    override fun onBeforeShow() {
        // Setting the current item without smooth scroll jumps straight to the starting page;
        // updateButtons runs explicitly because no page-selected callback fires when the start
        // index is already 0.
        cameraPager.adapter = adapter
        cameraPager.setCurrentItem(currentIndex, false)
        updateButtons()
    }

    private fun createArrowIcon(iconRes: Int): ImageView {
        return ImageView(activity2).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(iconRes)
            setPadding(DisplayUtils.dpToPx(context, 4), DisplayUtils.dpToPx(context, 4), DisplayUtils.dpToPx(context, 4), DisplayUtils.dpToPx(context, 4))
        }
    }

    fun updateButtons() {
        // Re-reads the pager's position so the cursor matches the page that is actually shown.
        currentIndex = cameraPager.currentItem.coerceIn(0, cameras.lastIndex)
        val current = cameras.getOrNull(currentIndex)
        val state = current?.let { item ->
            val camera = item.remoteCamera

            // The first match wins: no camera, then the in-use camera, owned, VIP, pay, and
            // otherwise unavailable. So an in-use camera that is also VIP still gets the in-use
            // label.
            when {
                camera == null -> "使用相机"
                item.code == currentCode -> "当前使用"
                RoliCameraEntitlement.hasCamera(camera) -> "使用相机"
                RoliCameraEntitlement.isVipCamera(camera) -> "订阅后使用"
                // A non-blank priceText is appended after the unlock label; a null or blank price
                // leaves the label alone.
                RoliCameraEntitlement.isPayCamera(camera) -> camera.priceText.takeIf { it.isNullOrBlank() == false }?.let { "解锁相机 $it" } ?: "解锁相机"
                else -> "暂不可用"
            }
        }

        // state is null only when no item exists at currentIndex, and then the button text is
        // cleared.
        actionButton.text = state.orEmpty()

        if (::trialBadge.isInitialized) {
            val remoteCamera = current?.remoteCamera
            // The badge shows only for a trial camera that is not yet owned and still has free
            // uses. INVISIBLE keeps its space, so the action button does not move.
            val shouldShowTrialBadge = remoteCamera != null &&
                RoliCameraEntitlement.isTrial(remoteCamera) &&
                !RoliCameraEntitlement.hasCamera(remoteCamera) &&
                RoliCameraEntitlement.hasFreeCount(remoteCamera)
            trialBadge.visibility = if (shouldShowTrialBadge) View.VISIBLE else View.INVISIBLE
        }

        if (::previousButton.isInitialized && ::nextButton.isInitialized) {
            val disabledAlpha = 0.35f
            // With three cameras, index 0 disables only previous, index 2 disables only next, and
            // disabled arrows are dimmed to 0.35 alpha.
            previousButton.isEnabled = currentIndex > 0
            nextButton.isEnabled = currentIndex < cameras.lastIndex
            previousButton.alpha = if (previousButton.isEnabled) 1f else disabledAlpha
            nextButton.alpha = if (nextButton.isEnabled) 1f else disabledAlpha
        }
    }

    fun moveBy(delta: Int) {
        // The target is clamped to the list bounds, so moving past either end gives the current
        // index and nothing happens. Otherwise the pager animates to the target, and its
        // page-selected callback updates currentIndex.
        val target = (currentIndex + delta).coerceIn(0, cameras.lastIndex)
        if (target != currentIndex) {
            cameraPager.setCurrentItem(target, true)
        }
    }

}
