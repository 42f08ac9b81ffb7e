/*
 * Contract that each analytics backend implements so Report can drive it: two setup stages with a
 * channel, event reporting and profile updates.
 */
package com.mt.base

import android.app.Application
import org.json.JSONObject
import java.util.HashMap

abstract class BaseReportModule {
    abstract fun preInit(context: Application, channel: String = "default_channel")
    abstract fun init(context: Application, channel: String = "default_channel")
    abstract fun report(name: String, keyValue: HashMap<String, String>)
    abstract fun setProfile(data: JSONObject)
}
