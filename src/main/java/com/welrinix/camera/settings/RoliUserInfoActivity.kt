/*
 * Shows the user's ID and routes taps on close, the ID row, logout and account destruction to
 * UserInfoClickListener instances. Each listener gets this activity and an index from 0 to 3. The
 * ID text comes from resolveUnionId, which is static and can be called without an activity
 * instance.
 */
package com.welrinix.camera.settings

import android.os.Build
import app.BaseActivity
import com.welrinix.camera.R
import com.welrinix.camera.user.UserManager
import androidx.core.content.ContextCompat
import databinding.ActivityRoliUserInfoBinding
import app.settings.ui.UserInfoClickListener

/**
 * 个人信息页：展示用户 ID，并提供账号相关入口。
 */
class RoliUserInfoActivity : BaseActivity<ActivityRoliUserInfoBinding>() {

    companion object {

        /**
         * 优先取用户资料中的 unionId，为空时回退到 [UserManager] 缓存的 unionId。
         */
        @JvmStatic
        fun resolveUnionId(): String {
            val profile = UserManager.userProfile()
            var unionId: String? = null
            if (profile != null) {
                val value = profile.unionId
                if (value != null && !value.isBlank()) {
                    unionId = value
                }
            }
            // A null profile, a null unionId or a blank one all fall through to
            // UserManager.unionId(). If that is null too, the result is an empty string, never
            // null.
            return unionId ?: UserManager.unionId().orEmpty()
        }
    }

    override fun getViewBinding(): ActivityRoliUserInfoBinding = ActivityRoliUserInfoBinding.inflate(layoutInflater)

    /**
     * Same bar setup as the settings screen: the assigned flags replace earlier ones, and light
     * navigation is added only from API 26.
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
        binding.userIdText.text = resolveUnionId()
    }

    override fun initView() {
        binding.closeButton.setOnClickListener(UserInfoClickListener(this, 0))
        binding.userIdRow.setOnClickListener(UserInfoClickListener(this, 1))
        binding.logoutRow.setOnClickListener(UserInfoClickListener(this, 2))
        binding.destroyAccountRow.setOnClickListener(UserInfoClickListener(this, 3))
    }
}
