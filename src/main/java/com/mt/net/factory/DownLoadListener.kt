/*
 * Download callbacks report progress against a total, then either a finished path or a failure.
 */
package com.mt.net.factory

interface DownLoadListener {
    fun onFinish(path:String)
    fun onProgress(progress:Long,total:Long)
    fun onFailed()
}
