/*
 * Checks under Robolectric that the three settings switches are stored. Each switch is clicked
 * once and the activity is destroyed. A newly created activity must then show every switch flipped
 * from where it started.
 */
package com.welrinix.camera.settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoliSettingsActivityTest {

    private fun switches(activity: RoliSettingsActivity) =
        with(activity.binding) { listOf(autoSaveSwitch, saveOriginalSwitch, frontMirrorSwitch) }

    @Test
    fun eachSwitchIsKeptAcrossARestart() {
        val first = Robolectric.buildActivity(RoliSettingsActivity::class.java).setup()
        val before = switches(first.get()).map { it.isChecked }
        switches(first.get()).forEach { it.performClick() }
        first.pause().stop().destroy()

        val again = Robolectric.buildActivity(RoliSettingsActivity::class.java).setup().get()
        // Comparing against the negated starting values holds whatever the defaults are: [true,
        // false, false] must come back as [false, true, true].
        assertEquals(before.map { !it }, switches(again).map { it.isChecked })
    }
}
