/*
 * Holder pairing converted bytes with their layout, camera facing, size and rotation.
 */
package jp.co.cyberagent.android.gpuimage

class ImageFormatTypeConcat(val bytes:ByteArray, val imageFormat: ImageFormatType, val isFacingFront:Boolean,val width:Int , val height:Int, val rotation:Int)
