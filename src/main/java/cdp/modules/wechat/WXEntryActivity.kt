/*
 * Receives WeChat SDK entry callbacks and forwards each one to the WechatProvider registered in
 * Socials, looked up afresh every time. onCreate and onNewIntent pass the intent to
 * handleEntryIntent; onReq and onResp forward the event, then finish the activity. With no
 * provider registered, nothing is forwarded.
 */
package cdp.modules.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cdp.platform.core.socials.Socials
import cdp.platform.core.socials.SocialsPlatform

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

open class WXEntryActivity : Activity(),IWXAPIEventHandler{

    /**
     * 此函数调用时已经是在主线程了
     */
    private fun getWxHandler(): WechatProvider?{
        return Socials.getProvider(SocialsPlatform.Wechat) as WechatProvider?
    }

    private fun handleIntent(intent: Intent){
        getWxHandler()?.handleEntryIntent(this,intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes getIntent() return the newest one rather than the
        // launch intent.
        setIntent(intent)
        handleIntent(getIntent())
    }

    override fun onReq(req: BaseReq) {
        getWxHandler()?.handleEntryReq(req)
        finish()
    }

    override fun onResp(resp: BaseResp) {
        getWxHandler()?.handleEntryResponse(resp)
        finish()
    }
}
