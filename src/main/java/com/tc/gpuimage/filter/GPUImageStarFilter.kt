/*
 * Draws star marks over the brightest spots of an image. updateLightSources scans an ARGB pixel
 * array on the CPU and records normalized positions of pixels above the threshold. Before each
 * draw, onDrawArraysPre sends the threshold, the light count and those positions to the fragment
 * shader. A uniform is only sent when the linked program exposes it, that is, when its handle is
 * not -1.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImageStarFilter : GPUImageFilter(VERTEX_SHADER, FRAGMENT_SHADER) {
    /**
     * Luminance cut-off in the range 0 to 1, shared by the CPU scan and the shader's test on each
     * fragment.
     */
    private var mThreshold: Float = 0.7f
    private var mThresholdHandle: Int = 0
    private var mLightPositionsHandle: Int = 0
    private var mLightCountHandle: Int = 0
    /**
     * Flat x,y pairs for every bright pixel found. It can hold more than 10 pairs, but only the
     * first mLightCount pairs are uploaded.
     */
    private var mLightPositions: FloatArray = floatArrayOf()
    private var mLightCount: Int = 0


    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        if (mThresholdHandle != -1) {
            setFloat(mThresholdHandle, mThreshold)
        }
        // The count sets how many times the shader loop runs. With 0 lights the loop never runs,
        // and no position array is sent.
        if (mLightPositionsHandle != -1 && mLightCountHandle != -1) {
            GLES20.glUniform1i(mLightCountHandle, mLightCount)
            if (mLightCount > 0) {
                GLES20.glUniform2fv(mLightPositionsHandle, mLightCount, mLightPositions, 0)
            }
        }
    }

    override fun onInit() {
        super.onInit()
        mThresholdHandle = GLES20.glGetUniformLocation(program, "threshold")
        mLightPositionsHandle = GLES20.glGetUniformLocation(program, "lightPositions")
        mLightCountHandle = GLES20.glGetUniformLocation(program, "lightCount")
        updateThreshold()
    }

    fun setThreshold(threshold: Float) {
        mThreshold = threshold
        updateThreshold()
    }

    private fun updateThreshold() {
        if (mThresholdHandle != -1) {
            setFloat(mThresholdHandle, mThreshold)
        }
    }

    // 亮度超过阈值的像素作为光源，位置按图像尺寸归一化
    fun updateLightSources(imageWidth: Int, imageHeight: Int, imageData: IntArray) {
        // Expects imageWidth*imageHeight entries in row-major order. Red, green and blue come from
        // bits 16-23, 8-15 and 0-7, and alpha is ignored.
        val positions = mutableListOf<Float>()
        for (y in 0 until imageHeight) {
            for (x in 0 until imageWidth) {
                val pixel = imageData[y * imageWidth + x]
                // Uses the same weights as the shader. White 0xFFFFFFFF gives 0.2126+0.7152+0.0722
                // = 1.0, which passes the default 0.7. Pure red 0xFFFF0000 gives 0.2126 and is
                // skipped.
                val luminance = (0.2126f * ((pixel shr 16) and 0xFF) +
                        0.7152f * ((pixel shr 8) and 0xFF) +
                        0.0722f * (pixel and 0xFF)) / 255f
                if (luminance > mThreshold) {
                    // Pixel (50, 25) in a 100x50 image becomes (0.5, 0.5).
                    positions.add(x.toFloat() / imageWidth)
                    positions.add(y.toFloat() / imageHeight)
                }
            }
        }

        mLightPositions = FloatArray(positions.size).also { array ->
            positions.forEachIndexed { index, value -> array[index] = value }
        }
        // Capped at 10 to fit lightPositions[10]. Since the scan is row-major, the kept lights are
        // the first bright pixels from the top rows.
        mLightCount = minOf(positions.size / 2, 10)
    }

    companion object {
        private const val VERTEX_SHADER = """attribute vec4 position;
uniform mat4 uMVPMatrix;
uniform mat4 uTexMatrix;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = uMVPMatrix * position;
    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;
}"""

        /**
         * Only fragments brighter than threshold test the first lightCount lights. starShape
         * shifts the angle into the range 0 to 2π and cuts it into eight 45° sectors, keeping
         * every other one. A fragment straight right of a light has angle π, which is sector 4,
         * and mod 2 gives 0, so it is drawn. The result is grey: 1 within distance 0.1, fading to
         * 0 by 0.15, with the source alpha.
         */
        private const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float threshold;
            uniform vec2 lightPositions[10];  // 假设最多支持10个光源
            uniform int lightCount;

            float distanceFromCenter(vec2 uv) {
                return length(uv - vec2(0.5, 0.5));  // 假设中心点是 (0.5, 0.5)
            }

            float starShape(vec2 uv, vec2 center, float size) {
                float dist = length(uv - center);
                float angle = atan(uv.y - center.y, uv.x - center.x) + 3.14159265358979;
                float angleFactor = mod(angle / (3.14159265358979 / 4.0), 2.0);
                
                if (angleFactor < 1.0) {
                    return 1.0 - smoothstep(size, size + 0.05, dist);  // 外边界
                }
                return 0.0;  // 内部区域为空
            }

            void main() {
                vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                float lum = dot(textureColor.rgb, vec3(0.2126, 0.7152, 0.0722)); // 计算亮度

                if (lum > threshold) {
                    for (int i = 0; i < lightCount; i++) {
                        float star = starShape(textureCoordinate, lightPositions[i], 0.1); // 固定大小
                        if (star > 0.0) {
                            gl_FragColor = vec4(vec3(star), textureColor.a); // 绘制八芒星
                            return;
                        }
                    }
                }

                gl_FragColor = textureColor;  // 默认返回原图
            }
        """
    }
}
