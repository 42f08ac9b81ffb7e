/*
 * Four loading stages, declared in order, each with a message string.
 */
package com.welrinix.camera.camera

enum class CameraResourceLoadStage(val message: String) {
    REQUESTING("获取相机资源..."),
    DOWNLOADING("下载相机资源..."),
    EXTRACTING("解压相机资源..."),
    APPLYING("应用相机效果..."),
}
