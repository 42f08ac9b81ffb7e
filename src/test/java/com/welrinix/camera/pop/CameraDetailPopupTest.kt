/*
 * Robolectric tests of CameraDetailPopup's action button and trial badge as the popup steps
 * through a list of cameras. camera() builds a RoliCameraItem that uses the code for both leading
 * arguments, plus a CameraGoods whose freeType, trialTimes and priceText set the button's state.
 * The popup takes the items, two camera codes and three callbacks. The second test shows the
 * callbacks fire for use, trial and subscribe, in that order. Both tests find the badge by its
 * text and take the button as the second child of the badge's parent, so they depend on that
 * layout.
 */
package com.welrinix.camera.pop

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welrinix.camera.camera.RoliCameraItem
import com.welrinix.camera.network.model.camera.CameraGoods
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraDetailPopupTest {

    private fun camera(code: String, freeType: String, trialTimes: Int? = null, priceText: String? = null) =
        RoliCameraItem(code, code, remoteCamera = CameraGoods(code = code, freeType = freeType, trialTimes = trialTimes, priceText = priceText))

    /**
     * Depth-first search that returns the first TextView with exactly this text, in child order,
     * or null when none matches.
     */
    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun actionButtonReadsCurrentOwnedMemberAndTrialCamera() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Logged out: a free camera is owned, a member (Vip) camera is not.
        val items = listOf(
            camera("current", "FREE"), camera("owned", "FREE"), camera("member", "Vip"),
            camera("trial", "None", trialTimes = 3, priceText = "¥6"),
        )
        val popup = CameraDetailPopup(activity, items, "current", "current", {}, {}, {})
        popup.show(activity.findViewById<ViewGroup>(android.R.id.content)!!)
        val trialBadge = findText(popup.dragLayout, "免费试用")!!
        // Assumes the action button sits at index 1 of the same parent as the trial badge.
        val actionButton = (trialBadge.parent as ViewGroup).getChildAt(1) as TextView

        val seen = ArrayList<Pair<String, Int>>()
        // Each pass reads the state first and then calls moveBy(1), so sample i describes item i:
        // four items give four samples.
        repeat(items.size) {
            seen.add(actionButton.text.toString() to trialBadge.visibility)
            popup.moveBy(1)
        }
        assertEquals(
            listOf(
                "当前使用" to View.INVISIBLE,
                "使用相机" to View.INVISIBLE,
                "订阅后使用" to View.INVISIBLE,
                "解锁相机 ¥6" to View.VISIBLE,
            ),
            seen,
        )
    }

    @Test
    fun actionButtonRoutesOwnedToUseMemberToSubscribeAndTrialBadgeToTrial() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // This trial camera is a member camera with trialTimes set, so its badge is still
        // reachable for a trial.
        val items = listOf(camera("owned", "FREE"), camera("member", "Vip"), camera("trial", "Vip", trialTimes = 2))
        val calls = ArrayList<String>()
        val popup = CameraDetailPopup(
            activity, items, "owned", "other",
            { calls.add("use " + it.code) }, { calls.add("trial " + it.code) }, { calls.add("subscribe " + it.code) },
        )
        popup.show(activity.findViewById<ViewGroup>(android.R.id.content)!!)
        val trialBadge = findText(popup.dragLayout, "免费试用")!!
        val actionButton = (trialBadge.parent as ViewGroup).getChildAt(1) as TextView

        actionButton.performClick()
        popup.moveBy(1)
        actionButton.performClick()
        popup.moveBy(1)
        // Clicking the badge rather than the action button is what routes to the trial callback.
        trialBadge.performClick()
        assertEquals(listOf("use owned", "subscribe member", "trial trial"), calls)
    }
}
