/*
 * Holds one random seed reached through the lazily created instance. globalRandomSeed is 0f until
 * update() replaces it with a new float in [0, 1).
 */
package com.tc.gpuimage.filter.behavior

import java.util.Random

/**
 * 定义全局filter参数,比如全局随机数种子
 */
class GlobalFilterConstant {
    val random by lazy {
        Random()
    }
    var globalRandomSeed = 0f

    private fun updateGlobleRandomSeed() {
        globalRandomSeed = random.nextFloat()
    }

    fun update() {
        updateGlobleRandomSeed()
    }

    companion object {
        val instance by lazy {
            GlobalFilterConstant()
        }
    }
}
