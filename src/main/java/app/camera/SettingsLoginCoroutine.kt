/*
 * Runs a LoginPopup login for one of two host activities chosen by caseIndex, which also fixes the
 * activity cast. Each branch sends the request on the IO dispatcher and hides loading, then stops
 * with a failure toast on a null or unsuccessful response. On success it syncs user info on IO,
 * dismisses the popup and refreshes its screen.
 */
package app.camera

import app.BaseActivity
import com.mt.net.helper.ApiResponse
import com.mt.net.helper.getShowMessage
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.network.RoliSessionStore
import com.welrinix.camera.pop.LoginPopup
import com.welrinix.camera.settings.RoliSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.common.ToastHelper

/**
 * Logs in from the login popup and updates the screen afterwards:
 * [caseIndex] 0 for [MainActivity], anything else for [RoliSettingsActivity].
 */
internal class SettingsLoginCoroutine(
    private val activity: BaseActivity<*>,
    private val popup: LoginPopup,
    private val username: String,
    private val password: String,
    private val caseIndex: Int,
) {

    suspend fun run() {
        when (caseIndex) {
            0 -> {
                // A host of any other type throws ClassCastException here.
                val mainActivity = this.activity as MainActivity
                val result = withContext(Dispatchers.IO) {
                    LoginRequestCoroutine(username, password, 0).invoke()
                }
                // Loading is hidden before the result is checked, so it is cleared on both success
                // and failure.
                mainActivity.hideLoading(false)
                // The login request yields null when its call throws, which takes the failure
                // branch; getShowMessage is given the possibly null response along with the
                // localized failure text.
                val response = result as ApiResponse<*>?
                if (response == null || !response.isSuccess) {
                    ToastHelper.showBottomToast(
                        response.getShowMessage(mainActivity.getString(R.string.settings_login_failed))
                    )
                    return
                }
                // The user-info request's Result is discarded, and a failure inside it does not
                // stop the flow.
                withContext(Dispatchers.IO) {
                    SessionSyncCoroutine(0).run()
                }
                this.popup.dismiss()
                mainActivity.viewModel.refreshUserProfile()
                mainActivity.renderState(mainActivity.viewModel.uiState.value)
                val cameraDetail = mainActivity.cameraPickerPopup
                // The picker's buttons are updated only when both the popup and its pager exist.
                if (cameraDetail != null && cameraDetail.cameraPager != null) {
                    cameraDetail.updateButtons()
                }
                ToastHelper.showBottomToast(mainActivity.getString(R.string.settings_login_success))
            }
            else -> {
                val settingsActivity = this.activity as RoliSettingsActivity
                val result = withContext(Dispatchers.IO) {
                    LoginRequestCoroutine(username, password, 1).invoke()
                }
                settingsActivity.hideLoading(false)
                val response = result as ApiResponse<*>?
                if (response == null || !response.isSuccess) {
                    ToastHelper.showBottomToast(
                        response.getShowMessage(settingsActivity.getString(R.string.settings_login_failed))
                    )
                    return
                }
                withContext(Dispatchers.IO) {
                    SessionSyncCoroutine(2).run()
                }
                this.popup.dismiss()
                ToastHelper.showBottomToast(settingsActivity.getString(R.string.settings_login_success))
                // The shown profile is read from the session store after the sync.
                settingsActivity.refreshProfile(RoliSessionStore.userProfile())
            }
        }
    }
}
