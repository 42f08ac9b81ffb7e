package com.welrinix.camera.camera

/** Which time the stamp shows: the photo's own creation time or the time it is saved. */
enum class RoliTimestampTimeSource {
    CREATED,
    CURRENT,
}
