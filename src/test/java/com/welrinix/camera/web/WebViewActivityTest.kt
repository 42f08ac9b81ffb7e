/*
 * Starts WebViewActivity from a plain host activity with an agreement URL and a title. It then
 * builds the activity from the intent the host recorded. The page must hand the same URL to an
 * ACTION_VIEW intent and finish itself.
 */
package com.welrinix.camera.web

import android.app.Activity
import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewActivityTest {

    @Test
    fun anAgreementPageGoesToTheBrowserAndThePageCloses() {
        val url = "https://photo-app.example/privacy-policy.html"
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.start(host, url, "隐私政策")

        // nextStartedActivity returns the intent Robolectric recorded from start, so the page is
        // built with exactly what start sent.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        val browser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(url, browser.dataString)
        assertTrue(page.isFinishing)
    }
}
