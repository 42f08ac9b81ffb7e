/*
 * Robolectric tests of sign-in, sign-out, account deletion, token refresh and membership purchase,
 * all run against RoliServer.shared. The test application's createInstance answers false. Before
 * each test, setup waits for any refresh still running. It then turns AppConfig.enabled on and
 * clears the stored session, the cached pending order and the refresher's state, so every test
 * starts signed out. Tests sign in through the same coroutines the account popup uses. They wait
 * on asynchronous work by polling for at most 10 s, through answer for SDK callbacks and awaitTrue
 * for conditions. Refresher progress is read from private static fields of RoliTokenRefreshHelper
 * by reflection.
 */
package com.welrinix.camera.user

import android.app.Activity
import android.content.Context
import android.os.Looper
import app.BaseApplication
import app.camera.LoginRequestCoroutine
import app.camera.SessionSyncCoroutine
import app.camera.WechatAuthCall
import cdp.modules.alipay.AlipaySocialsProvider
import cdp.modules.wechat.WechatProvider
import cdp.platform.core.socials.Socials
import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.model.AuthState
import cdp.platform.core.socials.model.PayState
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.RoliSessionStore
import com.welrinix.camera.network.model.auth.TokenRefreshResponse
import com.welrinix.camera.network.model.order.OrderStatusRequest
import com.welrinix.camera.network.model.order.PayRequest
import com.welrinix.camera.pop.RoliAccountCoroutine
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.util.CacheManager
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = AccountAndPurchaseTest.App::class)
class AccountAndPurchaseTest {
    /**
     * Test application named by the Config above; its only change is a fixed false from
     * createInstance, whatever the arguments.
     */
    class App : BaseApplication() {
        override suspend fun createInstance(context: Context, str: String, z: Boolean): Boolean = false
    }

    /**
     * Kept so tests can expire a token or mark an order paid on the server the repository calls.
     */
    private val server = RoliServer.shared

    /**
     * Runs before each test so that a refresh, a session or a pending order left behind by another
     * test cannot leak into it.
     */
    @Before
    fun signedOutWithConsent() {
        awaitTrue { refresher("refreshing") == false } // a refresh left running by an earlier test
        AppConfig.enabled = true
        RoliSessionStore.clear()
        RoliSubscriptionSync.clearPendingOrder(null)
        RoliTokenRefreshHelper.reset()
    }

    /** The account popup's path: LoginRequestCoroutine, then (on success) the user info sync. */
    private fun signIn(account: String, password: String) = runBlocking {
        (LoginRequestCoroutine(account, password, 0).invoke() as ApiResponse<*>?)
            ?.also { if (it.isSuccess) SessionSyncCoroutine(0).run() }
    }

    /** Registers the providers as SdkInitializer.initAll does, below its native OAID library load. */
    private fun activityWithProviders(): Activity {
        WechatProvider().onAppCreate(BaseApplication.INSTANCE, true)
        AlipaySocialsProvider().onAppCreate(BaseApplication.INSTANCE, true)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Runs the main looper until the callback has answered. */
    private fun <T : Any> answer(call: ((T) -> Unit) -> Unit): T {
        // The call receives a callback that stores its argument; polling stops at the first
        // non-null answer.
        var result: T? = null
        call { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Throws NullPointerException when no answer came within the 10 s.
        return result!!
    }

    /**
     * Polls every 20 ms for up to 10 s, then asserts once more, so a condition that never holds
     * fails the test instead of hanging.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test
    fun accountSignInStoresSessionAndProfileWeChatSignInFailsAsTheSdkAnswers() {
        // A wrong password must fail and leave the user signed out. Only then does the right
        // password sign in and fill in the profile name and union id.
        assertFalse(signIn("demo", "wrong")!!.isSuccess)
        assertFalse(UserManager.isLoggedIn())
        assertTrue(signIn("demo", "demo1234")!!.isSuccess)
        assertEquals("Demo", UserManager.userProfile()?.name)
        assertEquals("u1001", UserManager.unionId())
        assertTrue(UserManager.isLoggedIn())

        // WeChat is not installed on the host: the SDK request fails, and the server refuses a code
        // that did not come from WeChat; the account session stays as it was.
        val activity = activityWithProviders()
        val auth = answer<AuthState> { Socials.auth(activity, SocialsPlatform.Wechat, it) }
        assertFalse(auth.success)
        assertEquals("授权失败", auth.msg)
        // Saved so the test can show that the refused WeChat code below leaves the account token
        // as it was.
        val token = UserManager.token()
        assertFalse(runBlocking { WechatAuthCall(AuthState(true, authCode = "code")).call() }!!.isSuccess)
        assertEquals(token, UserManager.token())
    }

    @Test
    fun logoutAndDeletionClearTheSessionOnlyWhenTheServerAgrees() = runBlocking {
        // The session's token is kept so it can be put back after the unknown token below has been
        // tried.
        signIn("leaving", "leaving1234")
        val token = UserManager.token()
        // With a token the server does not accept, both logout and deletion must fail, and the
        // user must stay signed in.
        RoliSessionStore.saveToken(TokenRefreshResponse(token = "unknown", tokenExpire = "4102444800"))
        assertFalse(RoliAccountCoroutine.logout().isSuccess)
        assertFalse(RoliAccountCoroutine.destroyAccount().isSuccess)
        assertTrue(UserManager.isLoggedIn())

        // Restoring the real token lets logout succeed, which must also clear the stored token.
        RoliSessionStore.saveToken(TokenRefreshResponse(token = token))
        assertTrue(RoliAccountCoroutine.logout().isSuccess)
        assertFalse(UserManager.isLoggedIn())
        assertNull(UserManager.token())

        // Signs in again because logout ended the session. After deletion, the same credentials
        // must no longer sign in.
        signIn("leaving", "leaving1234")
        assertTrue(RoliAccountCoroutine.destroyAccount().isSuccess)
        assertFalse(UserManager.isLoggedIn())
        assertFalse(signIn("leaving", "leaving1234")!!.isSuccess)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnStartAndOnA401OnceAnHour() {
        signIn("demo", "demo1234")
        val first = UserManager.token()!!
        // The server now treats the current token as expired, so the next user/info call answers
        // 401.
        server.expire(first)
        // on start: user/info answers 401, one refresh, then user/info again
        RoliTokenRefreshHelper.refreshAppSession(true)
        // Waits until the refresher is idle and has recorded a success time.
        awaitTrue { refreshRecorded() }
        assertNotEquals(first, UserManager.token())
        assertTrue(UserManager.isLoggedIn())

        // a 401 on any call notices the refresher; within the hour of a refresh it starts nothing
        val second = UserManager.token()!!
        server.expire(second)
        // This 401 comes within the hour of the last refresh. refreshRecorded still holds, but the
        // token must stay the same, showing that no new refresh ran.
        assertEquals(401, runBlocking { RoliRepository.orderStatus(OrderStatusRequest(tradeNo = "T0")) }.code)
        assertTrue(refreshRecorded())
        assertEquals(second, UserManager.token())
        // After reset, the same 401 must start a refresh, seen as a new token once the refresher
        // reports done.
        RoliTokenRefreshHelper.reset()
        assertEquals(401, runBlocking { RoliRepository.orderStatus(OrderStatusRequest(tradeNo = "T0")) }.code)
        awaitTrue { refreshRecorded() }
        assertNotEquals(second, UserManager.token())
    }

    /**
     * get(null) reads the field as static; the field is made accessible first because it is
     * private.
     */
    private fun refresher(field: String) =
        RoliTokenRefreshHelper::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null)

    /** The refresher has finished and recorded a successful refresh (the time it throttles on). */
    private fun refreshRecorded() = refresher("refreshing") == false && refresher("lastRefreshSuccess") as Long > 0

    @Test
    fun aPurchaseStaysUnpaidAndPendingUntilPaidThenThePendingOrderIsConfirmed() {
        signIn("buyer", "buyer1234")
        val activity = activityWithProviders()
        // The first membership goods the server offers is bought once for each pay way.
        val goods = runBlocking { RoliAccountCoroutine.fetchMembershipGoods() }.data!!.first()
        var tradeNo = ""
        // Each way creates a new order, so tradeNo ends as the Alipay order, the last one made.
        for ((way, platform) in listOf("wechat" to SocialsPlatform.Wechat, "alipay" to SocialsPlatform.Alipay)) {
            // as RoliPaySubmitCoroutine.submit: the order, the pending order cached, then the pay SDK
            val order = runBlocking { RoliRepository.pay(PayRequest(way, goods.goodsId!!)) }.data!!
            tradeNo = order.tradeNo!!
            RoliSubscriptionSync.cachePendingOrder(tradeNo, goods)
            // The pay call must report failure, and the server must still report the order as
            // unpaid.
            assertFalse(answer<PayState> { Socials.pay(activity, platform, order.payString!!, it) }.success)
            assertFalse(runBlocking { RoliSubscriptionSync.queryOrderPaid(tradeNo) })
        }
        // With nothing paid, the pending order check answers false and keeps the cached trade
        // number, which is the last order's.
        assertFalse(runBlocking { RoliSubscriptionSync.refreshPendingOrderIfNeeded() })
        assertFalse(UserManager.isSubscribed())
        assertEquals(tradeNo, CacheManager.getString("roli_pending_subscription_order"))

        // Once the server marks that order paid, a session refresh must turn on the subscription
        // and empty the pending order cache. Both happen asynchronously, so both are awaited.
        server.markPaid(tradeNo)
        RoliTokenRefreshHelper.refreshAppSession(true)
        awaitTrue { UserManager.isSubscribed() }
        assertEquals(SubscriptionState.ACTIVE, UserManager.subscriptionInfo().state)
        awaitTrue { CacheManager.getString("roli_pending_subscription_order").isNullOrEmpty() }
    }
}
