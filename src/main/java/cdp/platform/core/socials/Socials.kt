/*
 * Routes share, pay, auth and app-helper requests to the SocialsProvider registered for a
 * platform, and passes activity-result and resume events on to every registered provider.
 * Providers add themselves through addProvider, which SocialsProvider.onAppCreate calls, so
 * registration must happen before any request. Each request first maps the platform through
 * getProviderPlatform, so QZONE and WechatCircle reach the QQ and Wechat providers. With no
 * provider registered, callback methods answer with a notSupport state and Boolean methods return
 * false.
 */
package cdp.platform.core.socials

import android.app.Activity
import android.content.Intent
import app.BaseApplication
import cdp.platform.core.socials.model.AuthState
import cdp.platform.core.socials.model.PayState
import cdp.platform.core.socials.model.ShareData
import cdp.platform.core.socials.model.ShareState

object Socials {

    /**
     * Keyed by provider platform; a second addProvider for the same key replaces the earlier
     * provider, and mutableMapOf keeps insertion order for the dispatch loops below.
     */
    private val providers: MutableMap<SocialsPlatform, SocialsProvider> by lazy { mutableMapOf() }

    fun addProvider(platform: SocialsPlatform, socialsProvider: SocialsProvider){
        providers[platform] = socialsProvider
    }

    fun share(
        activity: Activity?,
        platform: SocialsPlatform,
        shareData: ShareData?,
        callback: (ShareState) -> Unit
    ) {
        // The lookup uses the folded platform, but the original one is passed on, so a
        // WechatCircle share reaches the Wechat provider still marked as WechatCircle.
        val provider = providers.get(platform.getProviderPlatform())
        if (provider == null) {
            callback.invoke(ShareState.notSupport())
            return
        }
        // The provider check runs first, so an unregistered platform with null data reports
        // not-supported rather than -3; providers only ever receive non-null ShareData.
        if (shareData == null) {
            callback.invoke(ShareState(false, -3, "参数不完整"))
            return
        }
        provider.share(activity, shareData, platform, callback)
    }

    fun pay(
        activity: Activity?,
        platform: SocialsPlatform,
        payString: String,
        callback: (PayState) -> Unit
    ) {
        val provider = providers.get(platform.getProviderPlatform())
        if (provider == null) {
            callback.invoke(PayState.notSupport())
            return
        }
        provider.pay(activity, payString, callback)
    }

    fun auth(activity: Activity?, platform: SocialsPlatform, callback: (AuthState) -> Unit){
        val provider = providers.get(platform.getProviderPlatform())
        if (provider == null) {
            callback.invoke(AuthState.notSupport())
            return
        }
        provider.auth(activity, callback)
    }

    fun isAppInstalled(platform: SocialsPlatform): Boolean {
        val provider = providers.get(platform.getProviderPlatform())
        if (provider == null) {
            return false
        }
        // Uses the application instance, not an Activity, so the check works without any screen
        // open.
        return provider.isAppInstalled(BaseApplication.INSTANCE)
    }

    fun startChat(activity: Activity?, platform: SocialsPlatform, chatStr: String): Boolean {
        val provider = providers.get(platform.getProviderPlatform())
        if (provider == null) {
            return false
        }
        return provider.startChat(activity, chatStr)
    }

    fun openCustomService(activity: Activity?, platform: SocialsPlatform, data: String): Boolean {
        val provider = providers.get(platform.getProviderPlatform())
        if (provider == null) {
            return false
        }
        return provider.openCustomService(activity, data)
    }

    fun joinGroup(activity: Activity?, platform: SocialsPlatform, joinStr: String): Boolean {
        val provider = providers.get(platform.getProviderPlatform())
        if (provider == null) {
            return false
        }
        return provider.joinGroup(activity, joinStr)
    }

    fun pullApp(platform: SocialsPlatform): Boolean {
        val provider = providers.get(platform.getProviderPlatform())
        if (provider == null) {
            return false
        }
        return provider.pullApp(BaseApplication.INSTANCE)
    }

    fun dispatchHandleIntent(
        activity: Activity?,
        requestCode: Int,
        responseCode: Int,
        data: Intent?
    ): Boolean {
        // The first provider returning true claims the result and later ones are not asked; order
        // follows registration order.
        providers.values.forEach {
            if(it.handleIntent(activity ,requestCode, responseCode,data)){
                return true
            }
        }
        return false
    }

    fun dispatchOnActivityResume(){
        providers.values.forEach { it.onActivityResume() }
    }

    /**
     * Reads the map with the platform as given, without getProviderPlatform, so asking for QZONE
     * or WechatCircle returns null.
     */
    fun <T : SocialsProvider> getProvider(platform: SocialsPlatform):T? = providers[platform] as? T
}
