/*
 * Exception carrying only a message, raised by ImageUtil for unsupported formats.
 */
package jp.co.cyberagent.android.gpuimage

class ImageFormatException(msg:String):Exception(msg)
