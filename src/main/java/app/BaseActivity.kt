/*
 * Base activity for screens built on view binding. onCreate styles the window before calling
 * super, then gets the binding from the subclass, sets it as the content view, and calls initView
 * and then initData. Start, resume, stop and activity results all notify ActivityHooks. Resume and
 * activity results are also forwarded to Socials, but only after SdkState reports initialized. One
 * lazily created ProcessingDialog backs showLoading and hideLoading and is closed in onDestroy.
 */
package app

import ai.tc.core.widget.ProcessingDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import cdp.platform.core.socials.Socials
import com.welrinix.camera.user.RoliTokenRefreshHelper
import hooks.ActivityHooks
import sdk.SdkState

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    /**
     * Lazily returns the activity itself.
     */
    val context: Context by lazy { this }
    val processingDialog by lazy { ProcessingDialog(this) }
    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在Activity 创建之前 设置状态栏和状导航颜色
        immerseToolbar()
        super.onCreate(savedInstanceState)
        // 初始化 binding成员变量
        binding = getViewBinding()
        setContentView(binding.root)
        initView()
        initData()
    }

    override fun onStart() {
        super.onStart()
        ActivityHooks.onLifecycleEvent()
    }

    override fun onResume() {
        super.onResume()
        ActivityHooks.onLifecycleEvent()
        // The Socials resume dispatch and the session refresh with false both run only once the
        // SDK is initialized; otherwise neither happens.
        if (SdkState.initialized) {
            Socials.dispatchOnActivityResume()
        }
        if (!SdkState.initialized) return
        RoliTokenRefreshHelper.refreshAppSession(false)
    }

    override fun onStop() {
        super.onStop()
        ActivityHooks.onLifecycleEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (processingDialog.isShow) {
            processingDialog?.dismiss()
        }
    }

    /**
     * 初始化 view
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()


    /**
     * 获取ViewBind
     */
    abstract fun getViewBinding(): VB

    /**
     * 显示Loading
     */
    open fun showLoading(
        message: String = "\u62fc\u547d\u52a0\u8f7d\u4e2d...",
        dismissOnTouchOutside: Boolean = false,
        dismissOnBack: Boolean = true
    ) {
        // The message is updated even when the dialog is already open, so a repeated call relabels
        // it but leaves its dismiss settings unchanged.
        processingDialog.updateMessage(message)
        if (processingDialog.isShow) return
        processingDialog.dismissOnTouchOutside = dismissOnTouchOutside
        processingDialog.dismissOnBack = dismissOnBack
        processingDialog.show2()
    }

    /**
     * Posts to the main thread and is created on first use.
     */
    val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 隐藏Loading
     */
    open fun hideLoading(smart: Boolean = true) {
        // smart chooses smartDismiss; false forces a plain dismiss.
        if (smart) {
            processingDialog?.smartDismiss()
        } else {
            processingDialog?.dismiss()
        }
    }

    /**
     * 是否设置状态栏字体颜色为 浅色
     */
    open fun isLightStatusBar() = true

    /**
     * 设置沉浸式状态栏
     */
    open fun immerseToolbar() {
        val decorView = window.decorView
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // Assigning systemUiVisibility replaces any earlier flags with fullscreen layout alone, so
        // content draws under the status bar.
        val flagFull = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = flagFull
        // Without this flag, the statusBarColor and navigationBarColor assignments below would not
        // be drawn by the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 设置透明
        window.statusBarColor = Color.TRANSPARENT
        // 设置导航栏颜色
        window.navigationBarColor = Color.parseColor("#000001")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityHooks.onLifecycleEvent()
        if (!SdkState.initialized) return
        // Forwards the result to Socials only after the SDK is initialized.
        Socials.dispatchHandleIntent(this, requestCode, resultCode, data)
    }

}
