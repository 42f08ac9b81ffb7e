package com.welrinix.camera.settings

import android.content.ClipboardManager
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoliUserInfoActivityTest {

    @Test
    fun tappingTheIdRowCopiesTheUserId() {
        UserManager.saveUserProfile(UserProfile(unionId = "u-2048"))
        val activity = Robolectric.buildActivity(RoliUserInfoActivity::class.java).setup().get()
        assertEquals("u-2048", activity.binding.userIdText.text.toString())

        activity.binding.userIdRow.performClick()
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("u-2048", clip.getItemAt(0).text.toString())
    }
}
