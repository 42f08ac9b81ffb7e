/*
 * Sends analytics events and user profiles to every BaseReportModule named in the app's manifest
 * meta-data. initModel must run first, because it fills the module list and reportEvent drops
 * events while that list is empty. reportEvent builds a parameter map with a login flag and passes
 * it to each module in turn. The Once variants send a given name and key only once, until clear
 * resets them. Apart from initModel and clear, every entry point returns at once unless
 * AppConfig.isDebug is true.
 */
package com.mt.base

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import app.BaseApplication
import com.welrinix.camera.user.UserManager
import org.json.JSONObject
import config.AppConfig

object Report {
    private var context: Application? = null

    /**
     * Only initModel fills this list, and each instance then receives every event, init and
     * profile call.
     */
    private val reportModule= ArrayList<BaseReportModule>()

    /**
     * Keys already sent by the Once variants, formed as name concatenated with onceKey; a null
     * onceKey becomes the text null, so name "open" with a null key gives "opennull".
     */
    private val mAnalyticsList = ArrayList<String>()

    /**
     * Holds the last profile sent, as userId-member (for example "42-true"), so that setProfile
     * can skip identical repeats unless forced.
     */
    var lastUserProfile = ""

    @JvmStatic
    private fun getApplicationMetaData(context: Context): Bundle? {
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            return applicationInfo.metaData
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return null
    }
    @JvmStatic
    fun initModel(context: Application) {
        this.context = context
        reportModule.clear()
        val bundle = getApplicationMetaData(context)
        if (bundle != null) {
            for (key in bundle.keySet()) {
                // The prefix match is case-sensitive, so a key such as REPORT_MODULE_stats
                // matches, and its value must be a fully qualified class name with a no-argument
                // constructor.
                if (!TextUtils.isEmpty(key) && key.startsWith(REPORT_MODULE, false)) {
                    val value = bundle.getString(key)
                    if (TextUtils.isEmpty(value)) {
                        continue
                    }
                    try {
                        // A class that is missing, cannot be constructed or is not a
                        // BaseReportModule is logged and skipped, so the other modules still load.
                        val model = Class.forName(value!!).newInstance() as BaseReportModule
                        reportModule.add(model)
                    } catch (e: Throwable) {
                        Log.e("初始化", key, e)
                    }
                }
            }
        }
    }
    @JvmStatic
    fun reportEvent(name: String, vararg value: Pair<String, String?>?) {
        if (!AppConfig.isDebug) {
            return
        }
        val app = BaseApplication.INSTANCE
        val isLogin = UserManager.isLoggedIn()

        val data = value.copyOf()
        // When no modules are loaded, the event is dropped before any parameters are built.
        if (reportModule.isEmpty()) return
        val params = HashMap<String, String>()

        // member is always present, as "1" or "0", but a caller pair keyed member replaces it
        // because the pairs are written afterwards.
        params["member"] = if (isLogin) "1" else "0"

        data?.let {
            // distinct removes identical pairs, and among pairs that share a key the later one
            // wins; null pairs, null values and empty values such as ("a","") add nothing.
            for (pair in data.distinct()) {
                if (pair?.second == null) {
                    continue
                } else if (((pair.second ?: "") as String).isEmpty()) {
                    continue
                }
                params[pair.first] = pair.second ?: ""
            }
        }

        Log.i("Report-APP", "event:$name    params:$params")


        // An exception from one module is discarded, so the remaining modules still receive the
        // event.
        reportModule.forEach {
            try {
                it.report(name, params)
            } catch (e: Throwable) {
            }
        }
    }

    @JvmStatic
    fun reportEventOnce(name: String, onceKey: String?, vararg value: Pair<String, String?>?) {
        if (!AppConfig.isDebug) {
            return
        }
        // The first call for a given name and onceKey records the key and reports; later calls are
        // ignored until clear empties the list.
        if (!mAnalyticsList.contains(name + onceKey)) {
            mAnalyticsList.add(name + onceKey)
            reportEvent(name, *value)
        }
    }

    @JvmStatic
    fun reportEventOnceForPage(
        context: Context?,
        name: String,
        onceKey: String,

        vararg value: Pair<String, String?>?,
    ) {
        if (!AppConfig.isDebug) {
            return
        }
        // Contexts that implement ReportInterface apply their own page-scoped rule, and all others
        // fall back to the global once list.
        if (context == null || context !is ReportInterface) {
            reportEventOnce(name, onceKey, *value)
        } else {
            context.reportEventOnce(name, onceKey, *value)
        }
    }

    /**
     * Lets previously sent once-keys be reported again; lastUserProfile is left unchanged.
     */
    fun clear() {
        mAnalyticsList.clear()
    }

    /**
     * Unlike reportEvent, this lets an exception thrown by a module's init reach the caller, and
     * preInit behaves the same way.
     */
    fun init(context: Application, channel: String) {
        if (!AppConfig.isDebug) {
            return
        }
        reportModule.forEach {
            it.init(context, channel)
        }
    }

    fun preInit(context: Application, channel: String) {
        if (!AppConfig.isDebug) {
            return
        }
        reportModule.forEach {
            it.preInit(context, channel)
        }
    }

    fun setProfile(userId: String?, member: Boolean, force: Boolean = false) {
        if (!AppConfig.isDebug) {
            return
        }

        val curr = "$userId-$member"
        // The comparison ignores case, so "Ab-true" counts as equal to "ab-true" and is skipped.
        if (!force && curr.equals(lastUserProfile,true)) {
            return
        }
        // The profile is recorded before sending, so a module that throws does not trigger a
        // resend on the next identical call.
        lastUserProfile = curr
        reportModule.forEach {
            try {
                it.setProfile(
                    JSONObject().apply {
                        // A null userId is sent as an empty string.
                        put("roli_user", userId ?: "")
                        put("roli_member", if (member) {
                            "1"
                        } else {
                            "0"
                        })
                    }
                )
            } catch (e: Throwable) {
            }
        }
    }

}
