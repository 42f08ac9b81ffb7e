/*
 * Builds the launch screen: it goes full screen, shows a privacy consent panel and loads the
 * launch logo with Glide. The consent text gets two AgreementSpan links, placed wherever the
 * bracketed names occur in CONTENT. The consent panel's controls and the logo's load callback are
 * given this activity, or a dispatcher that holds it. navigateToMain uses the navigated flag so
 * that MainActivity is started only once.
 */
package com.welrinix.camera.launch

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.click.ImageLoadCallback
import app.click.MultiClickListener
import app.click.SwitchClickListener
import app.popup.ActionDispatcher

import com.bumptech.glide.Glide
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.pop.AgreementSpan

/**
 * 启动页 Activity。
 *
 * 展示启动 Logo 与隐私同意弹窗，并负责跳转 MainActivity。
 */
class LaunchActivity : AppCompatActivity() {

    /**
     * This is set by navigateToMain and never cleared, so any later call to navigateToMain returns
     * at once.
     */
    private var navigated: Boolean = false

    /** 隐私同意弹窗容器，从布局绑定便于控制返回行为。 */
    lateinit var privacyGroup: FrameLayout

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // 全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)

        // The content view is set only after the window feature request, because Android throws an
        // error if a feature is requested once content has been added.
        setContentView(R.layout.activity_launch)
        // onBackPressed reads this lateinit field, so it must be assigned here before any back
        // press.
        privacyGroup = findViewById<FrameLayout>(R.id.privacy_group)!!

        // 绑定隐私同意弹窗控件
        val privacyCheck = findViewById<ImageView>(R.id.privacy_check)!!
        val privacyCheckRow = findViewById<View>(R.id.privacy_check_row)!!
        val privacyContent = findViewById<TextView>(R.id.privacy_content)!!
        val cancel = findViewById<TextView>(R.id.cancel)!!
        val sure = findViewById<TextView>(R.id.sure)!!

        val string = SpannableString(CONTENT)
        // indexOf returns -1 when the name is missing from CONTENT, and then no span is added. For
        // example, the 6-character name 《用户协议》 gets a span over [start, start + 6).
        val agreementStart = CONTENT.indexOf(AGREEMENT_NAME)
        if (agreementStart >= 0) {
            string.setSpan(
                AgreementSpan(
                    this,
                    "https://docs.example/user-agreement.html",
                    "用户协议",
                    2
                ),
                agreementStart,
                agreementStart + AGREEMENT_NAME.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val privacyStart = CONTENT.indexOf(PRIVACY_NAME)
        if (privacyStart >= 0) {
            string.setSpan(
                AgreementSpan(
                    this,
                    "https://docs.example/privacy-policy.html",
                    "隐私政策",
                    2
                ),
                privacyStart,
                privacyStart + PRIVACY_NAME.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        privacyContent.text = string
        // Without a movement method, taps on clickable spans in a TextView are not delivered to
        // them.
        privacyContent.movementMethod = LinkMovementMethod.getInstance()
        // A highlight color of 0 is fully transparent, so a tapped link shows no background flash.
        privacyContent.highlightColor = 0

        // 隐私弹窗：复选框行、取消、同意按钮的点击事件
        privacyCheckRow.setOnClickListener(SwitchClickListener(privacyCheck, 0))
        cancel.setOnClickListener(SwitchClickListener(this, 1))
        sure.setOnClickListener(MultiClickListener(privacyCheck, 0, this))

        // 加载启动 Logo
        val dispatcher = ActionDispatcher(1, this)
        val logoGif = findViewById<ImageView>(R.id.logo_gif)!!
        // The load callback receives both the target ImageView and the dispatcher built around
        // this activity.
        Glide.with(this)
            .load(R.drawable.roli_launch_logo)
            .listener(ImageLoadCallback(logoGif, dispatcher))
            .into(logoGif)
    }

    override fun onBackPressed() {
        // 协议弹窗显示时直接关闭页面，而不是返回上层
        if (privacyGroup.visibility == View.VISIBLE) {
            finish()
            return
        }
        super.onBackPressed()
    }

    /** 跳转 MainActivity（防重入）。 */
    fun navigateToMain() {
        if (navigated) return
        navigated = true

        // Calling finish right after startActivity removes the launch screen from the back stack,
        // and the fade transition then applies to this switch.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        // 淡入淡出切换
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {
        // 隐私弹窗显示内容，其中《用户协议》《隐私政策》设置为可点击的 AgreementSpan
        private const val CONTENT =
            "我们深知个人信息对您的重要性，我们会根据您使用具体功能的需要，收集必要的用户信息。" +
                    "Roli相机将坚决保障您的隐私信息安全，未经您的同意，我们不会向第三方公司提供。" +
                    "请您在使用Roli相机提供的服务前，请仔细阅读《用户协议》和《隐私政策》，" +
                    "当您选择同意并进入即表示您已充分阅读、理解并接受前述全部内容。"
        /**
         * These must match the text in CONTENT exactly, or onCreate skips that span.
         */
        private const val AGREEMENT_NAME = "《用户协议》"
        private const val PRIVACY_NAME = "《隐私政策》"
    }
}
