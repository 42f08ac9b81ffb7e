/*
 * Contract for taking a parameter map and a list of asset resources.
 */
package com.tc.gpuimage.filter.behavior

interface GPUImageFilterParamsProvider {
    fun injectParams(map: Map<String, Any?>?)

    fun injectResource(random: Boolean, assets: List<String>?)
}
