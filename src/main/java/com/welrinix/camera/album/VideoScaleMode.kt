package com.welrinix.camera.album

/** How RoliLiveVideoView fits a video into its bounds. */
enum class VideoScaleMode {
    /** Fills the view and crops what overflows (album cells). */
    CENTER_CROP,

    /** Shows the whole video inside the view (detail page). */
    FIT_CENTER,
}
