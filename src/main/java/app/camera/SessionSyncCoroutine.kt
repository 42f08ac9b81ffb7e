package app.camera

import com.welrinix.camera.network.RoliRepository
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.SettingsStore

/**
 * Session and config sync tasks. [caseIndex] selects the task:
 * 0..3 load the user info, 4 refreshes the session, 5 stores the remote config,
 * anything else runs the config sync on the IO dispatcher.
 */
internal class SessionSyncCoroutine(private val caseIndex: Int) {

    /**
     * Cases 0..3 and 5 return a kotlin.Result and never throw. Cases 4 and else return Unit.
     */
    suspend fun run(): Any? = when (caseIndex) {
        0, 1, 2, 3 -> runCatching {
            RoliRepository.userInfo()
        }
        4 -> {
            // The refresh result and any failure are ignored.
            runCatching {
                RoliRepository.refreshSessionIfNeeded(true)
            }
            Unit
        }
        5 -> runCatching {
            val response = RoliRepository.config()
            val data = response.data
            // When the call fails or returns no data, nothing is stored and configVersion is not
            // posted.
            if (response.isSuccess && !data.isNullOrEmpty()) {
                data.forEach { (key, element) ->
                    // Every value is stored as plain text; JSON null becomes an empty string.
                    val text = if (element == null || element.isJsonNull) {
                        ""
                    } else if (element.isJsonPrimitive) {
                        val primitive = element.asJsonPrimitive
                        // String values are unwrapped so no JSON quotes are stored. Numbers and
                        // booleans keep their JSON text, e.g. 3 becomes "3".
                        if (primitive.isString) primitive.asString else primitive.toString()
                    } else {
                        element.toString()
                    }
                    SettingsStore.mmkv.encode(key, text)
                }
                // A fresh random value changes on every successful sync, even when the config is
                // unchanged.
                SettingsStore.configVersion.value = UUID.randomUUID().toString()
            }
            Unit
        }
        else -> {
            runCatching {
                withContext(Dispatchers.IO) {
                    // The Result of case 5 is discarded.
                    SessionSyncCoroutine(5).run()
                }
            }
            Unit
        }
    }
}
