/*
 * Base class for one platform integration in which every operation defaults to unsupported:
 * callback methods answer with a notSupport state and Boolean methods return false, so subclasses
 * override only what their platform offers. onAppCreate registers the instance with Socials under
 * its platform. Socials then calls the other methods for each request.
 */
package cdp.platform.core.socials

import android.app.Activity
import android.content.Intent
import app.BaseApplication
import cdp.platform.core.socials.model.AuthState
import cdp.platform.core.socials.model.PayState
import cdp.platform.core.socials.model.ShareData
import cdp.platform.core.socials.model.ShareState

abstract class SocialsProvider {

    /**
     * Should be a provider platform such as Wechat or QQ, because Socials looks providers up by
     * getProviderPlatform; one registered under QZONE or WechatCircle is never reached by the
     * routing methods.
     */
    abstract val platform: SocialsPlatform

    /**
     * A subclass overriding this must call super, or Socials never learns of it; agree is not read
     * here.
     */
    open fun onAppCreate(app: BaseApplication, agree: Boolean){
        Socials.addProvider(platform, this)
    }

    open fun onActivityResume() {
    }

    open fun isAppInstalled(app: BaseApplication): Boolean {
        return false
    }

    /**
     * 分享到平台方
     */
    open fun share(
        activity: Activity?,
        data: ShareData,
        socialsPlatform: SocialsPlatform, //分享到此平台
        callback: (ShareState) -> Unit
    ) {
        callback.invoke(ShareState.notSupport())
    }

    /**
     * 支付
     */
    open fun pay(activity: Activity?, payString: String, callback: (PayState) -> Unit) {
        callback.invoke(PayState.notSupport())
    }

    /**
     * 登录
     *
     * 判断根据callback 中 state 判断是否成功
     * success    = true  表示成功
     * errorcode  [AuthState.ERR_CANCEL]  表示取消
     * errorcode  [AuthState.ERR_FAILED]  表示 失败
     * msg        表示 描述
     *
     */
    open fun auth(activity: Activity?, callback: (AuthState) -> Unit) {
        callback.invoke(AuthState.notSupport())
    }

    /**
     * 处理 activity的onActivityResult
     */
    open fun handleIntent(
        activity: Activity?,
        requestCode: Int,
        responseCode: Int,
        data: Intent?
    ): Boolean {
        // Returning true stops Socials.dispatchHandleIntent from offering the same result to
        // providers registered later.
        return false
    }

    open fun pullApp(app: BaseApplication): Boolean {
        return false
    }

    open fun startChat(activity: Activity?, chatStr: String): Boolean {
        return false
    }

    open fun openCustomService(activity: Activity?, data: String): Boolean {
        return false
    }

    open fun joinGroup(activity: Activity?, joinStr: String): Boolean {
        return false
    }

}
