package com.mt.net.util

import app.AppContext

object NetworkUtils {
    /** Whether Wi-Fi or cellular is up; false before the privacy agreement is accepted. */
    fun isConnected(): Boolean = DeviceHelper.isNetworkAvailable(AppContext.get())
}
