/*
 * Adds a debounced click handler to a View, dropping taps that arrive within the interval after
 * the last accepted one.
 */
package com.gcssloop.widget

import android.os.SystemClock
import android.view.View

fun View.setOnDebouncedClickListener(
    interval: Long = 600L,
    onClick: (View) -> Unit
) {
    // This is captured per call, so each listener keeps its own timestamp, and starting at 0 lets
    // the first tap through.
    var lastClickTime = 0L

    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= interval) {
            lastClickTime = now
            onClick(view)
        }
    }
}
