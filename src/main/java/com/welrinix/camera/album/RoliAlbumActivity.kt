/*
 * Shows the saved photos as a three-column grid with a camera-group filter, a selection mode for
 * bulk delete or saving to the system gallery, and a long-press live-video preview. loadAlbum
 * reads photos on the IO dispatcher through RoliAlbumRepository, derives the groups, drops a group
 * code that no longer exists, prunes the selection and calls render. render pushes every piece of
 * screen state into the views and the adapter, then rebuilds the group panel. The activity fields
 * are read directly by the inner PhotoAdapter and PhotoHolder. Overlay show and hide animations
 * are serialised by the groupOverlayAnimating flag.
 */
package com.welrinix.camera.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welrinix.camera.R
import app.common.ToastHelper
import app.BaseActivity
import net.ralmero.DisplayUtils
import binding.ActivityRoliAlbumBinding
import binding.ItemRoliAlbumPhotoBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each state change goes through a field update followed by render(), so the views never hold
 * state of their own beyond the running animations.
 */
class RoliAlbumActivity : BaseActivity<ActivityRoliAlbumBinding>() {

    companion object {
        /**
         * Hiding runs the panel slide and then the overlay fade one after the other, so a full
         * hide takes 220 + 120 = 340 ms.
         */
        private const val GROUP_PANEL_ANIMATION_DURATION_MS = 220L
        private const val GROUP_OVERLAY_FADE_DURATION_MS = 120L
        private const val COLUMN_COUNT = 3

        /**
         * Starts the screen as a plain activity, so the caller gets no result back.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RoliAlbumActivity::class.java))
        }
    }

    private val photoAdapter = PhotoAdapter()
    private var allPhotos: List<RoliAlbumPhoto> = emptyList()
    private var groups: List<RoliAlbumGroup> = emptyList()
    /**
     * "all" is a sentinel meaning no filter: currentPhotos returns allPhotos unchanged, and
     * loadAlbum falls back to it when the chosen group disappears.
     */
    private var currentGroupCode = "all"
    private var selectMode = false
    /**
     * Holds photo ids, not positions. loadAlbum trims it to the current group, and entering or
     * leaving select mode empties it.
     */
    private val selectedPhotoIds = linkedSetOf<Long>()
    /**
     * True from the start of a show or hide until its last end action, and while it is true
     * further toggle and hide requests are ignored.
     */
    private var groupOverlayAnimating = false
    /**
     * Stays false until initData has run, so onResume does not load the album before the first
     * load has been requested.
     */
    private var initialized = false

    val pageName: String = "album"

    /**
     * A detail screen that returns RESULT_OK triggers a full reload, because the photos may have
     * changed there.
     */
    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            loadAlbum()
        }
    }

    override fun getViewBinding() = ActivityRoliAlbumBinding.inflate(layoutInflater)

    override fun initData() {
        initialized = true
        loadAlbum()
    }

    override fun initView() {
        binding.photoList.layoutManager = GridLayoutManager(this, COLUMN_COUNT)
        binding.photoList.adapter = photoAdapter
        // The 3 dp spacing is converted to pixels once and split between the cells by
        // PhotoSpacingDecoration.
        binding.photoList.addItemDecoration(PhotoSpacingDecoration(DisplayUtils.dpToPx(this, 3)))
        binding.backButton.setOnClickListener { handleBack() }
        binding.backToCameraButton.setOnClickListener { finish() }
        binding.emptyShootButton.setOnClickListener { finish() }
        binding.groupButton.setOnClickListener {
            // The group list opens only outside select mode and only when at least one group
            // exists.
            if (!selectMode && groups.isNotEmpty()) {
                toggleGroupOverlay()
            }
        }
        // One button does two jobs: outside select mode it enters the mode, and inside it toggles
        // select-all for the current group.
        binding.selectButton.setOnClickListener {
            if (selectMode) {
                toggleSelectAll()
            } else {
                enterSelectMode()
            }
        }
        binding.groupOverlay.setOnClickListener { hideGroupOverlay() }
        // Swallow clicks on the panel so they don't close the overlay
        binding.groupPanel.setOnClickListener { }
        binding.groupPanelScroll.setOnClickListener { }
        binding.deleteButton.setOnClickListener { deleteSelectedPhotos() }
        binding.downloadButton.setOnClickListener { saveSelectedPhotosToSystemAlbum() }
    }

    /**
     * Back closes the group overlay first, then leaves select mode, and only then finishes the
     * screen.
     */
    override fun onBackPressed() {
        handleBack()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each return to the screen after setup, so photos added or removed elsewhere
        // show up.
        if (initialized) {
            loadAlbum()
        }
    }

    /**
     * Only the repository read runs on IO. The result is applied on the scope's main dispatcher,
     * where the views are touched.
     */
    private fun loadAlbum() {
        lifecycleScope.launch {
            val photos = withContext(Dispatchers.IO) {
                RoliAlbumRepository.loadPhotos(this@RoliAlbumActivity)
            }
            allPhotos = photos
            groups = RoliAlbumRepository.buildGroups(photos)
            // If the selected camera group no longer exists, for example because its last photo
            // was deleted, the filter falls back to all photos.
            if (groups.none { it.cameraCode == currentGroupCode }) {
                currentGroupCode = "all"
            }
            // Keeps only ids that are still visible in the current group, so deleted photos and
            // photos in other groups are not counted or acted on.
            selectedPhotoIds.retainAll(currentPhotos().map { it.id }.toSet())
            render()
        }
    }

    private fun render() {
        val photos = currentPhotos()
        // Visibility depends on the whole library, not on the filtered group, so the empty state
        // appears only when there are no photos at all.
        binding.photoList.isVisible = allPhotos.isNotEmpty()
        binding.emptyState.isVisible = allPhotos.isEmpty()
        binding.selectButton.isVisible = allPhotos.isNotEmpty()
        binding.backToCameraButton.isVisible = !selectMode
        binding.bottomActionBar.isVisible = selectMode
        binding.selectCheckText.isVisible = selectMode
        binding.selectText.text = getString(
            if (selectMode) R.string.album_select_all else R.string.album_select
        )
        binding.selectCheckText.isSelected = isCurrentGroupAllSelected()
        binding.groupButton.isEnabled = !selectMode && allPhotos.isNotEmpty()
        binding.titleArrow.isVisible = !selectMode && allPhotos.isNotEmpty()
        binding.titleText.text = currentGroupName()
        // Shows the size of the whole selection set, which loadAlbum has limited to the current
        // group.
        binding.selectedCountText.text = getString(R.string.album_selected_count, selectedPhotoIds.size)
        photoAdapter.submit(photos)
        renderGroups()
    }

    private fun renderGroups() {
        // The panel is rebuilt from scratch on every render, so the highlight for the chosen group
        // is always current.
        binding.groupPanel.removeAllViews()
        groups.forEachIndexed { index, group ->
            val item = LayoutInflater.from(this)
                .inflate(R.layout.item_roli_album_group, binding.groupPanel, false)
            val thumb = item.findViewById<ImageView>(R.id.groupThumb)
            val name = item.findViewById<TextView>(R.id.groupName)
            val count = item.findViewById<TextView>(R.id.groupCount)
            name.text = group.cameraName
            count.text = group.count.toString()
            val selected = group.cameraCode == currentGroupCode
            name.setTextColor(ContextCompat.getColor(this, if (selected) R.color.bg1 else R.color.text1))
            // The thumbnail is picked in this order: the "all" group always uses its preview
            // image; an original-camera group without an icon uses the bundled drawable; any other
            // group uses its icon URL and otherwise its preview image.
            val thumbSource = if (group.cameraCode == "all") {
                group.previewUri
            } else {
                when {
                    group.cameraCode.isOriginalCameraCode() &&
                        group.cameraIconUrl.isNullOrBlank() -> {
                        R.drawable.roli_original_camera_icon
                    }
                    !group.cameraIconUrl.isNullOrBlank() -> group.cameraIconUrl
                    else -> group.previewUri
                }
            }
            Glide.with(thumb)
                .asDrawable()
                .load(thumbSource)
                .placeholder(R.drawable.roli_camera_album_thumb)
                .error(R.drawable.roli_camera_album_thumb)
                .into(thumb)
            // Choosing a group changes the filter, closes the overlay, and leaves select mode;
            // exitSelectMode clears the selection and calls render, which applies the new filter.
            item.setOnClickListener {
                currentGroupCode = group.cameraCode
                hideGroupOverlay()
                exitSelectMode()
            }
            binding.groupPanel.addView(item)
            // Dividers go only between items, so n groups add n - 1 dividers, which matches the
            // sum in groupPanelVisibleHeight.
            if (index < groups.lastIndex) {
                binding.groupPanel.addView(
                    android.view.View(this).apply {
                        setBackgroundColor(Color.parseColor("#FFF3F3F3"))
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DisplayUtils.dpToPx(context, 1)
                        )
                    }
                )
            }
        }
        updateGroupPanelHeight()
    }

    private fun updateGroupPanelHeight() {
        val params = binding.groupPanelScroll.layoutParams
        val targetHeight = groupPanelVisibleHeight()
        // Skips the layout-params update when the height is unchanged, so repeated renders do not
        // request another layout.
        if (params.height == targetHeight) return
        params.height = targetHeight
        binding.groupPanelScroll.layoutParams = params
    }

    /**
     * The content height is 28 dp of padding plus 55 dp per group plus 1 dp per divider. With 3
     * groups that is 28 + 165 + 2 = 195 dp. The cap is the overlay height, or the screen height
     * minus the top bar before layout, minus 24 dp, and it is never less than 220 dp. Long lists
     * scroll inside that cap.
     */
    private fun groupPanelVisibleHeight(): Int {
        val scrollPadding = DisplayUtils.dpToPx(this, 28)
        val groupHeight = DisplayUtils.dpToPx(this, 55)
        val dividerHeight = DisplayUtils.dpToPx(this, 1)
        val contentHeight = scrollPadding +
            groupHeight * groups.size +
            dividerHeight * (groups.size - 1).coerceAtLeast(0)
        val availableHeight = (
            if (binding.groupOverlay.height > 0) {
                binding.groupOverlay.height
            } else {
                resources.displayMetrics.heightPixels - binding.topBar.height
            }
            ) - DisplayUtils.dpToPx(this, 24)
        val minimumVisibleHeight = DisplayUtils.dpToPx(this, 220)
        val maxHeight = availableHeight.coerceAtLeast(minimumVisibleHeight)
        return contentHeight.coerceAtMost(maxHeight)
    }

    /**
     * The panel starts one full panel height above its place and slides down while the dimmed
     * overlay fades in. The flag clears when the slide ends.
     */
    private fun showGroupOverlay() {
        groupOverlayAnimating = true
        binding.groupOverlay.isVisible = true
        binding.groupOverlay.alpha = 0f
        binding.titleArrow.animate().rotation(180f).setDuration(GROUP_OVERLAY_FADE_DURATION_MS).start()
        binding.groupPanelScroll.translationY = groupPanelHiddenTranslation().toFloat()
        binding.groupOverlay.animate()
            .alpha(1f)
            .setDuration(GROUP_OVERLAY_FADE_DURATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .start()
        binding.groupPanelScroll.animate()
            .translationY(0f)
            .setDuration(GROUP_PANEL_ANIMATION_DURATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { groupOverlayAnimating = false }
            .start()
    }

    private fun hideGroupOverlay() {
        // Requests are ignored while the overlay is hidden or still animating, so a tap during the
        // open animation does not start a competing hide.
        if (!binding.groupOverlay.isVisible || groupOverlayAnimating) return
        groupOverlayAnimating = true
        binding.titleArrow.animate().rotation(0f).setDuration(GROUP_OVERLAY_FADE_DURATION_MS).start()
        // Cancels any running fade-in and forces full opacity, so the slide-up always starts from
        // a fully shown overlay.
        binding.groupOverlay.animate().cancel()
        binding.groupOverlay.alpha = 1f
        binding.groupPanelScroll.animate()
            .translationY(groupPanelHiddenTranslation().toFloat())
            .setDuration(GROUP_PANEL_ANIMATION_DURATION_MS)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                // The fade starts only after the slide finishes. Its end action restores alpha and
                // translation, so the next show starts from a known state.
                binding.groupOverlay.animate()
                    .alpha(0f)
                    .setDuration(GROUP_OVERLAY_FADE_DURATION_MS)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction {
                        binding.groupOverlay.isVisible = false
                        binding.groupOverlay.alpha = 1f
                        binding.groupPanelScroll.translationY = 0f
                        groupOverlayAnimating = false
                    }
                    .start()
            }
            .start()
    }

    private fun toggleGroupOverlay() {
        if (groupOverlayAnimating) return
        if (binding.groupOverlay.isVisible) hideGroupOverlay() else showGroupOverlay()
    }

    private fun groupPanelHiddenTranslation(): Int {
        // Before the first layout the measured height is 0, so the computed height is used for the
        // off-screen offset.
        val panelHeight = binding.groupPanelScroll.height.takeIf { it > 0 } ?: groupPanelVisibleHeight()
        return -panelHeight
    }

    private fun currentGroupName(): String {
        // Falls back to the "all works" label when no group matches, for example while groups is
        // still empty.
        return groups.firstOrNull { it.cameraCode == currentGroupCode }?.cameraName
            ?: getString(R.string.album_all_works)
    }

    private fun currentPhotos(): List<RoliAlbumPhoto> {
        return if (currentGroupCode == "all") {
            allPhotos
        } else {
            allPhotos.filter { it.cameraCode == currentGroupCode }
        }
    }

    private fun enterSelectMode() {
        selectMode = true
        selectedPhotoIds.clear()
        hideGroupOverlay()
        render()
    }

    private fun exitSelectMode() {
        selectMode = false
        selectedPhotoIds.clear()
        render()
    }

    private fun handleBack() {
        when {
            binding.groupOverlay.isVisible -> hideGroupOverlay()
            selectMode -> exitSelectMode()
            else -> finish()
        }
    }

    /**
     * An empty group never counts as fully selected, so the select-all check stays off for it.
     */
    private fun isCurrentGroupAllSelected(): Boolean {
        val photos = currentPhotos()
        return photos.isNotEmpty() && photos.all { it.id in selectedPhotoIds }
    }

    private fun togglePhotoSelection(photo: RoliAlbumPhoto) {
        if (photo.id in selectedPhotoIds) {
            selectedPhotoIds.remove(photo.id)
        } else {
            selectedPhotoIds.add(photo.id)
        }
        render()
    }

    /**
     * Adds or removes only the current group's ids, so the whole group ends up either fully
     * selected or fully cleared.
     */
    private fun toggleSelectAll() {
        val photos = currentPhotos()
        if (photos.isEmpty()) return
        if (isCurrentGroupAllSelected()) {
            photos.forEach { selectedPhotoIds.remove(it.id) }
        } else {
            photos.forEach { selectedPhotoIds.add(it.id) }
        }
        render()
    }

    private fun deleteSelectedPhotos() {
        // Only selected photos that are visible in the current group are deleted.
        val selected = currentPhotos().filter { it.id in selectedPhotoIds }
        if (selected.isEmpty()) {
            ToastHelper.showBottomToast(getString(R.string.album_select_photo_tips))
            return
        }
        lifecycleScope.launch {
            val confirmed = RoliAlbumDeleteConfirmDialog(this@RoliAlbumActivity).showResult()
            // A null or false result from the dialog means no confirmation, and nothing is
            // deleted.
            if (confirmed != true) return@launch

            showLoading(getString(R.string.album_deleting), false, false)
            val success = withContext(Dispatchers.IO) {
                RoliAlbumRepository.deletePhotos(this@RoliAlbumActivity, selected)
            }
            hideLoading(false)
            // A false result from the repository produces the partial-failure message. In both
            // cases the screen leaves select mode and reloads.
            ToastHelper.showBottomToast(
                if (success) getString(R.string.album_delete_success)
                else getString(R.string.album_delete_partial_failed)
            )
            // Select mode is reset here without calling render, because loadAlbum renders once the
            // reload finishes.
            selectMode = false
            selectedPhotoIds.clear()
            loadAlbum()
        }
    }

    private fun saveSelectedPhotosToSystemAlbum() {
        // Saving leaves the selection and select mode unchanged, so the same photos can still be
        // deleted afterwards.
        val selected = currentPhotos().filter { it.id in selectedPhotoIds }
        if (selected.isEmpty()) {
            ToastHelper.showBottomToast(getString(R.string.album_select_photo_tips))
            return
        }

        lifecycleScope.launch {
            showLoading(getString(R.string.album_saving_to_system), false, false)
            val success = withContext(Dispatchers.IO) {
                RoliAlbumRepository.savePhotosToSystemAlbum(this@RoliAlbumActivity, selected)
            }
            hideLoading(false)
            ToastHelper.showBottomToast(
                if (success) getString(R.string.album_saved_to_system)
                else getString(R.string.album_save_to_system_failed)
            )
        }
    }

    inner class PhotoAdapter : RecyclerView.Adapter<PhotoHolder>() {
        private val items = mutableListOf<RoliAlbumPhoto>()

        /**
         * Replaces the whole list and rebinds every visible cell, which also refreshes the check
         * marks after each render.
         */
        fun submit(data: List<RoliAlbumPhoto>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_roli_album_photo, parent, false)
            return PhotoHolder(ItemRoliAlbumPhotoBinding.bind(view))
        }

        override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
            holder.bind(items[position])
        }

        /**
         * Stops any preview before the holder is reused, so a recycled cell does not keep playing
         * the previous photo's video.
         */
        override fun onViewRecycled(holder: PhotoHolder) {
            holder.stopLivePreview()
            super.onViewRecycled(holder)
        }

        override fun getItemCount(): Int = items.size
    }

    inner class PhotoHolder(
        private val itemBinding: ItemRoliAlbumPhotoBinding
    ) : RecyclerView.ViewHolder(itemBinding.root) {

        private var boundPhoto: RoliAlbumPhoto? = null

        init {
            // Ends a live preview when the finger lifts or the gesture is cancelled. It returns
            // false, so click and long-click handling still run.
            itemView.setOnTouchListener { _, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> stopLivePreview()
                }
                false
            }
        }

        fun bind(photo: RoliAlbumPhoto) {
            // boundPhoto is set before stopLivePreview, so the live badge is restored according to
            // this photo and not the previously bound one.
            boundPhoto = photo
            stopLivePreview()
            val selected = photo.id in selectedPhotoIds
            itemBinding.selectedScrim.isVisible = selected
            itemBinding.checkView.isVisible = selectMode
            itemBinding.checkView.isSelected = selected
            itemBinding.liveBadge.isVisible = photo.isLive() && !selectMode
            Glide.with(itemBinding.photoImage)
                .asDrawable()
                .load(photo.uri)
                .transform(
                    MultiTransformation(
                        RoliAlbumThumbnailTransformation(),
                        RoundedCorners(DisplayUtils.dpToPx(this@RoliAlbumActivity, 4))
                    )
                )
                .placeholder(R.drawable.roli_camera_gallery_placeholder_bg)
                .error(R.drawable.roli_camera_gallery_placeholder_bg)
                .into(itemBinding.photoImage)
            // In select mode a tap toggles the photo. Otherwise it opens the detail screen with
            // the current group code, and the result listener reloads if that screen reports
            // changes.
            itemView.setOnClickListener {
                if (selectMode) {
                    togglePhotoSelection(photo)
                } else {
                    detailLauncher.launch(
                        RoliAlbumDetailActivity.intent(this@RoliAlbumActivity, photo.id, currentGroupCode)
                    )
                }
            }
            // Outside select mode a long press first tries the live preview. If the photo has no
            // live video, the long press turns on select mode and selects the photo. Inside select
            // mode it toggles the photo. The event is always consumed.
            itemView.setOnLongClickListener {
                if (!selectMode && startLivePreview(photo)) {
                    true
                } else {
                    if (!selectMode) selectMode = true
                    togglePhotoSelection(photo)
                    true
                }
            }
        }

        fun stopLivePreview() {
            // Any exception from stopping the video is swallowed, so the cell still falls back to
            // showing the still image.
            runCatching { itemBinding.liveVideoView.stop() }
            itemBinding.liveVideoView.isVisible = false
            itemBinding.photoImage.isVisible = true
            val photo = boundPhoto
            itemBinding.liveBadge.isVisible = photo?.isLive() == true && !selectMode
        }

        /**
         * Returns false when the repository gives no video URI for the photo, which lets the long
         * press fall back to selection.
         */
        private fun startLivePreview(photo: RoliAlbumPhoto): Boolean {
            val videoUri = RoliAlbumRepository.liveVideoUri(this@RoliAlbumActivity, photo) ?: return false
            itemBinding.liveBadge.isVisible = false
            itemBinding.liveVideoView.isVisible = true
            itemBinding.liveVideoView.apply {
                this.videoUri = videoUri
                // The still image is hidden only if the holder is still bound to the same photo,
                // because the holder may have been rebound to another photo before the video
                // became ready.
                onReady = {
                    if (boundPhoto?.id == photo.id) {
                        itemBinding.photoImage.isVisible = false
                    }
                }
                isLooping = false
                alpha = 0f
                if (isAvailable) start()
            }
            return true
        }
    }

    /**
     * Matches any code that contains "local:ORIGINAL", not only codes that equal it.
     */
    private fun String.isOriginalCameraCode(): Boolean {
        return contains("local:ORIGINAL")
    }

    class PhotoSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: android.view.View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Views with no adapter position get no offsets.
            if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) return
            // The spacing is split between the two sides: left gets the rounded-down half and
            // right gets the rest. For 3 px that is 1 px left and 2 px right, and the bottom gets
            // twice the spacing, 6 px.
            val half = spacing / 2
            outRect.left = half
            outRect.right = spacing - half
            outRect.bottom = spacing * 2
        }
    }
}
