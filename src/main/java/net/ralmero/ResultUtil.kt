package net.ralmero

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.util.concurrent.atomic.AtomicInteger
import util.PermissionHelper

/** Runtime permission requests of the app's screens. */
object ResultUtil {
    private val nextKey = AtomicInteger()

    /**
     * Asks the system for the permissions not granted yet; the callback then gets the granted
     * list, the denied list and whether all are granted. A context that is no activity cannot ask,
     * so its callback gets the present state at once, as does a request with nothing missing.
     */
    @JvmStatic
    fun request(context: Context, permissions: Array<String>, callback: ((Any?, Any?, Any?) -> Unit)?) {
        val missing = permissions.filterNot { PermissionHelper.hasPermissions(context, listOf(it)) }
        val activity = context as? ComponentActivity
        if (missing.isEmpty() || activity == null) {
            callback?.invoke(permissions.filterNot { it in missing }, missing, missing.isEmpty())
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "roli_permissions_" + nextKey.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions(),
        ) {
            launcher?.unregister()
            val denied = permissions.filterNot { PermissionHelper.hasPermissions(context, listOf(it)) }
            callback?.invoke(permissions.filterNot { it in denied }, denied, denied.isEmpty())
        }
        launcher.launch(missing.toTypedArray())
    }
}
