package com.welrinix.camera

import action.ClickAction
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.emoji2.text.n_2
import app.ActivityHolder
import app.ActivityTracker
import app.BaseApplication
import callback.ResultCallback
import com.bumptech.glide.d
import com.lxj.xpopup.XPopup
import com.welrinix.camera.pop.TipsDialog
import com.welrinix.camera.user.RoliTokenRefreshHelper
import com.welrinix.camera.user.UserManager
import com.welrinix.camera.util.CacheManager
import com.tc.gpuimage.GpuContext
import com.tencent.mmkv.MMKV
import common.ActivityUtils
import config.AppConfig
import app.common.ImageSaver
import app.camera.SdkInitializer

class RoliCameraApp : BaseApplication() {
    companion object {
        const val STATE_INIT = 0
    }

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        // 启动监听
        registerActivityLifecycleCallbacks(ActivityTracker(ActivityHolder.factory))
        GpuContext.instance.init(this)
        SdkInitializer.app = this
        // The stored flag defaults to false, so on a fresh install the gated features stay off.
        // DeviceHelper then returns null, "" or false.
        AppConfig.enabled = CacheManager.getBoolean("global_init", false)
        SdkInitializer.sdkEnabled = AppConfig.enabled
        XPopup.setNavigationBarColor(Color.parseColor("#000001"))
        // ------------------------ 三方sdk初始化 ---------------------------
        if (SdkInitializer.sdkEnabled) {
            SdkInitializer.initAll()
        }
        //恢复应用内用户环境
        UserManager.ensureCurrentEnvironment()
        if (!SdkInitializer.sdkEnabled)return
        RoliTokenRefreshHelper.refreshAppSession(true)
    }

    /**
     * Shows a dialog that leads to system settings for a permission. It returns true only on the
     * first-time record; otherwise it returns false, whether or not the user opens settings.
     */
    override suspend fun createInstance(
        context: Context,
        permission: String,
        disable_auto_goto_system_setting: Boolean
    ): Boolean {
        if (!disable_auto_goto_system_setting) {
            // The key comes from the MD5 of the permission text, so each permission is recorded
            // once.
            val key = "permission_apply_${ImageSaver.md5Hex(permission)}"
            //首次申请只做记录，不弹设置提示
            if (ClickAction.permissions[key] != true) {
                ClickAction.permissions.put(key, true)
                return true
            }
        }
        val result = TipsDialog(context).apply {
            title = "权限提醒\n\n$permission，请前往手机设置开启权限"
            message = "取消"
            buttonText = "去设置"
        }.showResult()
        // A null result is treated like cancel.
        if (result == true) {
            val args = ArrayList<String>(0)
            val activity = ActivityUtils.getActivity(context)
            if (null != activity) {
                d.t(
                    ResultCallback(5, activity),
                    ActivityUtils.createIntent(activity, args),
                    1025
                )
            } else {
                //context 不是Activity时，这里补上NEW_TASK这个FLAG。
                d.s(
                    n_2(context, 7),
                    ActivityUtils.createIntent(context, args).apply {
                        if (context !is Activity) {
                            flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    })
            }
        }
        //只负责弹设置弹窗，这里固定返回false
        return false
    }
}
