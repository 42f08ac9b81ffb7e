/*
 * Aspect ratio choices, each with a label, a dimension-ratio string and integer width and height
 * parts. next() steps through a fixed subset of them.
 */
package com.welrinix.camera.camera

enum class RoliAspectRatio(
    val label: String,
    val dimensionRatio: String,
    val widthRatio: Int,
    val heightRatio: Int,
) {
    RATIO_3_4(label = "3:4", dimensionRatio = "3:4", widthRatio = 3, heightRatio = 4),
    RATIO_1_1(label = "1:1", dimensionRatio = "1:1", widthRatio = 1, heightRatio = 1),
    RATIO_2_3(label = "2:3", dimensionRatio = "2:3", widthRatio = 2, heightRatio = 3),
    RATIO_4_3(label = "4:3", dimensionRatio = "4:3", widthRatio = 4, heightRatio = 3),
    RATIO_9_16(label = "9:16", dimensionRatio = "9:16", widthRatio = 9, heightRatio = 16),
    RATIO_16_9(label = "16:9", dimensionRatio = "16:9", widthRatio = 16, heightRatio = 9);

    /**
     * RATIO_2_3 is not in the sequence, so its indexOf is -1, which maps to 0, and next() returns
     * RATIO_1_1. From RATIO_16_9 the modulo wraps to RATIO_3_4.
     */
    fun next(): RoliAspectRatio {
        val sequence = DEFAULT_SEQUENCE
        val currentIndex = sequence.indexOf(this).takeIf { it >= 0 } ?: 0
        return sequence[(currentIndex + 1) % sequence.size]
    }

    private companion object {
        val DEFAULT_SEQUENCE = listOf(
            RATIO_3_4,
            RATIO_1_1,
            RATIO_4_3,
            RATIO_9_16,
            RATIO_16_9,
        )
    }
}
