package hooks

import com.mt.base.Report
import com.welrinix.camera.user.UserManager

/**
 * What every screen does when it comes to the front, leaves it, or gets a result back: the user
 * may have signed in, out or subscribed meanwhile, so reporting is handed the current user again
 * (Report sends it on only when it changed).
 */
object ActivityHooks {
    @JvmStatic
    fun onLifecycleEvent() {
        Report.setProfile(UserManager.unionId(), UserManager.isSubscribed())
    }
}
