/*
 * Bridges the app's social-login, payment, share and customer-service requests to the WeChat SDK
 * and turns WeChat's replies back into AuthState, PayState and ShareState results. onAppCreate
 * must run first: only when agree is true does it build and register the IWXAPI client. auth, pay
 * and share send a request and, if the SDK accepts it, park the caller's callback in a field.
 * handleEntryResponse later routes WeChat's response to the matching handler, which invokes that
 * callback once and clears it. onActivityResume settles any callback still parked as cancelled.
 * Results use errorCode 0 for success, -2 for cancel and -3 for failure.
 */
package cdp.modules.wechat

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import app.BaseApplication

import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.SocialsProvider
import cdp.platform.core.socials.model.AuthState
import cdp.platform.core.socials.model.PayState
import cdp.platform.core.socials.model.ShareData
import cdp.platform.core.socials.model.ShareState

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class WechatProvider : SocialsProvider() {
    private lateinit var app: BaseApplication
    /**
     * Stays null until onCreated runs, so every request below fails or returns false when the user
     * has not agreed.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Each field holds one pending callback per request kind; a new request replaces the previous
     * one, and each handler sets its field back to null after invoking it.
     */
    private var lastAuthCallback: ((AuthState) -> Unit)? = null
    private var lastPayCallback: ((PayState) -> Unit)? = null
    private var lastShareCallback: ((ShareState) -> Unit)? = null

    override val platform: SocialsPlatform
        get() = SocialsPlatform.Wechat

    private fun onCreated(app: BaseApplication) {
        val appId = "YOUR_WECHAT_APP_ID"
        val wxApi = WXAPIFactory.createWXAPI(app, appId)
        wxApi.registerApp(appId)
        // Re-register the app whenever WeChat asks its clients to refresh
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both branches register the same refresh receiver; the overload taking an export flag
            // is used only from API 33, and older devices use the two-argument form.
            app.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        wxApi.registerApp(appId)
                    }
                },
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                Context.RECEIVER_EXPORTED
            )
        } else {
            app.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        wxApi.registerApp(appId)
                    }
                },
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
            )
        }
        // Assigned only after registration, so other methods see a non-null client only once the
        // app id is registered.
        this.wxApi = wxApi
    }

    /**
     * Does nothing when the client was never created.
     */
    fun handleEntryIntent(eventHandler: IWXAPIEventHandler, intent: Intent?) {
        wxApi?.handleIntent(intent, eventHandler)
    }

    /**
     * Incoming requests from WeChat are accepted but ignored.
     */
    fun handleEntryReq(req: BaseReq?) {
    }

    /**
     * Dispatches on the SDK response subclass; null and unrecognised response types are dropped
     * without touching any pending callback.
     */
    fun handleEntryResponse(resp: BaseResp?) {
        when (resp) {
            null -> {

            }
            is SendAuth.Resp -> {
                handleAuthCallback(resp)
            }
            is PayResp -> {
                handlePayCallback(resp)
            }
            is SendMessageToWX.Resp -> {
                handleShareCallback(resp)
            }
            else -> {

            }
        }
    }

    /**
     * A null response is treated like a user cancel. ERR_OK passes resp.code through as authCode,
     * ERR_USER_CANCEL maps to -2, and any other code maps to -3.
     */
    private fun handleAuthCallback(resp: SendAuth.Resp?) {
        if (resp == null) {
            lastAuthCallback?.invoke(AuthState(success = false, errorCode = -2, msg = "授权取消"))
        } else {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    lastAuthCallback?.invoke(AuthState(success = true, errorCode = 0, authCode = resp.code, msg = "授权成功"))
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    lastAuthCallback?.invoke(AuthState(success = false, errorCode = -2, msg = "授权取消"))
                }
                else -> {
                    lastAuthCallback?.invoke(AuthState(success = false, errorCode = -3, msg = "授权失败"))
                }
            }
        }
        // Cleared even if no callback was pending, so a duplicate response invokes nothing.
        lastAuthCallback = null
    }

    /**
     * Matches raw error codes 0 and -2 rather than the named constants. Non-null responses also
     * pass prepayId, returnKey and extData, plus the raw code as a string; for example, errCode -1
     * yields errorCode -3 with resultCode "-1".
     */
    private fun handlePayCallback(resp: PayResp?) {
        if (resp == null) {
            lastPayCallback?.invoke(PayState(success = false, errorCode = -2, msg = "取消支付"))
        } else {
            when (resp.errCode) {
                0 -> {
                    lastPayCallback?.invoke(
                            PayState(
                                    success = true,
                                    errorCode = 0,
                                    msg = "支付成功",
                                    resultData = mapOf(
                                            "prepayId" to resp.prepayId,
                                            "returnKey" to resp.returnKey,
                                            "extData" to resp.extData
                                    ),
                                    resultCode = resp.errCode.toString()
                            )
                    )
                }
                -2 -> {
                    lastPayCallback?.invoke(
                            PayState(
                                    success = false,
                                    errorCode = -2,
                                    msg = "支付取消",
                                    resultCode = resp.errCode.toString(),
                                    resultData = mapOf(
                                            "prepayId" to resp.prepayId,
                                            "returnKey" to resp.returnKey,
                                            "extData" to resp.extData
                                    )
                            )
                    )
                }
                else -> {
                    lastPayCallback?.invoke(
                            PayState(
                                    success = false,
                                    errorCode = -3,
                                    msg = "支付失败",
                                    resultCode = resp.errCode.toString(),
                                    resultData = mapOf(
                                            "prepayId" to resp.prepayId,
                                            "returnKey" to resp.returnKey,
                                            "extData" to resp.extData
                                    )
                            )
                    )
                }
            }
        }
        lastPayCallback = null
    }

    /**
     * Only a null response produces -2; a non-null response with any non-OK code, including a user
     * cancel, is reported as -3.
     */
    private fun handleShareCallback(resp: SendMessageToWX.Resp?) {
        if (resp == null) {
            lastShareCallback?.invoke(ShareState(success = false, errorCode = -2, msg = "分享取消"))
        } else {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    lastShareCallback?.invoke(ShareState(success = true, errorCode = 0, msg = "分享成功"))
                }
                else -> {
                    lastShareCallback?.invoke(ShareState(success = false, errorCode = -3, msg = "分享失败"))
                }
            }
        }
        lastShareCallback = null
    }

    override fun isAppInstalled(app: BaseApplication): Boolean {
        // Reports false when the client was never created.
        return wxApi?.isWXAppInstalled ?: false
    }

    override fun pullApp(app: BaseApplication): Boolean {
        return wxApi?.openWXApp() ?: false
    }

    override fun auth(activity: Activity?, callback: (AuthState) -> Unit) {
        // Because wxApi is set only after app, the null check short-circuits before the lateinit
        // app is read when onAppCreate has not run with agree.
        if (wxApi == null || !isAppInstalled(app)) {
            callback.invoke(AuthState(success = false, errorCode = -3, msg = "授权失败"))
            return
        }
        // Holds whether the SDK accepted the request; the callback is parked only on acceptance,
        // otherwise it is answered at once with -3.
        var re = false
        wxApi?.also {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            re = it.sendReq(req)
        }
        if (!re) {
            callback.invoke(AuthState(success = false, errorCode = -3, msg = "授权失败"))
        } else {
            lastAuthCallback = callback
        }
    }

    override fun openCustomService(activity: Activity?, data: String): Boolean {
        // Returns false when the client is missing, the installed WeChat reports a lower supported
        // API level, or data has no "@".
        wxApi?.also {
            // Minimum WeChat API level that supports the customer service chat
            if (it.wxAppSupportAPI >= 671090490) {
                // data is expected as corpId@url; extra segments after the second are ignored. For
                // example, "ww1@kf9" gives corpId "ww1" and url "kf9".
                val parts = data.split("@")
                if (parts.size >= 2) {
                    val req = WXOpenCustomerServiceChat.Req()
                    req.corpId = parts[0]
                    req.url = parts[1]
                    return it.sendReq(req)
                }
            }
        }
        return false
    }

    override fun pay(activity: Activity?, payString: String, callback: (PayState) -> Unit) {
        // A payString that is not valid JSON becomes null and falls into the failure branch
        // instead of throwing.
        val data = runCatching { JSONObject(payString) }.getOrNull()
        // Only appid and sign are required; requires a non-null activity as well, although the
        // activity itself is not used afterwards.
        if (wxApi == null || activity == null || !isAppInstalled(app) || data == null || (!data.has("appid") || !data.has(
                        "sign"
                ))
        ) {
            callback.invoke(PayState(success = false, errorCode = -3, msg = "参数不完整"))
        } else {
            val req = PayReq()
            // optString returns "" for a missing key, so absent optional fields are sent as empty
            // strings.
            req.appId = data.optString("appid") ?: ""
            req.prepayId = data.optString("prepayid") ?: ""
            req.nonceStr = data.optString("noncestr") ?: ""
            req.packageValue = data.optString("package") ?: ""
            req.partnerId = data.optString("partnerid") ?: ""
            req.timeStamp = data.optString("timestamp") ?: ""
            req.sign = data.optString("sign") ?: ""
            // A null result (client missing) and a false result are both reported as a failed
            // launch.
            val ret = wxApi?.sendReq(req)
            if (ret != true) {
                callback.invoke(PayState(success = false, errorCode = -3, msg = "发起支付失败"))
            } else {
                lastPayCallback = callback
            }
        }
    }

    override fun share(activity: Activity?, data: ShareData, platform: SocialsPlatform, callback: (ShareState) -> Unit) {
        // Work runs on the main dispatcher, so the callback is always invoked asynchronously,
        // never before share returns.
        MainScope().launch(Dispatchers.Main) {
            if (wxApi == null || !isAppInstalled(app)) {
                callback.invoke(ShareState(success = false, errorCode = -3, msg = "分享失败"))
                return@launch
            }
            val wxReq = SendMessageToWX.Req()

            // WechatCircle posts to the timeline; any other platform value sends to a chat
            // session.
            wxReq.scene = if (platform == SocialsPlatform.WechatCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            // Type 0 is text, 1 is image with thumbnail, and 2 is a web page with thumbnail; any
            // other value leaves message null.
            when (data.type) {
                0 -> {
                    val msg = WXTextObject().apply {
                        text = data.text ?: ""

                    }
                    wxReq.message = WXMediaMessage().apply {
                        mediaObject = msg
                        description = data.description ?: ""
                    }
                }
                1 -> {

                    val msg = WXImageObject(data.getImageData1())
                    wxReq.message = WXMediaMessage().apply {
                        mediaObject = msg
                        description = data.description ?: ""
                        title = data.title ?: ""
                        setThumbImage(data.getThumbImage())
                    }
                }
                2 -> {
                    val webPage = WXWebpageObject().apply {
                        webpageUrl = data.url ?: ""
                    }
                    val msg = WXMediaMessage(webPage).apply {
                        description = data.description ?: ""
                        title = data.title ?: ""
                        setThumbImage(data.getThumbImage())
                    }
                    wxReq.message = msg
                }
                else -> {
                    wxReq.message = null
                }
            }


            // A null message is reported as an unsupported type without calling the SDK.
            if (wxReq.message == null) {
                callback.invoke(ShareState(success = false, errorCode = -3, msg = "不支持的消息类型"))
            } else if (wxApi?.sendReq(wxReq) != true) {
                callback.invoke(ShareState(success = false, errorCode = -3, msg = "分享失败"))
            } else {
                lastShareCallback = callback
            }
        }
    }

    override fun onAppCreate(app: BaseApplication, agree: Boolean) {
        super.onAppCreate(app, agree)
        this.app = app
        // Without consent only app is stored, so wxApi stays null and every request reports
        // failure.
        if (agree) {
            onCreated(app)
        }
    }

    // A callback still pending when the activity resumes got no response from WeChat
    override fun onActivityResume() {
        // If the activity resumes before WeChat's response arrives, the callback is settled as a
        // cancel (-2) and cleared, so a response arriving later invokes nothing.
        if (lastPayCallback != null) {
            handlePayCallback(null)
        }
        if (lastAuthCallback != null) {
            handleAuthCallback(null)
        }
        if (lastShareCallback != null) {
            handleShareCallback(null)
        }
    }
}
