package com.welrinix.camera.camera

/** The date stamp drawn on photos: OFF draws none, the others draw it in their colour. */
enum class RoliTimestampStyle(val enabled: Boolean) {
    OFF(false),
    ORANGE(true),
    PURPLE(true),
    YELLOW(true),
}
