/*
 * Robolectric tests of the launch splash's privacy-consent flow. launch() starts LaunchActivity
 * and pumps the main looper until the splash either shows the privacy group or finishes itself.
 * The first test walks the dialog: refused without the tick, then consent stored and MainActivity
 * started once. The second test shows that stored consent skips the dialog.
 */
package com.welrinix.camera.launch

import android.content.Context
import android.os.Looper
import android.view.View
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.util.CacheManager
import config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    /** Starts the splash and lets the logo load (on Glide's threads) and the delay after it pass. */
    private fun launch(): LaunchActivity {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The wait ends when the dialog appears or the activity is finishing, whichever comes
        // first; the 10-second cap makes a stall fail on the caller's assertions instead of
        // hanging the run.
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.privacyGroup.visibility != View.VISIBLE && !activity.isFinishing &&
            System.currentTimeMillis() < deadline
        ) {
            // The real sleep gives the background image load wall-clock time, while idleFor moves
            // the paused main-looper clock on by 100 ms per pass.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return activity
    }

    /**
     * Reads the same preferences file and key that the second test writes; an absent key reads as
     * false, meaning not agreed.
     */
    private fun agreed(context: Context) =
        context.getSharedPreferences("roli_launch_privacy", 0).getBoolean("privacy_agreed", false)

    @Test
    fun agreeingNeedsTheTickThenStoresTheConsentAndOpensMainOnce() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.privacyGroup.visibility)
        val sure = activity.findViewById<View>(R.id.sure)!!

        sure.performClick()
        assertEquals("请先勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        assertFalse(agreed(activity))
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<View>(R.id.privacy_check_row)!!.performClick()
        sure.performClick()
        // The second click checks that a repeat tap starts nothing more; the next assertNull
        // proves only one launch was queued.
        sure.performClick()
        assertTrue(agreed(activity))
        assertTrue(CacheManager.getBoolean("global_init"))
        assertTrue(AppConfig.enabled)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theNextStartSkipsTheDialog() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the flag is in place before launch() builds the
        // activity.
        context.getSharedPreferences("roli_launch_privacy", 0).edit().putBoolean("privacy_agreed", true).commit()
        val activity = launch()
        assertEquals(View.GONE, activity.privacyGroup.visibility)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
