/*
 * Tests RoliRepository against the in-process RoliServer.shared, which tests steer through
 * expire() and markPaid(). Repository, session store, AppConfig and the server are shared
 * singletons, so @Before switches consent on and clears the session for each test. login() wraps
 * the suspend auth call in runBlocking with working demo credentials as defaults; tests override
 * one field to force a failure.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiErrorState
import com.welrinix.camera.network.model.auth.AuthRequest
import com.welrinix.camera.network.model.auth.TokenRefreshResponse
import com.welrinix.camera.network.model.order.OrderStatusRequest
import com.welrinix.camera.network.model.order.PayRequest
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.user.UserManager
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class RoliRepositoryTest {
    private val server = RoliServer.shared

    @Before
    fun signedOutWithConsent() {
        AppConfig.enabled = true
        RoliSessionStore.clear()
    }

    private fun login(password: String = "demo1234", way: String = "account") = runBlocking {
        RoliRepository.auth(AuthRequest(loginWay = way, account = "demo", password = password))
    }

    @Test
    fun accountLoginStoresTheSessionOtherLoginsFail() {
        // A wrong password and a non-account login way both fail, and neither leaves a token
        // behind.
        assertFalse(login(password = "wrong").isSuccess)
        assertFalse(login(way = "wechat").isSuccess)
        assertNull(RoliSessionStore.token())
        val response = login()
        assertEquals(response.data!!.token, RoliSessionStore.token())
        assertEquals("Demo", RoliSessionStore.userProfile()?.name)
    }

    @Test
    fun withoutConsentNothingIsSentAndTheFailureComesBackAsAResponse() {
        AppConfig.enabled = false
        // With consent off, the failure comes back as a response carrying NETWORK_ERROR rather
        // than as a thrown exception.
        assertEquals(ApiErrorState.NETWORK_ERROR, login().code)
        assertNull(RoliSessionStore.token())
    }

    @Test
    fun anExpiredTokenIsRefreshedOn401() {
        val old = login().data!!.token!!
        // After the server expires the current token, refreshSessionIfNeeded() reports success and
        // stores a different token.
        server.expire(old)
        assertTrue(runBlocking { RoliRepository.refreshSessionIfNeeded() })
        assertNotEquals(old, RoliSessionStore.token())
    }

    @Test
    fun anUnknownTokenGets405AndClearsTheSession() {
        login()
        // Replaces only the stored token with one the server never issued, keeping the profile, so
        // the test can show that a failed refresh clears both.
        RoliSessionStore.saveToken(TokenRefreshResponse(token = "unknown", tokenExpire = "4102444800"))
        assertFalse(runBlocking { RoliRepository.refreshSessionIfNeeded() })
        assertNull(RoliSessionStore.token())
        assertNull(RoliSessionStore.userProfile())
    }

    @Test
    fun anOrderStaysUnpaidUntilATestMarksItPaid() = runBlocking {
        login()
        val goods = RoliRepository.membershipGoods().data!!.first()
        val tradeNo = RoliRepository.pay(PayRequest(goods.payWay!!.first(), goods.goodsId!!)).data!!.tradeNo!!
        // A local suspend function queries the server again on each call, so every assertion sees
        // the order's current status.
        suspend fun status() = RoliRepository.orderStatus(OrderStatusRequest(tradeNo = tradeNo)).data?.status
        assertEquals(RoliServer.UNPAID, status())
        assertFalse(UserManager.isSubscribed())
        server.markPaid(tradeNo)
        assertEquals(RoliServer.PAID, status())
        // The paid status alone is asserted before this call; the subscription check comes only
        // after userInfo() has run.
        RoliRepository.userInfo()
        assertTrue(UserManager.isSubscribed())
    }
}
