package com.welrinix.camera.album

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

/**
 * Plays a live photo's video on a TextureView. Playback starts once both a video uri and the
 * surface are there; the view shows itself (alpha 1) and calls onReady when the first frame is
 * drawn, so callers can keep it transparent over the still until then.
 */
class RoliLiveVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    var videoUri: Uri? = null
    var onReady: (() -> Unit)? = null
    var isLooping: Boolean = true

    private var scaleMode = VideoScaleMode.CENTER_CROP
    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        surfaceTextureListener = this
    }

    fun setScaleMode(mode: VideoScaleMode) {
        scaleMode = mode
        applyScale()
    }

    fun play(uri: Uri) {
        videoUri = uri
        if (isAvailable) start()
    }

    /** Starts the current uri from its beginning; without a uri or a surface it does nothing. */
    fun start() {
        val uri = videoUri ?: return
        val texture = surfaceTexture ?: return
        releasePlayer()
        val target = Surface(texture).also { surface = it }
        val mediaPlayer = MediaPlayer().also { player = it }
        try {
            mediaPlayer.setSurface(target)
            mediaPlayer.setDataSource(context, uri)
            mediaPlayer.isLooping = isLooping
            mediaPlayer.setOnVideoSizeChangedListener { _, width, height ->
                videoWidth = width
                videoHeight = height
                applyScale()
            }
            mediaPlayer.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    alpha = 1f
                    onReady?.invoke()
                }
                false
            }
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // An unreadable video leaves the still in place.
            releasePlayer()
        }
    }

    /** Stops and forgets the video, so a later surface does not start it again. */
    fun stop() {
        videoUri = null
        releasePlayer()
    }

    private fun releasePlayer() {
        player?.release()
        player = null
        surface?.release()
        surface = null
    }

    private fun applyScale() {
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) return
        val scaleX = width.toFloat() / videoWidth
        val scaleY = height.toFloat() / videoHeight
        val scale = if (scaleMode == VideoScaleMode.CENTER_CROP) maxOf(scaleX, scaleY) else minOf(scaleX, scaleY)
        // The texture is stretched to the view first; the matrix undoes that and applies the scale.
        val matrix = Matrix()
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f)
        setTransform(matrix)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyScale()
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        if (player == null && videoUri != null) start()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        applyScale()
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        releasePlayer()
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }

    override fun onDetachedFromWindow() {
        releasePlayer()
        super.onDetachedFromWindow()
    }
}
