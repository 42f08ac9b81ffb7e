/*
 * Exercises the user info screen under Robolectric. The first test checks that a saved profile's
 * union id shows in its row and that a tap puts that id on the clipboard. The second test checks
 * the sign-out row. It signs in through RoliRepository first, so that a session token exists to
 * lose. The sign-out row must open a dialog. Cancel must keep the token. Confirm must clear the
 * token and finish the activity.
 */
package com.welrinix.camera.settings

import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import com.welrinix.camera.R
import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.RoliSessionStore
import com.welrinix.camera.network.model.auth.AuthRequest
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.user.UserManager
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RoliUserInfoActivityTest {

    private fun open() = Robolectric.buildActivity(RoliUserInfoActivity::class.java).setup().get()

    @Test
    fun tappingTheIdRowCopiesTheUserId() {
        UserManager.saveUserProfile(UserProfile(unionId = "u-2048"))
        val activity = open()
        assertEquals("u-2048", activity.binding.userIdText.text.toString())

        activity.binding.userIdRow.performClick()
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("u-2048", clip.getItemAt(0).text.toString())
    }

    @Test
    fun signingOutAsksFirstAndEndsTheSessionOnlyOnConfirm() {
        // The value is thrown away; reading it only makes sure the shared server object has been
        // created before the sign-in below.
        RoliServer.shared
        AppConfig.enabled = true
        runBlocking { RoliRepository.auth(AuthRequest(loginWay = "account", account = "demo", password = "demo1234")) }
        val activity = open()
        // Taps sign-out and drains the main looper so the dialog exists, then taps the given
        // button. For confirm, it keeps idling every 10 ms until the activity is finishing or 10 s
        // have passed, as the finish can come after the tap. For cancel, the loop body runs once.
        fun answer(button: Int) {
            activity.binding.logoutRow.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            val end = System.currentTimeMillis() + 10_000
            do {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            } while (button == R.id.confirmButton && !activity.isFinishing && System.currentTimeMillis() < end)
        }

        // Cancel goes first, so a token still present shows that the dialog alone does not end the
        // session.
        answer(R.id.cancelButton)
        assertNotNull(RoliSessionStore.token())
        answer(R.id.confirmButton)
        assertTrue(activity.isFinishing)
        assertNull(RoliSessionStore.token())
    }
}
