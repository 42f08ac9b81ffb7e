/*
 * Contract between a filter and a second filter group: an ordering flag that can be read and set,
 * and a call that hands over the original chain's texture id, cube and texture-coordinate buffers,
 * an optional second coordinate buffer and the group's texture ids.
 */
package com.tc.gpuimage.filter.behavior

import java.nio.FloatBuffer

interface GPUImageSecondGroupChainProvider {

    /**
     * 第二组滤镜组是否优先渲染
     */
    fun isChainFirst(): Boolean

    fun setIsChainFirst(first: Boolean)

    /**
     * 设置原始的滤镜链纹理
     */
    fun setOriginalChainTextureId(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
        texture2Buffer: FloatBuffer?,
        secondGroupTextureIds: List<Int>
    )
}
