/*
 * Builds a two-row picker panel and refreshes it from CameraUiState: camera presets on top, and
 * below them an effect strip next to a button that returns to capture. The constructor lays out
 * only the fixed views. Each bindState call rebuilds a strip's item views only when its list of
 * camera codes or effect ids differs from the list stored on the picker, then walks the stored
 * item views to update selection, loading, download and badge markers. The updater finds child
 * views by the string tags the builder set, so both must use the same tags. Item clicks go to each
 * picker's listener; the back button goes to this panel's listener.
 */
package com.welrinix.camera.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.welrinix.camera.R
import com.welrinix.camera.camera.CameraFilterPresets
import com.welrinix.camera.camera.CameraUiState
import com.welrinix.camera.camera.RoliBuiltInFilter
import com.welrinix.camera.camera.RoliCameraEntitlement
import com.welrinix.camera.camera.RoliCameraPreset
import com.welrinix.camera.camera.RoliCameraResourceManager
import com.welrinix.camera.camera.RoliRemoteEffectManager
import app.widget.EffectScrollView
import app.widget.PickerListener
import app.widget.PickerPanelListener
import app.widget.PresetScrollView
import net.ralmero.DisplayUtils

/**
 * The layout is vertical: the camera strip and the lower row share the height left after the top
 * padding and the 1 dp divider by weight 2 to 3. For example, 500 px left gives 200 px to the
 * strip and 300 px to the row.
 */
class RoliCameraPickerPanelView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Receives only the back-to-capture click from the button built in init; while it is null,
     * that click does nothing.
     */
    var listener: PickerListener? = null

    /**
     * Each picker gets its own PickerPanelListener wrapping this panel, and item clicks built in
     * bindState call through that picker's listener field.
     */
    val cameraPicker = PresetScrollView(context).apply {
        listener = PickerPanelListener(this@RoliCameraPickerPanelView)
    }
    /**
     * The effect strip is set up like the camera strip; bindState fills both strips' containers
     * and itemViews maps.
     */
    val effectPicker = EffectScrollView(context).apply {
        listener = PickerPanelListener(this@RoliCameraPickerPanelView)
    }

    init {
        // The return button is built before the panel layout so that it can be added as the last
        // child of the lower row.
        val returnCameraView = LinearLayout(context).apply {
            val ctx = context
            setBackground(ContextCompat.getDrawable(ctx, R.drawable.roli_return_camera_button_bg))
            gravity = Gravity.CENTER
            orientation = HORIZONTAL
            isClickable = true
            isFocusable = true
            addView(ImageView(context).apply {
                setImageResource(R.drawable.roli_return_camera_icon)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }, LayoutParams(DisplayUtils.dpToPx(context, 20), DisplayUtils.dpToPx(context, 20)))
            addView(TextView(context).apply {
                includeFontPadding = false
                text = context.getString(R.string.camera_back_to_capture)
                setTextColor(ContextCompat.getColor(context, R.color.white))
                DisplayUtils.setTextSizeSp(this, 16)
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = DisplayUtils.dpToPx(context, 6)
            })
            // The click is forwarded only when a listener is set at click time, so the listener
            // may be set after construction.
            setOnClickListener {
                listener?.onBackToCaptureClick()
            }
        }

        orientation = VERTICAL
        // With clipping off, children of this panel may draw outside their own bounds instead of
        // being cut at their edges.
        clipChildren = false
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        setPadding(0, DisplayUtils.dpToPx(context, 7), 0, 0)
        // Height 0 with a weight means the strip's height comes only from its weight share, not
        // from its content.
        addView(cameraPicker, LayoutParams(LayoutParams.MATCH_PARENT, 0, 2f))
        addView(View(context).apply {
            setBackgroundColor(Color.parseColor("#FFF4F4F4"))
        }, LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 1)))
        addView(LinearLayout(getContext()).apply {
            gravity = Gravity.TOP
            orientation = HORIZONTAL
            clipChildren = false
            // 13 dp of horizontal padding on each side and 16 dp on top; the effect strip and
            // button align to the top of the row.
            setPadding(DisplayUtils.dpToPx(context, 13), DisplayUtils.dpToPx(context, 16), DisplayUtils.dpToPx(context, 13), 0)
            // Width 0 with weight 1 gives the effect strip whatever width is left after the side
            // paddings, the 132 dp button and its 10 dp margin.
            addView(effectPicker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(returnCameraView, LayoutParams(DisplayUtils.dpToPx(context, 132), DisplayUtils.dpToPx(context, 56)).apply {
                leftMargin = DisplayUtils.dpToPx(context, 10)
            })
        }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 3f))
    }

    /**
     * Call again with every new state; work is kept small by rebuilding item views only when a
     * list of codes or ids changes, while markers are reapplied on every call.
     */
    fun bindState(state: CameraUiState) {
        val cameraItems = state.cameraItems
        val selectedCameraCode = state.selectedCameraCode
        val cameraLoadingCode = state.cameraLoadingCode

        val cameraContainer = cameraPicker.container
        val cameraItemViews = cameraPicker.itemViews
        // Lists are compared by order as well as content, so the same codes in a new order trigger
        // a rebuild. A changed label or icon under unchanged codes does not, and the old text and
        // image stay.
        val cameraCodes = cameraItems.map { it.code }
        // The item views are rebuilt only when the list of cameras changed.
        if (cameraCodes != cameraPicker.itemCodes) {
            // The new code list is stored before building, so the next call compares against it.
            cameraPicker.itemCodes = cameraCodes
            // The map and the container are both cleared so that no view from the old list is
            // updated or shown again.
            cameraItemViews.clear()
            cameraContainer.removeAllViews()
            for (item in cameraItems) {
                // Each camera item is 92 dp wide and as tall as the strip.
                val itemView = LinearLayout(cameraPicker.context).apply {
                    orientation = VERTICAL
                    gravity = Gravity.CENTER
                    clipChildren = false
                    layoutParams = LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 92), LinearLayout.LayoutParams.MATCH_PARENT)
                }
                // The 72 by 64 dp frame holds the 58 dp thumb at bottom centre, which leaves 6 dp
                // above the thumb. The 15 dp pro badge sits at top end with a 2 dp margin, so it
                // overlaps the top of the thumb.
                itemView.addView(FrameLayout(cameraPicker.context).apply {
                    clipChildren = false
                    layoutParams = LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 72), DisplayUtils.dpToPx(context, 64))
                    addView(FrameLayout(cameraPicker.context).apply {
                        tag = "thumb"
                        setBackground(ContextCompat.getDrawable(context, R.drawable.roli_camera_preset_thumb_normal))
                        setPadding(DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2))
                        addView(ImageView(cameraPicker.context).apply {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            // The ORIGINAL preset uses a bundled icon. Other presets load iconUrl
                            // with Glide only when it is not blank; otherwise the image stays
                            // empty over the thumb background.
                            if (item.localPreset == RoliCameraPreset.ORIGINAL) {
                                setImageResource(R.drawable.roli_original_camera_icon)
                            } else {
                                val iconUrl = item.iconUrl
                                if (!iconUrl.isNullOrBlank()) {
                                    Glide.with(this).load(item.iconUrl).into(this)
                                }
                            }
                        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                        // The loading overlay is a translucent layer over the whole thumb. It
                        // starts hidden, and the update loop below shows it.
                        addView(TextView(cameraPicker.context).apply {
                            tag = "loading"
                            text = "..."
                            gravity = Gravity.CENTER
                            includeFontPadding = false
                            DisplayUtils.setTextSizeSp(this, 10)
                            setTextColor(ContextCompat.getColor(context, R.color.white))
                            setBackgroundColor(Color.parseColor("#66000000"))
                            visibility = GONE
                        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                    }, FrameLayout.LayoutParams(DisplayUtils.dpToPx(cameraPicker.context, 58), DisplayUtils.dpToPx(cameraPicker.context, 58), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
                    // The badge starts hidden; the update loop shows it for VIP remote cameras.
                    addView(ImageView(cameraPicker.context).apply {
                        tag = "proBadge"
                        setImageResource(R.drawable.roli_camera_pro_badge)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        visibility = GONE
                    }, FrameLayout.LayoutParams(DisplayUtils.dpToPx(cameraPicker.context, 24), DisplayUtils.dpToPx(cameraPicker.context, 15), Gravity.TOP or Gravity.END).apply {
                        topMargin = DisplayUtils.dpToPx(cameraPicker.context, 2)
                    })
                })
                itemView.addView(LinearLayout(cameraPicker.context).apply {
                    gravity = Gravity.CENTER
                    orientation = HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 22)).apply {
                        topMargin = DisplayUtils.dpToPx(context, 3)
                    }
                    addView(TextView(cameraPicker.context).apply {
                        tag = "label"
                        text = item.label
                        gravity = Gravity.CENTER
                        includeFontPadding = false
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        DisplayUtils.setTextSizeSp(this, 10)
                        setTypeface(getTypeface(), android.graphics.Typeface.BOLD)
                        setTextColor(ContextCompat.getColor(context, R.color.text3))
                    }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))

                    // The download arrow starts hidden; the update loop decides whether it shows.
                    addView(ImageView(cameraPicker.context).apply {
                        tag = "download"
                        setImageResource(R.drawable.roli_camera_download_arrow)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        visibility = GONE
                    }, LinearLayout.LayoutParams(DisplayUtils.dpToPx(cameraPicker.context, 8), DisplayUtils.dpToPx(cameraPicker.context, 8)).apply {
                        leftMargin = DisplayUtils.dpToPx(cameraPicker.context, 2)
                        gravity = Gravity.CENTER_VERTICAL
                    })
                })
                // The click passes the item captured when this view was built. A later state with
                // the same codes does not rebuild, so the click still passes that earlier item
                // object.
                itemView.setOnClickListener {
                    cameraPicker.listener?.onCameraClick(item)
                }
                // Views are keyed by code. If two items share a code, only the last view stays in
                // the map and gets updates, though all of them are added to the container.
                cameraItemViews[item.code] = itemView
                cameraContainer.addView(itemView)
            }
        }
        // Items are replaced on every call, rebuild or not, so the lookups below read the current
        // state's objects.
        cameraPicker.items = cameraItems
        for ((cameraCode, itemView) in cameraItemViews) {
            // The first item with this code supplies the remote camera used for the download arrow
            // and the badge.
            val item = cameraPicker.items.firstOrNull { it.code == cameraCode }
            // A selected code that matches no item leaves every camera unselected.
            val isSelected = cameraCode == selectedCameraCode
            val cameraRemoteItem = item?.remoteCamera
            // Setting isSelected lets any state-list drawable on the item react to selection.
            itemView.isSelected = isSelected
            (itemView.findViewWithTag<TextView>("label"))?.apply {
                setTextColor(ContextCompat.getColor(cameraPicker.context, if (isSelected) R.color.bg3 else R.color.text3))
            }
            (itemView.findViewWithTag<TextView>("loading"))?.apply {
                // The loading overlay shows only for the camera that is currently loading.
                visibility = if (cameraCode == cameraLoadingCode) VISIBLE else GONE
            }
            (itemView.findViewWithTag<ImageView>("download"))?.apply {
                // The download arrow shows only for a remote camera whose resource is not cached.
                // A camera with no remote item never shows it.
                visibility =
                    if (cameraRemoteItem != null && !RoliCameraResourceManager.isCameraResourceCached(cameraRemoteItem)) VISIBLE
                    else GONE
            }
            (itemView.findViewWithTag<ImageView>("proBadge"))?.apply {
                // The pro badge shows only for remote cameras that RoliCameraEntitlement reports
                // as VIP.
                visibility =
                    if (cameraRemoteItem != null && RoliCameraEntitlement.isVipCamera(cameraRemoteItem)) VISIBLE
                    else GONE
            }
        }

        val effectItemViews = effectPicker.itemViews
        // Effect options come from CameraFilterPresets on every call, not from the state passed
        // in.
        val effectOptions = CameraFilterPresets.userEffectOptions
        val effectIds = effectOptions.map { it.stableId }
        // The item views are rebuilt only when the list of effects changed.
        if (effectIds != effectPicker.optionIds) {
            // The options are stored in both branches, so the update loop always looks up the
            // current list.
            effectPicker.options = effectOptions
            effectPicker.optionIds = effectIds
            effectItemViews.clear()
            val effectContainer = effectPicker.container
            effectContainer.removeAllViews()
            for (option in effectOptions) {
                val itemView = LinearLayout(effectPicker.context).apply {
                    orientation = VERTICAL
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    // Each effect item is 50 dp wide with a 36 dp square icon on top.
                    layoutParams = LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 50), LinearLayout.LayoutParams.WRAP_CONTENT)
                }
                itemView.addView(FrameLayout(effectPicker.context).apply {
                    layoutParams = LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 36), DisplayUtils.dpToPx(context, 36))
                    addView(ImageView(effectPicker.context).apply {
                        // A null icon becomes an empty string. That skips both the network and
                        // asset paths, leaves resourceName null and resId 0, and so shows
                        // getThumbResource(option).
                        var icon = option.icon ?: ""
                        // The prefix check ignores case, so "http" and "https" URLs both load from
                        // the network. The thumb resource is the placeholder and the error image.
                        if (icon.startsWith("http", ignoreCase = true)) {
                            Glide.with(this)
                                .load(icon)
                                .placeholder(EffectScrollView.getThumbResource(option))
                                .error(EffectScrollView.getThumbResource(option))
                                .into(this)
                        } else {
                            val iconFileName = if (!icon.isBlank()) icon else null
                            // An icon may be bundled as an asset, either as named or under effect_icon/ with a known image extension.
                            val resolvedAssetIcon = if (iconFileName != null) {
                                // Searching back from the last index is the same as taking the
                                // last dot. For example, "glow.png" gives dotIndex 4 and
                                // nameWithoutExt "glow", and a name with no dot is used whole.
                                val dotIndex = iconFileName.lastIndexOf(".", iconFileName.length - 1)
                                val nameWithoutExt = if (dotIndex == -1) iconFileName else iconFileName.substring(0, dotIndex)
                                listOf(
                                    iconFileName,
                                    "effect_icon/$iconFileName",
                                    "effect_icon/$nameWithoutExt.png",
                                    "effect_icon/$nameWithoutExt.jpg",
                                    "effect_icon/$nameWithoutExt.webp"
                                ).firstOrNull { candidate ->
                                    runCatching { effectPicker.context.assets.open(candidate).use {} }.isSuccess
                                }
                            } else null
                            // A resolved asset is loaded through Glide by its android_asset URI,
                            // with the same thumb fallbacks as the network path.
                            if (resolvedAssetIcon != null) {
                                Glide.with(this)
                                    .load("file:///android_asset/$resolvedAssetIcon")
                                    .placeholder(EffectScrollView.getThumbResource(option))
                                    .error(EffectScrollView.getThumbResource(option))
                                    .into(this)
                            } else {
                                // When no asset is found, the icon name without its extension is
                                // looked up as a resource; for example, "glow.png" becomes "glow".
                                val resourceName = if (icon.isBlank()) null else {
                                    val dotIndex = icon.lastIndexOf(".", icon.length - 1)
                                    if (dotIndex != -1) icon.substring(0, dotIndex) else icon
                                }
                                val resId = resourceName?.let {
                                    // mipmap is tried before drawable, and an id of 0 from
                                    // getIdentifier means no resource has that name.
                                    var id = effectPicker.resources.getIdentifier(it, "mipmap", effectPicker.context.packageName)
                                    if (id == 0) {
                                        id = effectPicker.resources.getIdentifier(it, "drawable", effectPicker.context.packageName)
                                    }
                                    id
                                } ?: 0
                                // When neither resource type matches, the picker's thumbnail for
                                // the option is used, so the icon is never left empty on this
                                // path.
                                setImageResource((if (resId != 0) resId else EffectScrollView.getThumbResource(option)))
                            }
                        }
                        // Scaling is set after the image request starts, but it applies to
                        // whatever image is finally shown: loaded, placeholder or resource.
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                    // The check mark is a 14 dp overlay at the icon's bottom end; it starts hidden
                    // and shows only on the selected effect.
                    addView(ImageView(effectPicker.context).apply {
                        tag = "check"
                        setImageResource(R.drawable.roli_check_white_selected)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        visibility = GONE
                    }, FrameLayout.LayoutParams(DisplayUtils.dpToPx(effectPicker.context, 14), DisplayUtils.dpToPx(effectPicker.context, 14), Gravity.BOTTOM or Gravity.END))
                })
                itemView.addView(LinearLayout(effectPicker.context).apply {
                    gravity = Gravity.CENTER
                    orientation = HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 18)).apply {
                        topMargin = DisplayUtils.dpToPx(context, 6)
                    }
                    addView(TextView(effectPicker.context).apply {
                        tag = "label"
                        text = option.label
                        gravity = Gravity.CENTER
                        includeFontPadding = false
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        DisplayUtils.setTextSizeSp(this, 10)
                        setTypeface(getTypeface(), android.graphics.Typeface.BOLD)
                        setTextColor(ContextCompat.getColor(context, R.color.text3))
                    }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))

                    addView(ImageView(effectPicker.context).apply {
                        tag = "download"
                        setImageResource(R.drawable.roli_camera_download_arrow)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        visibility = GONE
                    }, LinearLayout.LayoutParams(DisplayUtils.dpToPx(effectPicker.context, 8), DisplayUtils.dpToPx(effectPicker.context, 8)).apply {
                        leftMargin = DisplayUtils.dpToPx(effectPicker.context, 2)
                        gravity = Gravity.CENTER_VERTICAL
                    })
                })
                // As with cameras, the click passes the option captured at build time, not the
                // latest one from CameraFilterPresets.
                itemView.setOnClickListener {
                    effectPicker.listener?.onEffectClick(option)
                }
                // Views are keyed by stableId, so the update loop can match them with the current
                // options.
                effectItemViews[option.stableId] = itemView
                effectContainer.addView(itemView)
            }
        } else {
            effectPicker.options = effectOptions
        }
        // When the user filter's key is RoliBuiltInFilter.NONE, its effectId is ignored and no
        // effect is treated as selected.
        val effectSelectionId = if (state.userFilter.key == RoliBuiltInFilter.NONE) null else state.userFilter.effectId
        val selectedEffectId = effectSelectionId ?: ""
        for ((effectId, itemView) in effectItemViews) {
            // The option is looked up in the current list so the download check uses its latest
            // data.
            val option = effectPicker.options.firstOrNull { it.stableId == effectId }
            // An id that matches no stored view leaves every effect unselected.
            val isSelected = effectId == selectedEffectId
            itemView.isSelected = isSelected
            (itemView.findViewWithTag<TextView>("label"))?.apply {
                setTextColor(ContextCompat.getColor(effectPicker.context, if (isSelected) R.color.bg3 else R.color.text3))
            }
            (itemView.findViewWithTag<ImageView>("check"))?.apply {
                visibility = if (isSelected) VISIBLE else GONE
            }
            (itemView.findViewWithTag<ImageView>("download"))?.apply {
                // The selected effect never shows the download arrow. Other effects show it only
                // when RoliRemoteEffectManager.shouldShowDownload returns true for a matched
                // option.
                visibility =
                    if (!isSelected && option != null && RoliRemoteEffectManager.shouldShowDownload(option)) VISIBLE
                    else GONE
            }
        }
    }
}
