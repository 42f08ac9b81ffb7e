/*
 * Reads an intensity and a JSON-array colour matrix from the parameter map into the colour-matrix
 * filter's fields.
 */
package jp.co.cyberagent.android.gpuimage.filter

import com.alibaba.fastjson.JSON

class ColorMatrixFilter : GPUImageColorMatrixFilter() {
    override fun injectParams(param: Map<String, *>?) {
        super.injectParams(param)

        param?.get("intensity")?.toString()?.let { i ->
            i.toFloatOrNull()?.let {
                intensity = it
            }
        }
        param?.get("colorMatrix")?.toString()?.let { matrix ->
            if (matrix.isEmpty()) return
            // Unparseable JSON or values leave the old matrix in place, since runCatching swallows
            // the error. Fewer than 16 values leave the remaining entries as 0.
            runCatching {
                val matrixArray = JSON.parseArray(matrix)
                val floatArray = FloatArray(16)
                for (index in 0 until matrixArray.size) {
                    floatArray[index] = matrixArray.getFloat(index)
                }
                this.colorMatrix = floatArray
            }
        }
    }
}
