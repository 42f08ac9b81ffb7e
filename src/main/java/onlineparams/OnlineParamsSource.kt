package onlineparams

import com.tencent.mmkv.MMKV
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The online params: the server's config, every value stored as text under its key by the config
 * sync, and a version that changes each time a sync stores them (null until the first one).
 */
object OnlineParamsSource {
    val mmkv: Lazy<MMKV> = lazy { MMKV.mmkvWithID("online_params_cache", MMKV.MULTI_PROCESS_MODE) }

    val paramsFlow = MutableStateFlow<String?>(null)
}
