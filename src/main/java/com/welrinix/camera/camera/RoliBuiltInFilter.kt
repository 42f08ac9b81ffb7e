/*
 * Seven built-in filter kinds, including REMOTE and NONE.
 */
package com.welrinix.camera.camera

enum class RoliBuiltInFilter {
    REMOTE,
    NONE,
    FISHEYE,
    SOFT_LIGHT,
    LEAK_LIGHT,
    FLASH,
    LUT;
}
