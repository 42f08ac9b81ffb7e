/*
 * Holds the date stamp setting, a colour style plus a time source, and stores it in CacheManager
 * as the two enum names under two keys. load rebuilds it field by field, so each field falls back
 * to its default (OFF or CREATED) on its own.
 */
package com.welrinix.camera.camera

import com.welrinix.camera.util.CacheManager

/**
 * The colour of the date stamp; OFF draws none.
 */
enum class RoliTimestampStyle {
    OFF,
    ORANGE,
    PURPLE,
    YELLOW;

    val enabled: Boolean
        get() = this != OFF
}

/**
 * CREATED stamps the time the photo was taken, CURRENT the time it is saved.
 */
enum class RoliTimestampTimeSource {
    CREATED,
    CURRENT,
}

data class RoliTimestampConfig(
    val style: RoliTimestampStyle = RoliTimestampStyle.OFF,
    val timeSource: RoliTimestampTimeSource = RoliTimestampTimeSource.CREATED,
)

object RoliTimestampStore {
    private const val KEY_STYLE = "roli_timestamp_style"
    private const val KEY_TIME_SOURCE = "roli_timestamp_time_source"

    fun load(): RoliTimestampConfig {
        val default = RoliTimestampConfig()
        // valueOf throws on a name that is not a constant, for example after a rename; runCatching
        // turns that into null, so only that field takes its default.
        return RoliTimestampConfig(
            style = CacheManager.getString(KEY_STYLE)
                ?.let { runCatching { RoliTimestampStyle.valueOf(it) }.getOrNull() } ?: default.style,
            timeSource = CacheManager.getString(KEY_TIME_SOURCE)
                ?.let { runCatching { RoliTimestampTimeSource.valueOf(it) }.getOrNull() } ?: default.timeSource,
        )
    }

    fun save(config: RoliTimestampConfig) {
        // name is the exact text that load's valueOf reads back.
        CacheManager.cache(KEY_STYLE, config.style.name)
        CacheManager.cache(KEY_TIME_SOURCE, config.timeSource.name)
    }
}
