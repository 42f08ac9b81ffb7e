/*
 * Adds two extra image inputs to a single-input filter. Bitmaps given to setBitmapAlways and
 * setBitmap2Always are kept, then uploaded on the GL thread to texture units 3 and 4. Each draw
 * then binds them to inputImageTexture2 and inputImageTexture3, sends uTexMatrix2 and uTexMatrix3
 * (identity when unset), and feeds both extra coordinate attributes from one buffer. Because the
 * bitmaps are retained, onInitialized uploads them again and copy() passes them on. injectResource
 * fills both inputs from asset or file paths, chosen in order or at random.
 */
package com.tc.gpuimage.filter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.Matrix
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.util.isFileExist
import java.nio.FloatBuffer
import java.util.Random
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils

open class GPUImageThreeInputFilter(
    vertexShader: String = GPUImageFilter.loadShader(
        "glsl/commom_threeinput_matrix_vs.glsl",
        GpuContext.instance.context
    ),
    fragmentShader: String = """
            precision highp float;
            
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
             
            void main()
            {
                 gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
            }
        """.trimIndent()
) : GPUImageFilter(vertexShader, fragmentShader) {

    /**
     * Locations are found in onInit and stay -1 until then, or when the shader does not declare
     * the name.
     */
    var filterSecondTextureCoordinateAttribute: Int = -1
    var filterInputTextureUniform2 = -1
    var filterThirdTextureCoordinateAttribute: Int = -1
    var filterInputTextureUniform3 = -1
    /**
     * GL texture names for the two extra inputs. A value of -1 means nothing is loaded, and that
     * sampler is left unbound when drawing.
     */
    var filterSourceTexture2 = -1
    private var filterSourceTexture3 = -1

    /**
     * When a matrix is null, onDrawArraysPre sends an identity matrix in its place.
     */
    var utexMatrix2: FloatArray? = null
    var utexMatrix3: FloatArray? = null

    var uTexLoc2 = -1
    var uTexLoc3 = -1

    /**
     * Only references are kept, so textures can be rebuilt after onInitialized and shared with
     * copies.
     */
    private var bitmap1: Bitmap? = null
    private var bitmap2: Bitmap? = null

    /**
     * Null or recycled bitmaps are ignored and leave the current input as it is. The queued task
     * reads the field when it runs, so two calls before the next draw both upload the later
     * bitmap.
     */
    fun setBitmapAlways(bitmap: Bitmap?) {
        bitmap ?: return
        val bitmap1 =
            if (bitmap.isRecycled) null else bitmap
        if (bitmap1 == null) {
            return
        }
        this.bitmap1 = bitmap1
        runOnDraw(Runnable {
            setBitmapInGL(this.bitmap1)
        })
    }

    fun setBitmap2Always(bitmap: Bitmap?) {
        bitmap ?: return
        val bitmap2 =
            if (bitmap.isRecycled) null else bitmap
        if (bitmap2 == null) {
            return
        }
        this.bitmap2 = bitmap2
        runOnDraw(Runnable {
            setBitmap2InGL(this.bitmap2)
        })
    }

    private fun destroyBitmap() {
        GLES20.glDeleteTextures(1, intArrayOf(filterSourceTexture2), 0)
        filterSourceTexture2 = -1
    }

    private fun destroyBitmap2() {
        GLES20.glDeleteTextures(1, intArrayOf(filterSourceTexture3), 0)
        filterSourceTexture3 = -1
    }

    /**
     * Runs on the GL thread. Any old texture is deleted first, so each call replaces the input
     * instead of adding another texture. onBitmapDecoded receives the size before the upload on
     * unit 3.
     */
    private fun setBitmapInGL(bitmap: Bitmap?) {
        if (filterSourceTexture2 != -1) {
            destroyBitmap()
        }
        if (filterSourceTexture2 == -1 && bitmap != null) {
            onBitmapDecoded(bitmap.width, bitmap.height)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
            filterSourceTexture2 =
                OpenGlUtils.loadTexture(bitmap, -1, GLES20.GL_CLAMP_TO_EDGE, false)
        }
    }

    /**
     * Works like setBitmapInGL for the third input, on unit 4.
     */
    private fun setBitmap2InGL(bitmap: Bitmap?) {
        if (filterSourceTexture3 != -1) {
            destroyBitmap2()
        }
        if (filterSourceTexture3 == -1 && bitmap != null) {
            onBitmap2Decoded(bitmap.width, bitmap.height)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4)
            filterSourceTexture3 =
                OpenGlUtils.loadTexture(bitmap, -1, GLES20.GL_CLAMP_TO_EDGE, false)
        }
    }

    override fun onInit() {
        super.onInit()
        filterSecondTextureCoordinateAttribute =
            GLES20.glGetAttribLocation(program, "inputTextureCoordinate2")
        filterThirdTextureCoordinateAttribute =
            GLES20.glGetAttribLocation(program, "inputTextureCoordinate3")
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(program, "inputImageTexture2")
        filterInputTextureUniform3 = GLES20.glGetUniformLocation(program, "inputImageTexture3")

        uTexLoc2 = GLES20.glGetUniformLocation(program, "uTexMatrix2")
        uTexLoc3 = GLES20.glGetUniformLocation(program, "uTexMatrix3")
        // The second coordinate attribute is enabled only when the shader declares it.
        filterSecondTextureCoordinateAttribute.takeIf { it >= 0 }?.let {
            GLES20.glEnableVertexAttribArray(it)
        }
        GLES20.glEnableVertexAttribArray(filterThirdTextureCoordinateAttribute)
    }


    /**
     * Called on the GL thread with a bitmap's size just before its texture is made. The body is
     * empty, so subclasses can override it.
     */
    open fun onBitmap2Decoded(width: Int, height: Int) {

    }

    open fun onBitmapDecoded(width: Int, height: Int) {

    }

    fun texture2ClampType(): Int {
        return GLES20.GL_CLAMP_TO_EDGE
    }

    fun texture3ClampType(): Int {
        return GLES20.GL_CLAMP_TO_EDGE
    }

    /**
     * The bitmaps stay referenced after their textures are deleted, so a later onInitialized can
     * upload them again.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyBitmap()
        destroyBitmap2()
    }

    override fun onDrawArraysPre() {
        // With no matrix set, a new identity array is allocated on every draw.
        GLES20.glUniformMatrix4fv(uTexLoc2, 1, false, utexMatrix2 ?: FloatArray(16).also {
            Matrix.setIdentityM(
                it,
                0
            )
        }, 0)
        GLES20.glUniformMatrix4fv(uTexLoc3, 1, false, utexMatrix3 ?: FloatArray(16).also {
            Matrix.setIdentityM(
                it,
                0
            )
        }, 0)

        // The sampler value must match the unit activated just above (3 here, 4 below). Otherwise
        // the shader reads the wrong texture.
        if (filterSourceTexture2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2)
            GLES20.glUniform1i(filterInputTextureUniform2, 3)
        }

        if (filterSourceTexture3 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3)
            GLES20.glUniform1i(filterInputTextureUniform3, 4)
        }
    }

    override fun onDrawArraysPre(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
        texture2Buffer: FloatBuffer
    ) {
        super.onDrawArraysPre(textureId, cubeBuffer, textureBuffer, texture2Buffer)
        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // before each use. Both extra attributes get the same coordinates.
        texture2Buffer.position(0)
        GLES20.glVertexAttribPointer(
            filterSecondTextureCoordinateAttribute, 2,
            GLES20.GL_FLOAT, false, 0, texture2Buffer
        )
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute)

        texture2Buffer.position(0)
        GLES20.glVertexAttribPointer(
            filterThirdTextureCoordinateAttribute, 2,
            GLES20.GL_FLOAT, false, 0, texture2Buffer
        )
        GLES20.glEnableVertexAttribArray(filterThirdTextureCoordinateAttribute)
    }

    /**
     * Queues new uploads of any kept bitmaps, which restores the textures once the program is
     * built again.
     */
    override fun onInitialized() {
        super.onInitialized()
        bitmap1?.let {
            setBitmapAlways(it)
        }
        bitmap2?.let {
            setBitmap2Always(it)
        }
    }

    /**
     * The copy receives the same Bitmap objects, not duplicates. Null bitmaps are skipped by the
     * setters.
     */
    override fun copy(): GPUImageFilter {
        return super.copy().also {
            if (it is GPUImageThreeInputFilter) {
                it.setBitmapAlways(bitmap1)
                it.setBitmap2Always(bitmap2)
            }
        }
    }

    /**
     * All three inputs share one array reference, so later changes to that array affect each of
     * them.
     */
    override fun setUtexMatrix(utexMatrix: FloatArray?) {
        super.setUtexMatrix(utexMatrix)
        utexMatrix2 = utexMatrix
        utexMatrix3 = utexMatrix
    }


    /**
     * 加载注入资源对应的bitmap（assets目录或文件路径）
     * @param path 注入的资源路径
     * @return 对应path的bitmap
     */
    fun decodeInjectedResource(path: String?): Bitmap? {
        val bitmap: Bitmap?
        try {
            bitmap = if (path != null) {
                when {
                    path.startsWith("file:///android_asset/") -> {
                        GpuContext.instance.context.assets.open(path.substring("file:///android_asset/".length)).use { BitmapFactory.decodeStream(it) }
                    }

                    path.startsWith("/") -> {
                        val fileByte = getFileByte(path)
                        if (fileByte != null) {
                            BitmapFactory.decodeByteArray(fileByte, 0, fileByte.size)
                        } else if (isFileExist(path)) {
                            BitmapFactory.decodeFile(path)
                        } else {
                            null
                        }
                    }

                    else -> {
                        GpuContext.instance.context.assets.open(path).use { BitmapFactory.decodeStream(it) }
                    }
                }
            } else {
                null
            }
            return bitmap
        } catch (_: Throwable) {
        }
        return null
    }

    /**
     * 生成随机数
     * @param random 随机数生成器
     * @param range 取值范围
     * @return 范围内的随机数
     */
    fun generateUniqueRandomNumber(random: Random, range: IntRange): Int {
        // Draws from 0 to range.last and recurses until the value is at least range.first. For
        // 3..5, draws of 0 to 2 are retried. For the 0-based ranges used below, the first draw is
        // always accepted.
        val randomValue = random.nextInt(range.last + 1)
        return if (range.first <= randomValue && randomValue <= range.last) {
            randomValue
        } else {
            generateUniqueRandomNumber(random, range)
        }
    }
    public override fun injectResource(random: Boolean, assets: MutableList<String>?) {
        super.injectResource(random, assets)
        // A null or empty list leaves both inputs as they were after the base call.
        if (assets.isNullOrEmpty()) {
            return
        }
        // Exceptions here are swallowed, so a failed pick leaves the inputs unchanged. An
        // undecodable path gives null, which the setters ignore.
        try {
            if (random) {
                val randomGenerator = Random()
                // The two indices are drawn independently, so both inputs may come from the same
                // asset.
                val index1 =
                    generateUniqueRandomNumber(randomGenerator, IntRange(0, assets.size - 1))
                val index2 =
                    generateUniqueRandomNumber(
                        randomGenerator,
                        IntRange(0, assets.size - 1)
                    )
                // 随机挑选两张图片
                setBitmapAlways(decodeInjectedResource(assets[index1]))
                setBitmap2Always(decodeInjectedResource(assets[index2]))
            } else {
                setBitmapAlways(decodeInjectedResource(assets[0]))
                // With a single asset, only inputImageTexture2 is filled and the third input keeps
                // its previous texture.
                if (assets.size >= 2) {
                    setBitmap2Always(decodeInjectedResource(assets[1]))
                }
            }
        } catch (_: Throwable) {
        }
    }
}
