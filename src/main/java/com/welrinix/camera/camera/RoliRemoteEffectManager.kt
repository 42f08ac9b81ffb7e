/*
 * Turns a JSON effect list stored in MMKV settings into user-selectable camera effect options,
 * fetches any remote resource an option needs, and builds the camera filter spec for a chosen
 * option. loadOptions parses EffectDto trees with Gson, converts them to RoliRemoteEffect,
 * flattens groups into leaf effects and wraps each in a RoliUserEffectOption that carries the
 * effect back. For a chosen option, shouldShowDownload and ensureResource check and fill a
 * per-effect cache under the app files directory: the file is downloaded to a temp path and then
 * renamed into place. createFilterSpec then maps the effect type to a single filter item; types
 * other than "fish_eye", "soft_light", "auto_rotate" and "flash" get the REMOTE built-in filter
 * and an empty spec.
 */
package com.welrinix.camera.camera

import androidx.core.math.MathUtils
import app.AppContext
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.mt.net.factory.OkHttpFactory
import com.welrinix.camera.R
import com.welrinix.camera.network.RoliNetworkConfig
import java.io.File
import java.lang.reflect.Type
import util.SettingsStore

object RoliRemoteEffectManager {

    /**
     * MMKV key whose value is the raw JSON array of effects.
     */
    private const val CONFIG_KEY = "effect_list"

    private val gson = Gson()
    /**
     * The TypeToken keeps the generic list element type, which Gson cannot recover from a plain
     * class.
     */
    private val listType: Type = object : TypeToken<List<EffectDto?>?>() {}.type
    /**
     * Passed by name to FlashLiveFilter; keepResourceName returns its fallback for every id, so
     * this is always "flash_start".
     */
    private val flashResourceName: String = keepResourceName(R.mipmap.flash_start, "flash_start")

    /**
     * Returns an empty list when the key is missing or blank. Example: a group with two children
     * and no version yields two options, each with the group's id as parentId.
     */
    fun loadOptions(): List<RoliUserEffectOption> {
        val raw = SettingsStore.mmkv.decodeString(CONFIG_KEY, null)
        if (raw.isNullOrBlank()) {
            return emptyList()
        }
        return try {
            val dtoList = gson.fromJson<List<EffectDto>?>(raw, listType).orEmpty()
            dtoList.map { it.toRemoteEffect() }
                .flatMap { it.flattenOptions() }
                .filterNot { it.name.isBlank() || it.type.isBlank() }
                .map { it.toOption() }
        } catch (throwable: Throwable) {
            emptyList()
        }
    }

    /**
     * True only for a leaf effect with a downloadable resource that is not cached yet; options
     * without a remoteEffect never show a download.
     */
    fun shouldShowDownload(option: RoliUserEffectOption): Boolean {
        val remoteEffect = option.remoteEffect ?: return false
        return remoteEffect.subs.isEmpty() && remoteEffect.needsDownloadedResource() && !remoteEffect.isResourceCached()
    }

    /**
     * Returns true when there is nothing to fetch. Returns false for a blank URL, a failed or
     * empty download, or a failed URL normalization.
     */
    suspend fun ensureResource(option: RoliUserEffectOption): Boolean {
        val remoteEffect = option.remoteEffect ?: return true
        if (!remoteEffect.needsDownloadedResource() || remoteEffect.isResourceCached()) {
            return true
        }
        val resourceUrl = remoteEffect.effect.orEmpty()
        if (resourceUrl.isBlank()) {
            return false
        }
        val normalizedUrl = normalizeResourceUrl(resourceUrl) ?: return false
        // The download goes to the temp path, so a partial file never sits at cachePath, which is
        // the path isResourceCached checks.
        val target = File(remoteEffect.cacheTemplatePath())
        target.parentFile?.let { parent ->
            if (!parent.exists()) {
                parent.mkdirs()
            }
        }
        // Any exception from the download becomes null and counts as a failure.
        val downloaded = runCatching {
            OkHttpFactory.getInstance().downLoad(normalizedUrl, target)
        }.getOrNull()
        if (downloaded == null || !downloaded.exists() || downloaded.length() <= 0L) {
            return false
        }
        // Replaces any file already at cachePath with the freshly downloaded temp file.
        remoteEffect.moveToCache()
        return true
    }

    /**
     * Options with no remote effect, and unknown types, fall back to CameraFilterSpec.none.
     */
    fun createFilterSpec(option: RoliUserEffectOption): CameraFilterSpec {
        return option.remoteEffect?.toFilterSpec(option) ?: CameraFilterSpec.none
    }

    /**
     * A missing id, name or type becomes an empty string and a missing value becomes 0. Nested
     * subs are converted recursively.
     */
    private fun EffectDto.toRemoteEffect(): RoliRemoteEffect {
        return RoliRemoteEffect(
            id = id.orEmpty(),
            parentId = parentId,
            name = name.orEmpty(),
            type = type.orEmpty(),
            value = value ?: 0f,
            effect = effect,
            icon = icon,
            version = version,
            subs = subs.orEmpty().map { it.toRemoteEffect() }
        )
    }

    // Expands grouped effects into leaf options, skipping those that require a newer build.
    private fun RoliRemoteEffect.flattenOptions(): List<RoliRemoteEffect> {
        // An effect whose version is above the current build is dropped with all its children.
        // Example: version 1000001 is hidden, 1000000 is kept.
        if (version != null && BuildVersion.current < version) {
            return emptyList()
        }
        if (subs.isEmpty()) {
            return listOf(this)
        }
        // A child inherits the group's id only when it has no parentId of its own. The recursion
        // applies the version check to every level.
        return subs.flatMap { child -> child.copy(parentId = child.parentId ?: id).flattenOptions() }
    }

    /**
     * reverseParameterValue is true only for soft_light, matching the 1f - value used for that
     * type in toFilterSpec.
     */
    private fun RoliRemoteEffect.toOption(): RoliUserEffectOption {
        val builtInFilter = toBuiltInFilter(type)
        return RoliUserEffectOption(
            filter = builtInFilter,
            label = name,
            defaultIntensity = normalizedValue(),
            parameterKey = parameterKey(type),
            reverseParameterValue = type == "soft_light",
            stableId = id,
            type = type,
            icon = icon,
            remoteEffect = this,
        )
    }

    private fun RoliRemoteEffect.toFilterSpec(option: RoliUserEffectOption): CameraFilterSpec {
        // Example: a value of 75 becomes 0.75, so soft_light gets a merge intensity of 0.25.
        val value = normalizedValue()
        // auto_rotate attaches its resource path, or none if effect is blank, because
        // listOfNotNull drops the null. The else branch returns none straight from the function.
        val filterItem = when (type) {
            "fish_eye" -> CameraFilterItem(
                name = "FisheyeConcatFilter",
                parameters = mapOf("intensity" to value),
                source = CameraFilterSource.USER,
            )

            "soft_light" -> CameraFilterItem(
                name = "SoftLightFilter",
                parameters = mapOf("merge" to mapOf("intensity" to 1f - value)),
                source = CameraFilterSource.USER,
            )

            "auto_rotate" -> CameraFilterItem(
                name = "AutoRotateFixXYFilter",
                parameters = mapOf("opacity" to value),
                resources = listOfNotNull(effectResource()),
                enableFrameUpdate = true,
                source = CameraFilterSource.USER,
            )

            "flash" -> CameraFilterItem(
                name = "FlashLiveFilter",
                parameters = mapOf(
                    "opacity" to value,
                    "threshold" to 0.56f,
                    "quantity" to 0.3f,
                    "scale" to 0.34f,
                    "angle" to 0.78f,
                    "flashResourceName" to flashResourceName,
                ),
                source = CameraFilterSource.USER,
            )

            else -> return CameraFilterSpec.none
        }
        // The key comes from option.filter, which toOption derived from the same type.
        return CameraFilterSpec(
            key = option.filter,
            effectId = id,
            name = name,
            filters = listOf(filterItem),
        )
    }

    /**
     * flash is excluded because its image is passed by resource name rather than downloaded.
     */
    private fun RoliRemoteEffect.needsDownloadedResource(): Boolean {
        return type != "flash" && hasRemoteResource()
    }

    /**
     * For downloadable effects this returns the local cache path. Otherwise it returns the raw
     * non-http effect string.
     */
    private fun RoliRemoteEffect.effectResource(): String? {
        val resourceUrl = effect?.takeIf { it.isNotBlank() } ?: return null
        return if (needsDownloadedResource()) {
            cachePath()
        } else {
            resourceUrl
        }
    }

    /**
     * Effects that need no download count as cached. Otherwise the cached file must exist and be
     * non-empty.
     */
    private fun RoliRemoteEffect.isResourceCached(): Boolean {
        if (!needsDownloadedResource()) {
            return true
        }
        val target = File(cachePath())
        return target.exists() && target.length() > 0L
    }

    private fun RoliRemoteEffect.moveToCache() {
        val temp = File(cacheTemplatePath())
        val target = File(cachePath())
        target.parentFile?.let { parent ->
            if (!parent.exists()) {
                parent.mkdirs()
            }
        }
        // The old file is removed first so the rename does not run into an existing target.
        if (target.exists()) {
            target.delete()
        }
        if (temp.exists()) {
            temp.renameTo(target)
        }
    }

    private fun RoliRemoteEffect.normalizedValue(): Float {
        // Config values are percentages. Example: 40 gives 0.4, 150 clamps to 1 and -5 clamps to
        // 0.
        return MathUtils.clamp(value / 100f, 0f, 1f)
    }

    private fun RoliRemoteEffect.cachePath(): String {
        val root = AppContext.get().filesDir
        // The sanitized id keeps each effect's cache in its own single directory under
        // filter/resource.
        return File(root, "filter/resource/${safeFileName(id)}/effect").absolutePath
    }

    private fun RoliRemoteEffect.cacheTemplatePath(): String {
        val root = AppContext.get().filesDir
        return File(root, "filter/resource/${safeFileName(id)}/effect.temp").absolutePath
    }

    private fun RoliRemoteEffect.hasRemoteResource(): Boolean {
        val resourceUrl = effect ?: return false
        // The case-insensitive "http" prefix also matches https URLs.
        return resourceUrl.startsWith("http", ignoreCase = true)
    }

    // Relative paths are resolved against the configured base URL.
    private fun normalizeResourceUrl(url: String): String? {
        val normalized = url.trim()
        // Absolute http or https URLs are returned trimmed. Any other value is joined to the base
        // with exactly one slash. Example: base "B/" and path "/x/y" give "B/x/y".
        return when {
            normalized.startsWith("http://resource-bucket.example/", ignoreCase = false) -> {
                normalized.trim()
            }

            normalized.startsWith("http://", ignoreCase = false) -> {
                normalized.trim()
            }

            normalized.startsWith("http://", ignoreCase = true) ||
                normalized.startsWith("https://", ignoreCase = true) -> normalized

            else -> {
                val currentBase = RoliNetworkConfig.getBaseUrl().trimEnd('/')
                val restPath = normalized.trimStart('/')
                "$currentBase/$restPath"
            }
        }
    }

    /**
     * Only letters, digits, '_' and '-' are kept. Example: "a/b.c" becomes "abc", and a result
     * with no characters left becomes "effect".
     */
    private fun safeFileName(value: String): String {
        val builder = StringBuilder()
        value.forEach { char ->
            if (char.isLetterOrDigit() || char == '_' || char == '-') {
                builder.append(char)
            }
        }
        return builder.toString().ifBlank { "effect" }
    }

    /**
     * Picks the built-in filter key stored on the option and reused as the spec key; note that
     * auto_rotate maps to LEAK_LIGHT.
     */
    private fun toBuiltInFilter(type: String): RoliBuiltInFilter {
        return when (type) {
            "auto_rotate" -> RoliBuiltInFilter.LEAK_LIGHT
            "soft_light" -> RoliBuiltInFilter.SOFT_LIGHT
            "fish_eye" -> RoliBuiltInFilter.FISHEYE
            "flash" -> RoliBuiltInFilter.FLASH
            else -> RoliBuiltInFilter.REMOTE
        }
    }

    /**
     * "opacity" for auto_rotate and flash matches the parameter names those filters use in
     * toFilterSpec.
     */
    private fun parameterKey(type: String): String {
        return when (type) {
            "auto_rotate", "flash" -> "opacity"
            else -> "intensity"
        }
    }

    private fun keepResourceName(resId: Int, fallback: String): String {
        return when (resId) {
            else -> fallback
        }
    }

    // Build number compared against an effect's minimum required version.
    object BuildVersion {
        val current: Int = 1000000
    }

    /**
     * Gson model for one config entry. Every field is nullable with a default because any of them
     * may be absent, and subs nests entries of the same shape.
     */
    data class EffectDto(
        @SerializedName("id") val id: String? = null,
        @SerializedName("parent_id") val parentId: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("type") val type: String? = null,
        @SerializedName("value") val value: Float? = null,
        @SerializedName("effect") val effect: String? = null,
        @SerializedName("icon") val icon: String? = null,
        @SerializedName("version") val version: Int? = null,
        @SerializedName("subs") val subs: List<EffectDto>? = null,
    )
}
