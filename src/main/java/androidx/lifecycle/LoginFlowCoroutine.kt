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
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

// Runs the block on a pausing dispatcher tied to the lifecycle, releasing the controller afterwards
suspend fun <T> CoroutineScope.runWhenLifecycleActive(
    lifecycle: Lifecycle,
    block: suspend CoroutineScope.() -> T
): T {
    // Fails unless the caller's context contains a Job.
    val currentJob =
        coroutineContext[Job] ?: error("when[State] methods should have a parent job")
    val stateHolder = j0_2()
    val observer = s_2(lifecycle, stateHolder.b, currentJob)
    try {
        return withContext(stateHolder, block)
    } finally {
        // Runs in finally, so it also happens when the block throws or is cancelled.
        observer.a()
    }
}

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
        WechatAuthCall(authPayload).execute()
    }
    // Loading is hidden before the result check, so failures hide it too.
    hideLoading(false)
    // On a null or failed response the login dialog stays open and no session sync runs.
    if (served == null || !served.isSuccess) {
        val message = getString(R.string.settings_login_failed)
        ToastHelper.show(served.getShowMessage(message))
        return
    }
    // Session sync finishes before the dialog closes and the profile and UI are refreshed, so they
    // read synced state.
    withContext(Dispatchers.IO) {
        SessionSyncCoroutine().execute()
    }
    dialog.close()
    viewModel.refreshUserProfile()
    renderState(viewModel.uiState.value)
    // The picker's buttons are refreshed only when it still has a binding.
    picker?.takeIf { dialog -> dialog.binding != null }?.updateButtons()
    ToastHelper.show(getString(R.string.settings_login_success))
}

suspend fun RoliSettingsActivity.finishSettingsLogin(
    dialog: WechatLoginDialog,
    authPayload: AuthState
) {
    val served = withContext(Dispatchers.IO) {
        // The settings flow marks the call and forces a profile refresh during sync.
        WechatAuthCall(authPayload, fromSettings = true).execute()
    }
    hideLoading(false)
    if (served == null || !served.isSuccess) {
        val message = getString(R.string.settings_login_failed)
        ToastHelper.show(served.getShowMessage(message))
        return
    }
    withContext(Dispatchers.IO) {
        SessionSyncCoroutine(forceRefreshProfile = true).execute()
    }
    dialog.close()
    ToastHelper.show(getString(R.string.settings_login_success))
    refreshProfile(RoliSessionStore.userProfile())
}
