package com.welrinix.camera.camera

enum class RoliFlashMode {
    OFF,
    ON;

    fun toggle(): RoliFlashMode = if (this == OFF) ON else OFF
}

enum class RoliLensFacing {
    FRONT,
    BACK;

    fun toggle(): RoliLensFacing = if (this == FRONT) BACK else FRONT
}

/**
 * The shutter countdown; next() cycles OFF, 3 s, 5 s, 10 s and back to OFF.
 */
enum class RoliTimerMode(val seconds: Int) {
    OFF(0),
    SEC_3(3),
    SEC_5(5),
    SEC_10(10);

    fun next(): RoliTimerMode = values()[(ordinal + 1) % values().size]
}

enum class RoliExposureMode {
    AUTO,
    MANUAL,
}

enum class RoliTemperatureMode {
    AUTO,
    MANUAL,
    SUN,
    LAMP,
}

/**
 * Outcome of selecting a camera or of checking it before a capture.
 */
enum class RoliCameraSelectStatus {
    STARTED,
    DENIED,
    TRIAL_EXHAUSTED,
    NEED_TRIAL_CONFIRM,
}

data class RoliCameraSelectResult(
    val status: RoliCameraSelectStatus,
    val message: String? = null,
)
