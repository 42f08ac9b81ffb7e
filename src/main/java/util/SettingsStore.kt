package util

import com.tencent.mmkv.MMKV
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The online parameters from the server's config, one text value per key, and a version that
 * changes after each stored sync (null until the first).
 */
object SettingsStore {
    val mmkv: MMKV by lazy { MMKV.mmkvWithID("online_params_cache", MMKV.MULTI_PROCESS_MODE) }

    val configVersion: MutableStateFlow<String?> = MutableStateFlow(null)
}
