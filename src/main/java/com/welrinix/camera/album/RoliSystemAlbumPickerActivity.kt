/*
 * Shows the device's images in a three-column grid, lets the user filter them by album bucket and
 * pick up to nine, and returns the picked URIs to the caller. Once the permission callback
 * succeeds, loadSystemAlbum reads photos off the main thread, rebuilds the bucket groups and drops
 * stale selections, then calls render. render redraws the header, grid and group panel from shared
 * state: allPhotos, groups, currentGroupCode, selectedPhotoIds and selectMode. Taps on grid cells,
 * group rows and the top button change that state and call render again. The groupOverlayAnimating
 * flag keeps the overlay's show and hide animations from overlapping.
 */
package com.welrinix.camera.album

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.BaseActivity
import com.bumptech.glide.Glide
import com.welrinix.camera.R
import app.common.ImageSaver
import app.common.ToastHelper
import ui.binding.AlbumListBinding
import ui.binding.AlbumPhotoItemBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ralmero.DisplayUtils

class RoliSystemAlbumPickerActivity : BaseActivity<AlbumListBinding>() {

    /**
     * Inner adapter that reads selectedPhotoIds and selectMode from this activity each time a cell
     * is bound.
     */
    private val photoAdapter = PhotoAdapter()


    /**
     * A set, so an id is never stored twice; insertion order is kept, but confirmSelection returns
     * URIs in allPhotos order, not tap order.
     */
    private val selectedPhotoIds = linkedSetOf<Long>()
    /**
     * Main-looper handler used only to hide the max-selection banner after a delay.
     */
    private val toastHandler = Handler(Looper.getMainLooper())

    private var allPhotos: List<RoliSystemPhoto> = emptyList()
    private var groups: List<RoliSystemAlbumGroup> = emptyList()

    /**
     * "recent" is the no-filter code: currentPhotos returns every photo for it, and
     * loadSystemAlbum falls back to it when the stored bucket no longer exists.
     */
    private var currentGroupCode: String = "recent"
    /**
     * True from the start of a show or hide until its final end action; toggleGroupOverlay and
     * hideGroupOverlay ignore calls while it is set.
     */
    private var groupOverlayAnimating: Boolean = false
    /**
     * Drives check-mark visibility in every cell and the top check's selected state; set by the
     * top button or a first pick, cleared when the selection empties.
     */
    private var selectMode: Boolean = false
    /**
     * Set in initData so onResume does not reload before the permission request has run.
     */
    private var initialized = false
    private var hideToastRunnable: Runnable? = null

    override fun getViewBinding() = AlbumListBinding.inflate(layoutInflater)

    val pageName: String
        get() = "system_album_picker"

    override fun initView() {
        binding.photoList.layoutManager = GridLayoutManager(this, COLUMN_COUNT)
        binding.photoList.adapter = photoAdapter
        binding.photoList.addItemDecoration(PhotoSpacingDecoration(DisplayUtils.dpToPx(this, 3)))

        binding.backButton.setOnClickListener { handleBack() }
        // Ignored until a load has produced at least one group.
        binding.groupButton.setOnClickListener {
            if (groups.isNotEmpty()) {
                toggleGroupOverlay()
            }
        }
        binding.confirmTopButton.setOnClickListener { handleTopConfirmClick() }
        binding.floatingConfirmButton.setOnClickListener { confirmSelection() }
        binding.groupOverlay.setOnClickListener { hideGroupOverlay() }
        // Swallow clicks so taps on the panel don't reach the overlay and close it
        binding.groupPanel.setOnClickListener { }
    }

    override fun initData() {
        initialized = true
        requestAlbumPermission()
    }

    override fun onResume() {
        super.onResume()
        // Reloads only after an earlier load found photos, so picks of photos deleted while paused
        // are pruned; if the first load found none, resume does not reload.
        if (initialized && allPhotos.isNotEmpty()) {
            loadSystemAlbum()
        }
    }

    private fun requestAlbumPermission() {
        val rootView = binding.contentRoot
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        ImageSaver.requestPermissions(
            this,
            permissions,
            "\u76f8\u518c\u6743\u9650\u4f7f\u7528\u8bf4\u660e",
            "Lumo\u9700\u8981\u8bbf\u95ee\u76f8\u518c\u5b58\u50a8\u7684\u56fe\u7247\u89c6\u9891\u53ca\u5176\u4ed6\u591a\u5a92\u4f53\u5185\u5bb9\uff0c\u7528\u4e8e\u5bfc\u5165\u56fe\u7247",
            { _, denied, _ ->
                if (!(denied as List<*>?).isNullOrEmpty()) {
                    ToastHelper.showBottomToast(getString(R.string.album_permission_denied))
                    finish()
                } else {
                    loadSystemAlbum()
                }
            },
            rootView
        )
    }

    private fun loadSystemAlbum() {
        // Runs in lifecycleScope, so it is cancelled with the activity; the query runs on IO and
        // every state update below runs back on the main thread.
        lifecycleScope.launch {
            val photos = withContext(Dispatchers.IO) {
                RoliAlbumRepository.loadSystemPhotos(this@RoliSystemAlbumPickerActivity)
            }
            allPhotos = photos
            groups = RoliAlbumRepository.buildSystemGroups(photos)
            // Keeps the user's bucket across reloads when it still exists.
            if (groups.none { it.bucketId == currentGroupCode }) {
                currentGroupCode = "recent"
            }
            // Drops ids whose photos are gone from the fresh query; if none remain, select mode
            // ends too.
            selectedPhotoIds.retainAll(photos.map { it.id }.toSet())
            if (selectedPhotoIds.isEmpty()) {
                selectMode = false
            }
            render()
        }
    }

    private fun render() {
        val photos = currentPhotos()
        binding.confirmTopCheck.isSelected = selectMode
        // Empty-state visibility follows the whole library, not the current bucket.
        binding.photoList.isVisible = allPhotos.isNotEmpty()
        binding.emptyText.isVisible = allPhotos.isEmpty()
        binding.titleText.text = currentGroupName()
        // The count shows the size of the filtered list.
        binding.countText.text = getString(R.string.album_total_count, photos.size)
        binding.floatingConfirmButton.isVisible = selectedPhotoIds.isNotEmpty()
        binding.floatingCountBadge.text = selectedPhotoIds.size.toString()
        photoAdapter.submit(photos)
        renderGroups()
    }

    private fun currentPhotos(): List<RoliSystemPhoto> {
        return if (currentGroupCode == "recent") {
            allPhotos
        } else {
            allPhotos.filter { it.bucketId == currentGroupCode }
        }
    }

    private fun currentGroupName(): String {
        val matched = groups.firstOrNull { it.bucketId == currentGroupCode }
        // Used both for the "recent" code and for any code with no matching group.
        return matched?.bucketName ?: "\u6700\u8fd1\u9879\u76ee"
    }

    private fun renderGroups() {
        // The panel is rebuilt from scratch on every render, so click listeners always capture the
        // current group list.
        binding.groupPanel.removeAllViews()

        groups.forEachIndexed { index, group ->
            val itemView = LayoutInflater.from(this).inflate(
                R.layout.item_roli_system_album_group,
                binding.groupPanel,
                false
            )
            val root = itemView as LinearLayout
            val groupName = itemView.findViewById<TextView>(R.id.groupName)
            val groupCount = itemView.findViewById<TextView>(R.id.groupCount)
            val groupThumb = itemView.findViewById<ImageView>(R.id.groupThumb)

            val selected = group.bucketId == currentGroupCode
            groupName.text = group.bucketName
            groupCount.text = group.count.toString()
            // The row of the current bucket is drawn with the bg1 color, the others with text1.
            groupName.setTextColor(ContextCompat.getColor(this, if (selected) R.color.bg1 else R.color.text1))

            Glide.with(groupThumb)
                .asDrawable()
                .load(group.previewUri)
                .placeholder(R.drawable.roli_camera_gallery_placeholder_bg)
                .error(R.drawable.roli_camera_gallery_placeholder_bg)
                .into(groupThumb)

            // Starts the hide animation, then re-renders; the panel's rows are replaced while it
            // slides out.
            root.setOnClickListener {
                currentGroupCode = group.bucketId
                hideGroupOverlay()
                render()
            }

            binding.groupPanel.addView(root)

            // Dividers go only between rows: three groups get two dividers.
            if (index < groups.lastIndex) {
                binding.groupPanel.addView(View(this).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dpToPx(context, 1)
                    )
                    setBackgroundColor(Color.parseColor("#FFF3F3F3"))
                })
            }
        }
    }

    private fun toggleGroupOverlay() {
        if (groupOverlayAnimating) return
        if (binding.groupOverlay.visibility == View.VISIBLE) {
            hideGroupOverlay()
        } else {
            showGroupOverlay()
        }
    }

    private fun showGroupOverlay() {
        // The panel slide takes 220 ms and the overlay fade 120 ms, so only the panel's end action
        // clears the flag.
        groupOverlayAnimating = true
        binding.groupOverlay.visibility = View.VISIBLE
        binding.groupOverlay.alpha = 0f
        binding.titleArrow.animate().rotation(180f).setDuration(GROUP_OVERLAY_FADE_DURATION_MS).start()
        // The panel starts one panel height above its resting place and slides down to 0.
        binding.groupPanel.translationY = groupPanelHiddenTranslation()
        binding.groupOverlay.animate()
            .alpha(1f)
            .setDuration(GROUP_OVERLAY_FADE_DURATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .start()
        binding.groupPanel.animate()
            .translationY(0f)
            .setDuration(GROUP_PANEL_ANIMATION_DURATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                groupOverlayAnimating = false
            }
            .start()
    }

    private fun hideGroupOverlay() {
        // A tap that lands while the panel is still sliding in is dropped, not queued.
        if (binding.groupOverlay.visibility != View.VISIBLE || groupOverlayAnimating) return
        groupOverlayAnimating = true
        binding.titleArrow.animate().rotation(0f).setDuration(GROUP_OVERLAY_FADE_DURATION_MS).start()
        // Stops any unfinished fade-in before forcing full opacity, so the later fade-out starts
        // from 1.
        binding.groupOverlay.animate().cancel()
        binding.groupOverlay.alpha = 1f
        binding.groupPanel.animate()
            .translationY(groupPanelHiddenTranslation())
            .setDuration(GROUP_PANEL_ANIMATION_DURATION_MS)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                // The fade starts only after the slide ends: 220 ms plus 120 ms, about 340 ms in
                // all.
                binding.groupOverlay.animate()
                    .alpha(0f)
                    .setDuration(GROUP_OVERLAY_FADE_DURATION_MS)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction {
                        binding.groupOverlay.visibility = View.GONE
                        // Restores alpha and translation so the next showGroupOverlay starts from
                        // known values.
                        binding.groupOverlay.alpha = 1f
                        binding.groupPanel.translationY = 0f
                        groupOverlayAnimating = false
                    }
                    .start()
            }
            .start()
    }

    private fun groupPanelHiddenTranslation(): Float {
        // Before the first layout the height is 0, so a 220 dp estimate is used instead.
        val height = binding.groupPanel.height.takeIf { it > 0 } ?: DisplayUtils.dpToPx(this, 220)
        return -height.toFloat()
    }

    private fun handleBack() {
        if (binding.groupOverlay.visibility == View.VISIBLE) {
            hideGroupOverlay()
        } else {
            finish()
        }
    }

    private fun handleTopConfirmClick() {
        // The first tap only enters select mode; a second tap confirms.
        if (!selectMode) {
            selectMode = true
            render()
            return
        }
        confirmSelection()
    }

    private fun confirmSelection() {
        // An empty selection shows a hint and keeps the picker open.
        if (selectedPhotoIds.isEmpty()) {
            ToastHelper.showBottomToast(getString(R.string.album_select_photo_tips))
            return
        }
        val uris = arrayListOf<Uri>()
        allPhotos.filter { selectedPhotoIds.contains(it.id) }.forEach { uris.add(it.uri) }
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_SELECTED_URIS, uris))
        finish()
    }

    private fun showMaxSelectToast() {
        // Removing the pending hide lets repeated over-limit taps extend the 1200 ms window
        // instead of hiding early.
        hideToastRunnable?.let { toastHandler.removeCallbacks(it) }
        binding.maxSelectToast.isVisible = true
        hideToastRunnable = Runnable { binding.maxSelectToast.isVisible = false }.also {
            toastHandler.postDelayed(it, MAX_SELECT_TIP_DURATION_MS)
        }
    }

    private fun togglePhotoSelection(photo: RoliSystemPhoto) {
        if (photo.id in selectedPhotoIds) {
            selectedPhotoIds.remove(photo.id)
            if (selectedPhotoIds.isEmpty()) {
                selectMode = false
            }
        } else if (selectedPhotoIds.size >= MAX_SELECT_COUNT) {
            showMaxSelectToast()
            return
        } else {
            selectMode = true
            selectedPhotoIds.add(photo.id)
        }
        render()
    }

    override fun onBackPressed() {
        // Routes the system back action through handleBack, so back first closes an open group
        // overlay.
        handleBack()
    }

    companion object {
        const val EXTRA_SELECTED_URIS = "extra_selected_uris"
        private const val COLUMN_COUNT = 3
        private const val GROUP_PANEL_ANIMATION_DURATION_MS = 220L
        private const val MAX_SELECT_TIP_DURATION_MS = 1200L
        private const val MAX_SELECT_COUNT = 9
        private const val GROUP_OVERLAY_FADE_DURATION_MS = 120L

        fun intent(context: Context): Intent = Intent(context, RoliSystemAlbumPickerActivity::class.java)

        fun start(context: Context) {
            context.startActivity(intent(context))
        }
    }

    inner class PhotoAdapter : RecyclerView.Adapter<PhotoHolder>() {
        private val items = mutableListOf<RoliSystemPhoto>()

        /**
         * Replaces the whole list; notifyDataSetChanged rebinds all visible cells, so their check
         * and scrim states refresh too.
         */
        fun submit(data: List<RoliSystemPhoto>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
            return PhotoHolder(
                AlbumPhotoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size
    }

    inner class PhotoHolder(private val itemBinding: AlbumPhotoItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(photo: RoliSystemPhoto) {
            // Selection state is read at bind time; cells change only when render calls submit.
            val selected = photo.id in selectedPhotoIds
            itemBinding.selectedScrim.isVisible = selected
            itemBinding.checkView.isVisible = selectMode
            itemBinding.checkView.isSelected = selected

            Glide.with(itemBinding.photoImage)
                .asDrawable()
                .load(photo.uri)
                .centerCrop()
                .placeholder(R.drawable.roli_camera_gallery_placeholder_bg)
                .error(R.drawable.roli_camera_gallery_placeholder_bg)
                .into(itemBinding.photoImage)

            // The listener is set again on every bind, so a recycled cell always toggles the photo
            // it currently shows.
            itemBinding.root.setOnClickListener { togglePhotoSelection(photo) }
        }
    }

    class PhotoSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Views without an adapter position get no offsets.
            if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) return
            // Integer division splits the gap: with spacing 9 px, left is 4, right is 5 and bottom
            // is 18, so left plus right always equals spacing.
            outRect.left = spacing / 2
            outRect.right = spacing - outRect.left
            outRect.bottom = spacing * 2
        }
    }
}
