/*
 * Turns an android.media.Image into a byte array. A JPEG's single plane is copied as is, and a
 * YUV_420_888 image is repacked into a tightly packed NV12, NV21, YV12 or YU12 layout by reading
 * each plane through its strides. getBufferFromImage(image) dispatches on the format. YUV goes to
 * getFromYUV420(image), which picks NV12 or YV12 and calls the private repacking overload, and
 * JPEG goes to getFromJPEG. Both wrap the bytes in ImageFormatTypeConcat with facing false and
 * rotation 0.
 */
package jp.co.cyberagent.android.gpuimage


import android.graphics.ImageFormat
import android.media.Image

import java.nio.ByteBuffer

object ImageUtil {

    // 获取Buffer的byte数组，图片格式YUV_420_888
    private fun getFromYUV420(image: Image, type: ImageFormatType): ByteArray? {
        if (image.format != ImageFormat.YUV_420_888) {
            throw IllegalArgumentException("Image format must be YUV_420_888")
            return null
        }
        val width = image.width
        val height = image.height
        // The output holds the full Y plane, then two chroma planes of ceil(w/2) x ceil(h/2). For
        // example, 640x480 gives 307200 + 2 * 76800 = 460800 bytes, and 5x3 gives 3x2 chroma.
        val ySize = width * height

        val uvWidth = (width + 1) / 2
        val uvHeight = (height + 1) / 2
        val uvSize: Int = uvWidth * uvHeight
        val outSize = ySize + uvSize * 2
        val out = ByteArray(outSize)

        val planes = image.planes

        //单条引用不需要创建新缓冲区
        val yBuffer = planes[0].buffer.duplicate()
        val uBuffer = planes[1].buffer.duplicate()
        val vBuffer = planes[2].buffer.duplicate()
        // Y的大小保持不变
        for (row in 0 until height) {
            for (col in 0 until width) {
                // Source offsets use rowStride and pixelStride, so row padding and interleaved
                // samples are skipped. Offsets out of range read as 0 through getPlaneByte.
                val i = row * planes[0].rowStride + col * planes[0].pixelStride
                out[row * width + col] = getPlaneByte(yBuffer, i)
            }
        }
        for (row in 0 until uvHeight) {
            for (col in 0 until uvWidth) {
                val i1 = row * planes[1].rowStride + col * planes[1].pixelStride
                val uByte: Byte = getPlaneByte(uBuffer, i1)
                val i2 = row * planes[2].rowStride + col * planes[2].pixelStride
                val vByte: Byte = getPlaneByte(vBuffer, i2)
                // Each U and V sample goes to the requested layout: NV12 and NV21 interleave after
                // Y, while YV12 and YU12 put one whole chroma plane after the other. Other types
                // throw on the first chroma sample, once Y has been copied.
                when (type) {
                    ImageFormatType.NV12 ->{
                        out[ySize + row * uvWidth * 2 + col * 2] = uByte
                        out[ySize + row * uvWidth * 2 + col * 2 + 1] = vByte
                    }
                    ImageFormatType.NV21 -> {
                        out[ySize + row * uvWidth * 2 + col * 2] = vByte
                        out[ySize + row * uvWidth * 2 + col * 2 + 1] = uByte
                    }
                    ImageFormatType.YV12 -> {
                        out[ySize + row * uvWidth + col] = vByte
                        out[ySize + uvSize + row * uvWidth + col] = uByte
                    }
                    ImageFormatType.YU12 -> {
                        out[ySize + row * uvWidth + col] = uByte
                        out[ySize + uvSize + row * uvWidth + col] = vByte
                    }
                    else -> {
                        throw ImageFormatException("unsupported image format,current format is ${image.format},require format is $type")
                    }
                }
            }
        }
        return out
    }

    /**
     * Bounds-checked absolute read that leaves the buffer's position unchanged and yields 0
     * outside [0, limit), for example past a short final row.
     */
    private fun getPlaneByte(buffer: ByteBuffer, index: Int): Byte {
        if (index >= 0 && index < buffer.limit()) {
            return buffer[index]
        }
        return 0
    }

    fun getBufferFromImage(image: Image, type: ImageFormatType):ByteArray? {
        when(image.format){
            ImageFormat.YUV_420_888->{
                return getFromYUV420(image,type)
            }
            ImageFormat.JPEG->{
                // The type argument is unused here. The relative get copies from position to limit
                // and leaves the position at the limit.
                val byteBuffer = image.planes[0].buffer
                val byteArray = ByteArray(byteBuffer.remaining())
                byteBuffer.get(byteArray)
                return byteArray
            }
            else -> {
                throw ImageFormatException("unsupported image format,current format is ${image.format},require format is $type")
            }
        }
    }

    fun getFromJPEG(image: Image):ImageFormatTypeConcat?{
        if(image.format == ImageFormat.JPEG){
            val imageFormatType = ImageFormatType.JPEG
            return ImageFormatTypeConcat(getBufferFromImage(image,imageFormatType)!!,imageFormatType,false,image.width, image.height, 0)
        }else{
            throw IllegalArgumentException("Image format must be JPEG")
            return null
        }
    }
    fun getBufferFromImage(image: Image):ImageFormatTypeConcat?{
        when(image.format){
            ImageFormat.YUV_420_888->{
                return getFromYUV420(image)
            }
            ImageFormat.JPEG->{
                return getFromJPEG(image)
            }
            else -> {
                // Other formats are not rejected here; they yield an empty array tagged UNKOWN
                // with the image's size.
                return ImageFormatTypeConcat(byteArrayOf(),ImageFormatType.UNKOWN,false,image.width, image.height, 0)
            }
        }
    }
    // 获取Buffer的byte数组，图片格式YUV_420_888,自适应NV12 & YV12
    fun getFromYUV420(image: Image): ImageFormatTypeConcat? {
        if (image.format != ImageFormat.YUV_420_888) {
            throw IllegalArgumentException("Image format must be YUV_420_888")
            return null
        }
        val planes = image.planes
        if(planes.size != 3){
            throw IllegalArgumentException("Image planes must be 3")
            return null
        }
        // A chroma plane with pixel stride 2 means interleaved source samples, so NV12 is chosen;
        // otherwise YV12 is used. The private overload repacks in either case, so the type only
        // names the output layout.
        val isNv = planes[1].pixelStride == 2 || planes[2].pixelStride == 2
        if (isNv){
            val type = ImageFormatType.NV12
            return ImageFormatTypeConcat(getFromYUV420(image,type)!!,type,false,image.width, image.height, 0)
        }
        val type =  ImageFormatType.YV12
        return ImageFormatTypeConcat(getFromYUV420(image,type)!!,type,false,image.width, image.height, 0)
    }
}
