/*
 * Names the byte layouts ImageUtil outputs, plus JPEG and an unrecognised marker.
 */
package jp.co.cyberagent.android.gpuimage

enum class ImageFormatType {
    NV21,
    NV12,
    YV12,
    YU12,
    JPEG,
    UNKOWN
}
