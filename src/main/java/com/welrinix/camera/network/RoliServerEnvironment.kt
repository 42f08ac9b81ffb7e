/*
 * Selects between the test and production server environments.
 */
package com.welrinix.camera.network

enum class RoliServerEnvironment {
    /** 测试环境 */
    TEST,

    /** 线上环境 */
    PRODUCTION,
}
