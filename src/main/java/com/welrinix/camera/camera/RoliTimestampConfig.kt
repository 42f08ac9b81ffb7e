package com.welrinix.camera.camera

/** The date stamp setting the timestamp popup edits: its style and its time source. */
data class RoliTimestampConfig(
    val style: RoliTimestampStyle,
    val timeSource: RoliTimestampTimeSource,
)
