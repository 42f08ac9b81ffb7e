/*
 * Wraps one multi-process MMKV store with the ID global_cache behind typed cache and get calls, so
 * every key written by cache lands in the same store that the getters read and remove deletes
 * from. Getters return the given default when a key is absent: null for String, false for Boolean
 * and zero for the number types.
 */
package com.welrinix.camera.util

import com.tencent.mmkv.MMKV

object CacheManager {
    /**
     * The store opens in the object's initializer, so MMKV must already be initialized before
     * CacheManager is first touched.
     */
    private val mKv: MMKV = MMKV.mmkvWithID("global_cache", MMKV.MULTI_PROCESS_MODE)

    fun cache(key: String, value: String) {
        mKv.encode(key, value)
    }

    fun cache(key: String, value: Boolean) {
        mKv.encode(key, value)
    }

    fun cache(key: String, value: Int) {
        mKv.encode(key, value)
    }

    fun cache(key: String, value: Long) {
        mKv.encode(key, value)
    }

    fun cache(key: String, value: Float) {
        mKv.encode(key, value)
    }

    fun cache(key: String, value: Double) {
        mKv.encode(key, value)
    }

    fun getString(key: String, defaultValue: String? = null) = mKv.decodeString(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean = false) = mKv.decodeBool(key, defaultValue);

    fun getInt(key: String, defaultValue: Int = 0) = mKv.decodeInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long = 0L) = mKv.decodeLong(key, defaultValue)

    fun getFloat(key: String, defaultValue: Float = 0F) = mKv.decodeFloat(key, defaultValue)

    fun getDouble(key: String, defaultValue: Double = 0.0) = mKv.decodeDouble(key, defaultValue)

    fun remove(key: String) {
        mKv.remove(key)
    }
}
