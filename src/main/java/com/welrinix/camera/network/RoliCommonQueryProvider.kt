package com.welrinix.camera.network

import java.util.UUID

object RoliCommonQueryProvider {
    /**
     * Query parameters of every /app/v1/ request. The time and the nonce make each request's
     * App-Sign, and so the key of its body, its own.
     */
    fun build(): Map<String, String> = linkedMapOf(
        "platform" to "android",
        "timestamp" to (System.currentTimeMillis() / 1000).toString(),
        "nonce" to UUID.randomUUID().toString().replace("-", ""),
    )
}
