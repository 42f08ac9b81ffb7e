/*
 * Contract for supplying the contents of a file, named by a string, as bytes.
 */
package jp.co.cyberagent.android.gpuimage.filter

interface SourceLoadInterface {
    fun getByte(file:String):ByteArray
}
