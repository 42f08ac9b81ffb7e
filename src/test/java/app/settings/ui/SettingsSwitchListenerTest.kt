/*
 * Robolectric test that calls SettingsSwitchListener directly with a null button. It shows which
 * RoliSettingsStore switch each index writes: index 0 writes autoSaveToAlbum, 1 writes
 * saveOriginal and 7 writes frontCameraMirror.
 */
package app.settings.ui

import android.app.Application
import com.welrinix.camera.settings.RoliSettingsStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsSwitchListenerTest {

    private fun settings() = with(RoliSettingsStore) { listOf(autoSaveToAlbum, saveOriginal, frontCameraMirror) }

    @Test
    fun eachSwitchWritesItsOwnSettingOverTheDefaults() {
        // The defaults before any write are on, off and on.
        assertEquals(listOf(true, false, true), settings())
        SettingsSwitchListener(1).onCheckedChanged(null, true)
        assertEquals(listOf(true, true, true), settings())
        SettingsSwitchListener(0).onCheckedChanged(null, false)
        SettingsSwitchListener(7).onCheckedChanged(null, false)
        assertEquals(listOf(false, true, false), settings())
    }
}
