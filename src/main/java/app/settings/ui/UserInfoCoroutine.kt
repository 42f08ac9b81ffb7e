package app.settings.ui

import app.common.ToastHelper
import com.mt.net.helper.getShowMessage
import com.welrinix.camera.R
import com.welrinix.camera.pop.RoliAccountCoroutine
import com.welrinix.camera.settings.RoliAccountConfirmDialog
import com.welrinix.camera.settings.RoliUserInfoActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The account actions of the user info page: kind 1 signs out, any other kind deletes the account.
 * Each asks for confirmation first; the local session is cleared only when the server agrees, and
 * then the page closes.
 */
internal class UserInfoCoroutine(
    private val activity: RoliUserInfoActivity,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val logout = kind == 1
        val question = activity.getString(if (logout) R.string.account_logout_confirm else R.string.account_destroy_confirm)
        // Cancel, back or a touch outside give no true, and nothing is sent.
        if (RoliAccountConfirmDialog(activity, question).showResult() != true) return
        activity.showLoading()
        val response = withContext(Dispatchers.IO) {
            if (logout) RoliAccountCoroutine.logout() else RoliAccountCoroutine.destroyAccount()
        }
        activity.hideLoading(false)
        if (response.isSuccess) {
            activity.finish()
        } else {
            ToastHelper.showBottomToast(response.getShowMessage())
        }
    }
}
