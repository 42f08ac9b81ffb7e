/*
 * Each property reads CacheManager on every get and writes to it on every set, keeping no value in
 * memory.
 */
package com.welrinix.camera.settings

import com.welrinix.camera.util.CacheManager

/**
 * 设置页开关，持久化到 [CacheManager]。
 */
object RoliSettingsStore {

    /**
     * Renaming a key orphans stored values: reads then fall back to the defaults below (true,
     * false, true).
     */
    private const val KEY_AUTO_SAVE_TO_ALBUM = "roli_setting_auto_save_to_album"
    private const val KEY_SAVE_ORIGINAL = "roli_setting_save_original"
    private const val KEY_FRONT_CAMERA_MIRROR = "roli_setting_front_camera_mirror"

    var autoSaveToAlbum: Boolean
        get() = CacheManager.getBoolean(KEY_AUTO_SAVE_TO_ALBUM, true)
        set(value) {
            CacheManager.cache(KEY_AUTO_SAVE_TO_ALBUM, value)
        }

    var saveOriginal: Boolean
        get() = CacheManager.getBoolean(KEY_SAVE_ORIGINAL, false)
        set(value) {
            CacheManager.cache(KEY_SAVE_ORIGINAL, value)
        }

    var frontCameraMirror: Boolean
        get() = CacheManager.getBoolean(KEY_FRONT_CAMERA_MIRROR, true)
        set(value) {
            CacheManager.cache(KEY_FRONT_CAMERA_MIRROR, value)
        }

}
