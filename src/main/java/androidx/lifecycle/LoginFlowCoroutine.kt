package androidx.lifecycle

import app.camera.SessionSyncCoroutine
import app.camera.WechatAuthCall
import app.common.ToastHelper
import cdp.platform.core.socials.model.AuthState
import com.mt.net.helper.getShowMessage
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.camera.RoliCameraItem
import com.welrinix.camera.camera.RoliCameraSelectResult
import com.welrinix.camera.network.RoliSessionStore
import com.welrinix.camera.pop.TipsDialog
import com.welrinix.camera.pop.WechatLoginDialog
import com.welrinix.camera.settings.RoliSettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the block on the lifecycle library's pausing dispatcher while the lifecycle is at least
// started, releasing its controller afterwards (also when the block throws or is cancelled). Fails
// unless the caller's context contains a Job.
suspend fun <T> CoroutineScope.runWhenLifecycleActive(
    lifecycle: Lifecycle,
    block: suspend CoroutineScope.() -> T
): T = lifecycle.whenStarted(block)

suspend fun MainActivity.handleTrial(served: RoliCameraSelectResult, item: RoliCameraItem) {
    val confirmed = TipsDialog(this).apply {
        // A null server message falls back to the default prompt.
        title = served.message ?: "是否开启相机试用？"
        message = "取消"
        buttonText = "立即试用"
    }.showResult()
    // A null result, as from a dialog closed without choosing, counts as declined.
    if (confirmed == true) {
        viewModel.openTrialAndSelect(item)
    }
}

suspend fun MainActivity.finishLogin(dialog: WechatLoginDialog, authPayload: AuthState) {
    val served = withContext(Dispatchers.IO) {
        WechatAuthCall(authPayload).call()
    }
    // Loading is hidden before the result check, so failures hide it too.
    hideLoading(false)
    // On a null or failed response the login dialog stays open and no session sync runs.
    if (served == null || !served.isSuccess) {
        val message = getString(R.string.settings_login_failed)
        ToastHelper.showBottomToast(served.getShowMessage(message))
        return
    }
    // Session sync finishes before the dialog closes and the profile and UI are refreshed, so they
    // read synced state.
    withContext(Dispatchers.IO) {
        SessionSyncCoroutine(1).run()
    }
    dialog.dismissWithAnimation()
    viewModel.refreshUserProfile()
    renderState(viewModel.uiState.value)
    // The picker's buttons are refreshed only when it still has its pager.
    cameraPickerPopup?.takeIf { dialog -> dialog.cameraPager != null }?.updateButtons()
    ToastHelper.showBottomToast(getString(R.string.settings_login_success))
}

suspend fun RoliSettingsActivity.finishSettingsLogin(
    dialog: WechatLoginDialog,
    authPayload: AuthState
) {
    val served = withContext(Dispatchers.IO) {
        // The settings flow reloads the profile in its own sync case (3).
        WechatAuthCall(authPayload).call()
    }
    hideLoading(false)
    if (served == null || !served.isSuccess) {
        val message = getString(R.string.settings_login_failed)
        ToastHelper.showBottomToast(served.getShowMessage(message))
        return
    }
    withContext(Dispatchers.IO) {
        SessionSyncCoroutine(3).run()
    }
    dialog.dismissWithAnimation()
    ToastHelper.showBottomToast(getString(R.string.settings_login_success))
    refreshProfile(RoliSessionStore.userProfile())
}
