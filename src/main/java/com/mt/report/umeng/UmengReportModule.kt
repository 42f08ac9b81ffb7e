/*
 * Sends analytics events through the Umeng SDK. preInit and init register the app key and channel,
 * and init also turns on automatic page tracking and crash capture. report forwards a named event
 * with optional string attributes, using the Application that either init call stored.
 */
package com.mt.report.umeng

import android.app.Application
import com.mt.base.BaseReportModule
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.json.JSONObject

class UmengReportModule : BaseReportModule() {

    override fun init(context: Application, channel: String) {
        this.context = context
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        // A background gap shorter than 30000 ms, that is 30 seconds, continues the same session.
        MobclickAgent.setSessionContinueMillis(30000)
        MobclickAgent.setCatchUncaughtExceptions(true)
    }

    override fun preInit(context: Application, channel: String) {
        this.context = context
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", channel)
    }

    override fun setProfile(data: JSONObject) {
    }

    override fun report(name: String, keyValue: HashMap<String, String>) {
        // An empty map sends the event name only, with no attributes.
        if (keyValue.isNullOrEmpty()) {
            MobclickAgent.onEvent(context, name)
        } else {
            MobclickAgent.onEvent(context, name, keyValue)
        }
    }

    private var context: Application? = null
}
