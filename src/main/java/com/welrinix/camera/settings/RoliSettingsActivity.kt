/*
 * Runs the settings screen. It fills the three switches from RoliSettingsStore and draws the login
 * header and membership card from RoliSessionStore's cached profile. It then starts profile
 * collection and, given a token, a session sync in lifecycleScope. Taps and switch changes go to
 * listener objects keyed by an index. The four nullable popup fields hold open dialogs: the show
 * methods store each new one with a PopupClearer as its dismiss listener, and onDestroy dismisses
 * and nulls all four.
 */
package com.welrinix.camera.settings

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.widget.PopupWindow
import app.popup.ActionDispatcher
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.BaseActivity
import app.camera.PopupClearer
import com.bumptech.glide.Glide
import com.welrinix.camera.R
import com.welrinix.camera.network.RoliSessionStore
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.pop.LoginPopup
import com.welrinix.camera.pop.RoliAccountCoroutine
import com.welrinix.camera.pop.RoliOrderPollCoroutine
import com.welrinix.camera.pop.RoliSubscribePopup
import com.welrinix.camera.pop.WechatLoginDialog
import com.welrinix.camera.user.SubscriptionState
import com.welrinix.camera.user.UserManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import databinding.ActivityRoliSettingsBinding
import app.settings.ui.SettingsClickListener
import app.settings.ui.SettingsPopupAction
import app.settings.ui.SettingsSwitchListener
import com.bumptech.glide.load.resource.bitmap.CircleCrop

/**
 * Roli 设置页：
 * - 顶部用户态：未登录显示登录按钮，已登录显示用户名与头像
 * - 中部会员卡片：未开通/到期时间/永久
 * - 功能开关：自动保存 / 原图备份 / 前置镜像
 * - 底部版本号
 */
class RoliSettingsActivity : BaseActivity<ActivityRoliSettingsBinding>() {

    /** 当前展示的登录弹窗 */
    @JvmField
    var loginDialog: WechatLoginDialog? = null

    /** 提示弹窗 */
    @JvmField
    var tipDialog: LoginPopup? = null

    /** 会员弹窗，关闭时及时释放 */
    @JvmField
    var vipDialog: RoliSubscribePopup? = null

    @JvmField
    var popupWindow: PopupWindow? = null

    override fun getViewBinding(): ActivityRoliSettingsBinding = ActivityRoliSettingsBinding.inflate(layoutInflater)

    /**
     * Assigning systemUiVisibility replaces any earlier flags, so only the light-bar flags remain.
     * The light navigation flag is added only on API 26 and above.
     */
    override fun immerseToolbar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.white)
        var flags = 0x00002000 //浅色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = flags or 0x00000010 //浅色导航栏
        }
        window.decorView.systemUiVisibility = flags
    }

    override fun initData() {
        binding.proTitleText.apply {
            // Posted so the shader is built after layout, when width holds the view's measured
            // width. The gradient runs horizontally from x 0 to that width, and CLAMP repeats the
            // end colours beyond it.
            post {
                paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, Color.parseColor("#FFFF9B12"),
                    Color.parseColor("#FFFED925"), Shader.TileMode.CLAMP)
                invalidate()
            }
        }

        // With nothing stored, the switches start as auto-save on, original backup off and front
        // mirror on, which are the store's defaults.
        binding.autoSaveSwitch.isChecked = RoliSettingsStore.autoSaveToAlbum
        binding.saveOriginalSwitch.isChecked = RoliSettingsStore.saveOriginal
        binding.frontMirrorSwitch.isChecked = RoliSettingsStore.frontCameraMirror
        refreshProfile(RoliSessionStore.userProfile())
        // launchWhenStarted runs the block only while the activity is at least STARTED and pauses
        // it when stopped; lifecycleScope cancels it on destroy.
        lifecycleScope.launchWhenStarted { RoliOrderPollCoroutine.collectUserProfile(this@RoliSettingsActivity) }
        val tk = RoliSessionStore.token()
        // Sync runs only for a token that is non-null and not blank; empty or whitespace-only
        // tokens skip it.
        if (tk != null && !tk.isBlank()) {
            lifecycleScope.launch { RoliAccountCoroutine.runSessionSync() }
        }
    }

    /**
     * 按登录状态与会员状态刷新顶部用户信息和会员卡片。
     */
    fun refreshProfile(profile: UserProfile?) {
        val isLogin = UserManager.isLoggedIn()
        binding.loginButton.isVisible = !isLogin
        binding.userRow.isVisible = isLogin

        // When logged out, the profile is swapped for null before subscriptionInfo sees it, so any
        // cached profile is ignored.
        val sub = UserManager.subscriptionInfo(profile.takeIf { isLogin })
        when (sub.state) {
            SubscriptionState.NONE -> {
                binding.proDescText.setText(getString(R.string.settings_pro_desc))
                binding.proActionButton.isVisible = false
            }

            SubscriptionState.ACTIVE -> {
                val expireSrt = sub.expiredAt?.trim() ?: ""
                // 只保留日期部分
                val lastStr = if (!expireSrt.isBlank()) {
                    // Cuts at the first T, then space, then plus, so "yyyy-MM-ddTHH:mm:ss+08:00"
                    // and "yyyy-MM-dd HH:mm:ss" both give "yyyy-MM-dd". A null or blank expiredAt
                    // passes an empty string into the format.
                    expireSrt.substringBefore("T").substringBefore(" ").substringBefore("+")
                } else {
                    ""
                }
                binding.proDescText.setText(getString(R.string.settings_pro_expire_time, lastStr))
                binding.proActionButton.setText(getString(R.string.settings_renew_vip))
                binding.proActionButton.isVisible = true
            }

            SubscriptionState.PERMANENT -> {
                binding.proDescText.setText(getString(R.string.settings_pro_member_desc))
                binding.proActionButton.setText(getString(R.string.settings_permanent_vip))
                binding.proActionButton.isVisible = true
            }
        }

        // 未登录时清除头像
        if (!isLogin) {
            Glide.with(binding.avatarImage).clear(binding.avatarImage)
            return
        }

        // Logged in with a null profile leaves the last shown name and avatar untouched.
        if (profile != null) {
            binding.userNameText.text = profile.name?.takeIf { !it.isBlank() } ?: "Roli用户"
            // Placeholder and error use the same background drawable; CircleCrop crops the loaded
            // avatar into a circle.
            Glide.with(binding.avatarImage).load(profile.avatar)
                .placeholder(R.drawable.roli_settings_avatar_bg)
                .error(R.drawable.roli_settings_avatar_bg)
                .transform(CircleCrop()).into(binding.avatarImage)
        }
    }

    override fun initView() {
        // The listeners get only this activity and an index, so the index is what tells the views
        // apart. Click indexes 0 to 7 each appear once, and switch indexes 0, 1 and 2 follow
        // auto-save, original backup and front mirror.
        binding.closeButton.setOnClickListener(SettingsClickListener(this, 0))
        binding.loginButton.setOnClickListener(SettingsClickListener(this, 3))
        binding.userRow.setOnClickListener(SettingsClickListener(this, 4))
        binding.proCard.setOnClickListener(SettingsClickListener(this, 5))
        binding.proActionButton.setOnClickListener(SettingsClickListener(this, 6))
        binding.autoSaveSwitch.setOnCheckedChangeListener(SettingsSwitchListener(0))
        binding.saveOriginalSwitch.setOnCheckedChangeListener(SettingsSwitchListener(1))
        binding.originalHintIcon.setOnClickListener(SettingsClickListener(this, 7))
        binding.frontMirrorSwitch.setOnCheckedChangeListener(SettingsSwitchListener(2))
        binding.privacyRow.setOnClickListener(SettingsClickListener(this, 1))
        binding.userAgreementRow.setOnClickListener(SettingsClickListener(this, 2))
        binding.versionText.text = "1.0.0"
    }

    override fun onDestroy() {
        // Every held popup is dismissed and its reference dropped before super.onDestroy. The
        // login and VIP dialogs use dismissWithAnimation; the tip dialog and popup window use
        // plain dismiss.
        loginDialog?.dismissWithAnimation()
        loginDialog = null
        tipDialog?.dismiss()
        tipDialog = null
        vipDialog?.dismissWithAnimation()
        vipDialog = null
        popupWindow?.dismiss()
        popupWindow = null
        super.onDestroy()
    }

    /**
     * 点击会员区域：未登录时先弹登录；永久会员不再弹出，其余情况弹出会员弹窗。
     */
    fun showVipDialog() {
        val isLogin = UserManager.isLoggedIn()

        if (!isLogin) {
            showLoginDialog()
            return
        }

        val sub = UserManager.isPermanentSubscription()

        if (sub) {
            return
        }

        // Each call builds a new popup and overwrites vipDialog. Its callback builds an
        // ActionDispatcher with code 4 and this activity, then invokes it.
        vipDialog = RoliSubscribePopup(this) { ActionDispatcher(4, this).invoke() }
        // vipDialog was assigned just above, so !! cannot throw here. The clearer gets this
        // instance and index 8, where the login dialog uses 7.
        vipDialog!!.onDismissListener = PopupClearer(this, vipDialog, 8)
        vipDialog!!.show(binding.root)
    }

    /**
     * 弹出登录弹窗。
     */
    fun showLoginDialog() {
        loginDialog = WechatLoginDialog(this, SettingsPopupAction(this, 0), SettingsPopupAction(this, 1))
        loginDialog!!.onDismissListener = PopupClearer(this, loginDialog, 7)
        loginDialog!!.show(binding.root)
    }
}
