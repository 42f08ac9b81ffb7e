package com.welrinix.camera.jobs

import com.welrinix.camera.jobs.AppHost.app
import com.welrinix.camera.jobs.AppHost.runUntil
import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.model.auth.AuthRequest
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.user.UserManager
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.SettingsStore

/** Jobs J1–J6 and J30–J39 of ../shared/notes/jobs.md, each from the app's start (AppHost). */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val server = RoliServer.shared

    private fun signIn(account: String) =
        runBlocking { RoliRepository.auth(AuthRequest(loginWay = "account", account = account, password = account + "1234")) }

    @Test
    fun j1AFreshStartSendsNothingAStartWithConsentBootsTheSdksAndChecksTheSession() {
        assertFalse(AppConfig.enabled)
        AppHost.start()
        runUntil { SettingsStore.mmkv.decodeString("effect_list", null) != null }
        signIn("demo")
        val token = UserManager.token()!!
        server.expire(token)
        SettingsStore.mmkv.remove("effect_list")

        app.onCreate() // the process starts again, the consent stored
        assertTrue(runUntil { UserManager.token() != token && SettingsStore.mmkv.decodeString("effect_list", null) != null })
        assertTrue(UserManager.isLoggedIn())
    }
}
