/*
 * Shows album photos in a swipeable full-screen pager, either all of them or only one camera's,
 * starting at the photo whose id came in the launch intent. loadPhoto reads the photos off the
 * main thread, filters them and picks the start index, then renderPhoto syncs the pager and calls
 * renderHeader to show the camera name and icon. photos, currentIndex and currentPhoto are shared
 * by the page listener and the save and delete actions, and the adapter reads photos directly, so
 * any change to that list must be followed by notifyDataSetChanged. A completed delete makes the
 * activity finish with RESULT_OK, and a long press plays a live video preview that stops when the
 * touch ends or the page changes.
 */
package com.welrinix.camera.album

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import app.common.ToastHelper
import base.BaseBindingActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.welrinix.camera.R
import ui.binding.ActivityRoliAlbumDetailBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RoliAlbumDetailActivity : BaseBindingActivity<ActivityRoliAlbumDetailBinding>() {
    private val photoAdapter = PhotoPagerAdapter()
    private var photos: List<RoliAlbumPhoto> = emptyList()
    private var currentIndex: Int = 0
    private var currentPhoto: RoliAlbumPhoto? = null
    /**
     * Set after any delete attempt that gets past the dialog, even one that reports failure, so
     * that finishWithResult returns RESULT_OK.
     */
    private var deleted: Boolean = false

    override fun getPageName(): String = "album_detail"

    override fun getViewBinding() = ActivityRoliAlbumDetailBinding.inflate(layoutInflater)

    override fun immerseToolbar() {
        super.immerseToolbar()
        window.navigationBarColor = ContextCompat.getColor(this, R.color.white)
    }

    override fun initData() {
        loadPhoto()
    }

    override fun initView() {
        binding.liveVideoView.setScaleMode(VideoScaleMode.FIT_CENTER)
        binding.photoPager.adapter = photoAdapter
        binding.photoPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Stops the video first so a preview started on the old page does not keep playing
                // over the new one.
                stopLivePreview()
                currentIndex = position
                currentPhoto = photos.getOrNull(position)
                renderHeader()
            }
        })
        binding.backButton.setOnClickListener { finishWithResult() }
        binding.deleteButton.setOnClickListener { deleteCurrentPhoto() }
        binding.downloadButton.setOnClickListener { saveCurrentPhotoToSystemAlbum() }
    }

    /**
     * Routes system back through finishWithResult so the delete result is not lost.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    private fun loadPhoto() {
        // A missing extra gives -1, which matches no photo id, so the index falls back to 0 below.
        val photoId = intent.getLongExtra(EXTRA_PHOTO_ID, -1L)
        val cameraCode = intent.getStringExtra(EXTRA_CAMERA_CODE)
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                RoliAlbumRepository.loadPhotos(this@RoliAlbumDetailActivity)
            }
            photos = loaded.filterByCamera(cameraCode)
            // For example, with ids [5, 9, 12] and photoId 9 the index is 1; with photoId 40
            // indexOfFirst gives -1, which becomes 0.
            currentIndex = photos.indexOfFirst { it.id == photoId }.takeIf { it >= 0 } ?: 0
            currentPhoto = photos.getOrNull(currentIndex)
            renderPhoto()
        }
    }

    private fun renderHeader() {
        // Does nothing until a photo is selected, which covers an unfinished load and an empty
        // list.
        val photo = currentPhoto ?: return
        binding.cameraNameText.text = photo.cameraName
        when {
            // An original-camera photo with no icon URL gets the bundled icon; any non-blank URL
            // is loaded in the next branch; otherwise the thumbnail is shown as a background.
            photo.cameraCode.isOriginalCameraCode() && photo.cameraIconUrl.isNullOrBlank() -> {
                binding.cameraIcon.background = null
                binding.cameraIcon.scaleType = ImageView.ScaleType.FIT_CENTER
                binding.cameraIcon.setImageResource(R.drawable.roli_original_camera_icon)
            }

            !photo.cameraIconUrl.isNullOrBlank() -> {
                binding.cameraIcon.background = null
                binding.cameraIcon.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(binding.cameraIcon)
                    .load(photo.cameraIconUrl)
                    .placeholder(R.drawable.roli_camera_album_thumb)
                    .error(R.drawable.roli_camera_album_thumb)
                    .into(binding.cameraIcon)
            }

            else -> {
                binding.cameraIcon.setBackgroundResource(R.drawable.roli_camera_album_thumb)
                binding.cameraIcon.scaleType = ImageView.ScaleType.CENTER_CROP
                // Clears any image left from an earlier photo, so only the background shows.
                binding.cameraIcon.setImageResource(0)
            }
        }
    }

    private fun renderPhoto() {
        // With no photos the pager and actions are hidden and a generic title is shown;
        // currentPhoto stays null, so renderHeader is not reached.
        if (photos.isEmpty()) {
            binding.emptyText.isVisible = true
            binding.photoPager.isGone = true
            binding.bottomActionBar.isGone = true
            binding.cameraNameText.text = getString(R.string.album_all_works)
            return
        }
        binding.emptyText.isGone = true
        binding.photoPager.isVisible = true
        binding.bottomActionBar.isVisible = true
        // Must run before setCurrentItem so the pager knows the new count; because getItemPosition
        // returns POSITION_NONE, every page is rebuilt.
        photoAdapter.notifyDataSetChanged()
        // The empty case returned above, so lastIndex is at least 0 and the range given to
        // coerceIn is valid.
        binding.photoPager.setCurrentItem(currentIndex.coerceIn(0, photos.lastIndex), false)
        // Reads back the pager's actual item instead of trusting currentIndex.
        currentPhoto = photos.getOrNull(binding.photoPager.currentItem)
        renderHeader()
    }

    private fun saveCurrentPhotoToSystemAlbum() {
        // Prefers the page on screen and falls back to currentPhoto when that position is out of
        // range.
        val photo = photos.getOrNull(binding.photoPager.currentItem) ?: currentPhoto ?: return
        lifecycleScope.launch {
            showLoading(getString(R.string.album_saving_to_system), false, false)
            val result =
                withContext(Dispatchers.IO) { RoliAlbumRepository.savePhotoToSystemAlbum(this@RoliAlbumDetailActivity, photo) }
            hideLoading(false)
            ToastHelper.showBottomToast(
                getString(
                    if (result) R.string.album_saved_to_system
                    else R.string.album_save_to_system_failed
                )
            )
        }
    }

    private fun deleteCurrentPhoto() {
        val photo = photos.getOrNull(binding.photoPager.currentItem) ?: currentPhoto ?: return
        lifecycleScope.launch {
            val result = RoliAlbumDeleteConfirmDialog(this@RoliAlbumDetailActivity).showResult()
            // A dismissed dialog (null) and an explicit cancel (false) both abort.
            if (result != true) return@launch
            showLoading(getString(R.string.album_deleting), false, false)
            val deletedResult = withContext(Dispatchers.IO) {
                RoliAlbumRepository.deletePhotos(this@RoliAlbumDetailActivity, listOf(photo))
            }
            hideLoading(false)
            ToastHelper.showBottomToast(getString(if (deletedResult) R.string.album_delete_success else R.string.album_delete_partial_failed))
            deleted = true
            // For example, deleting C from [A, B, C] at index 2 leaves [A, B]; lastIndex is 1, so
            // currentIndex becomes 1 and B is shown.
            val oldIndex = photos.indexOfFirst { it.id == photo.id }.takeIf { it >= 0 } ?: 0
            photos = photos.filterNot { it.id == photo.id }
            // Deleting the last remaining photo gives lastIndex -1, which is raised to 0;
            // getOrNull(0) on the empty list then returns null, and the branch below finishes the
            // activity.
            currentIndex = oldIndex.coerceAtMost(photos.lastIndex.coerceAtLeast(0))
            currentPhoto = photos.getOrNull(currentIndex)
            if (currentPhoto == null) {
                setResult(RESULT_OK)
                finish()
            } else {
                renderPhoto()
            }
        }
    }

    private fun finishWithResult() {
        if (deleted) setResult(RESULT_OK)
        finish()
    }

    /**
     * Returns false, leaving the still image, when the repository gives no video for the photo;
     * otherwise the video view is shown and playing but fully transparent.
     */
    private fun startLivePreview(photo: RoliAlbumPhoto): Boolean {
        val videoUri = RoliAlbumRepository.liveVideoUri(this, photo) ?: return false
        binding.liveVideoView.isVisible = true
        binding.liveVideoView.play(videoUri)
        binding.liveVideoView.alpha = 0f
        return true
    }

    private fun stopLivePreview() {
        // Any exception from stop is discarded so the view is hidden either way.
        runCatching { binding.liveVideoView.stop() }
        binding.liveVideoView.isGone = true
    }

    /**
     * As an inner class it reads the activity's current photos, so the count follows each
     * reassignment of that list.
     */
    inner class PhotoPagerAdapter : PagerAdapter() {
        override fun getCount(): Int = photos.size
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        // Forces pages to be recreated whenever the data set changes.
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ZoomImageView(container.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            container.addView(image, ViewGroup.LayoutParams(-1, -1))
            val photo = photos[position]
            // Captures this page's photo, so a long press previews it and not whatever
            // currentPhoto holds.
            image.setOnLongPressAction { startLivePreview(photo) }
            image.setOnTouchEndAction { stopLivePreview() }
            Glide.with(image)
                .asDrawable()
                .load(photo.uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            // Cancels the Glide request before removal so a pending load does not land in a
            // detached view.
            Glide.with(view).clear(view as ZoomImageView)
            container.removeView(view)
        }
    }

    private fun List<RoliAlbumPhoto>.filterByCamera(cameraCode: String?): List<RoliAlbumPhoto> {
        // A blank code or "all", the default from intent(), means no filtering.
        return if (cameraCode.isNullOrBlank() || cameraCode == "all") {
            this
        } else {
            filter { it.cameraCode == cameraCode }
        }
    }

    /**
     * Matches by substring, so any code that contains the marker counts as original.
     */
    private fun String.isOriginalCameraCode(): Boolean = contains("local:ORIGINAL")

    companion object {
        private const val EXTRA_PHOTO_ID = "extra_photo_id"
        private const val EXTRA_CAMERA_CODE = "extra_camera_code"

        // Builds the launch intent; omitting cameraCode shows photos from all cameras.
        fun intent(context: Context, photoId: Long, cameraCode: String = "all"): Intent {
            return Intent(context, RoliAlbumDetailActivity::class.java)
                .putExtra(EXTRA_PHOTO_ID, photoId)
                .putExtra(EXTRA_CAMERA_CODE, cameraCode)
        }
    }
}
