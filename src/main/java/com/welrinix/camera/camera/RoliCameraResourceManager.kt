/*
 * Fetches, caches and unpacks each camera's filter package, then turns the package's config.json
 * into a CameraFilterSpec. loadCameraFilter is the entry point: it derives a disk cache code and
 * server request codes, then on the IO dispatcher runs prepareCameraResource and
 * parseFilterConfig. prepareCameraResource reuses the extracted folder or the stored package. It
 * asks RoliRepository for a resource URL and decides whether to download by comparing the package
 * header version with the cache meta file. It downloads to a temp file, moves it into place,
 * checks the header, rebuilds a 7z archive and extracts it. All state lives on disk under
 * filesDir, keyed by the cache code.
 */
package com.welrinix.camera.camera

import app.AppContext
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.hzy.lib7z.Z7Extractor
import com.mt.net.factory.OkHttpFactory
import com.welrinix.camera.network.RoliNetworkConfig
import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.model.camera.CameraGoods
import com.welrinix.camera.network.model.camera.CameraResourceRequest
import com.tc.gpuimage.filter.FilterMapping
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Stateless singleton apart from the Gson instance; every path helper below takes the same cache
 * code, so the package, temp file, meta, rebuilt archive and extraction folder of one camera
 * always line up.
 */
object RoliCameraResourceManager {
    /**
     * Shared for both the cache meta file and config.json parsing.
     */
    private val gson = Gson()

    /**
     * Display name given to every INS F camera in the spec, replacing the config name.
     */
    private const val INS_F_CAMERA_NAME = "INS F"
    /**
     * ClassicM material layers are renamed to this filter, whatever name they had in the config.
     */
    private const val CLASSIC_M_MATERIAL_FILTER = "SoftlightBlendFilter"
    /**
     * Together with the two names around it, the only filter names isClassicMMaterialLayer
     * accepts.
     */
    private const val CLASSIC_M_RANDOM_MATERIAL_FILTER = "ClassicMRandomMaterialBlendFilter"
    private const val CLASSIC_M_SCRATCH_FILTER = "ClassicMScratchBlendFilter"
    /**
     * Appended by parseFilterConfig to a ClassicM group that lacks it.
     */
    private const val CLASSIC_M_SCRATCH_OVERLAY_FILTER = "ClassicMScratchOverlayFilter"
    /**
     * Tried in order; the first file that exists in the extraction root is used as the ClassicM
     * material.
     */
    private val CLASSIC_M_MATERIAL_CANDIDATES = listOf(
        "classicm_material_7_1.jpg",
        "7.1.jpg"
    )
    /**
     * Six overlay slots, each a list of alternative file names; hasCompleteClassicMResources needs
     * a file for every slot, while classicMScratchOverlayResources takes the first existing name
     * per slot.
     */
    private val CLASSIC_M_SCRATCH_OVERLAY_CANDIDATES = listOf(
        listOf("classicm_common_overlay_01.jpg", "universal _overlay_01.jpg", "universal_overlay_01.jpg"),
        listOf("classicm_common_overlay_02.jpg", "universal _overlay_02.jpg", "universal_overlay_02.jpg"),
        listOf("classicm_common_overlay_03.jpg", "universal _overlay_03.jpg", "universal_overlay_03.jpg"),
        listOf("classicm_common_overlay_04.jpg", "universal _overlay_04.jpg", "universal_overlay_04.jpg"),
        listOf("classicm_common_overlay_05.jpg", "universal _overlay_05.jpg", "universal_overlay_05.jpg"),
        listOf("classicm_common_overlay_06.jpg", "universal _overlay_06.jpg", "universal_overlay_06.jpg")
    )
    /**
     * Auto-frame entries for INS F cameras are limited to these ratios.
     */
    private val INS_F_ASPECT_RATIOS = setOf(RoliAspectRatio.RATIO_3_4, RoliAspectRatio.RATIO_1_1)

    /**
     * ByteBuffer defaults to big-endian, so bytes 0x00 0x05 give 5; more than two input bytes
     * would overflow the buffer, and callers pass exactly two.
     */
    private fun byteArrayToShort(bytes: ByteArray): Short {
        val buffer = ByteBuffer.allocate(2)
        buffer.put(bytes)
        buffer.flip()
        return buffer.short
    }

    /**
     * Stored downloaded package, kept after extraction so it can be re-extracted without
     * downloading again.
     */
    private fun cachePath(code: String): String {
        return File(AppContext.get().filesDir, "filter/resource/$code/camera").absolutePath
    }

    /**
     * Download target; moveToCache renames it onto the package path.
     */
    private fun cacheTemplatePath(code: String): String {
        return File(AppContext.get().filesDir, "filter/resource/$code/camera.temp").absolutePath
    }

    /**
     * Cache meta JSON written after a successful extraction.
     */
    private fun cacheMetaPath(code: String): String {
        return File(AppContext.get().filesDir, "filter/resource/$code/cache_meta.json").absolutePath
    }

    /**
     * Rebuilt archive, kept in a separate tree and deleted after extraction.
     */
    private fun cacheZPath(code: String): String {
        return File(AppContext.get().filesDir, "filter/resource-z/$code/camera").absolutePath
    }

    /**
     * Folder the archive is extracted into.
     */
    private fun cacheResourcePath(code: String): String {
        return File(AppContext.get().filesDir, "filter/resource-config/$code/").absolutePath
    }

    /**
     * Returns the folder holding config.json: the extraction folder itself, or its first child
     * that has one, which covers archives that wrap everything in a top-level folder. Returns null
     * when neither exists.
     */
    private fun cachedResourceRoot(code: String): String? {
        val resourceDir = File(cacheResourcePath(code))
        if (!resourceDir.exists()) return null
        val root = when {
            File(resourceDir, "config.json").exists() -> resourceDir
            else -> resourceDir.listFiles()?.firstOrNull { File(it, "config.json").exists() }
        } ?: return null
        // The config name is passed as null, so only the cache code decides. An incomplete
        // ClassicM extraction is wiped here so the next call re-extracts it.
        if (isClassicMCamera(code, null) && !hasCompleteClassicMResources(root)) {
            deleteDirectory(resourceDir)
            return null
        }
        return root.absolutePath
    }

    /**
     * True only when one material candidate exists and each of the six overlay slots has at least
     * one of its names on disk.
     */
    private fun hasCompleteClassicMResources(root: File): Boolean {
        val hasMaterial = CLASSIC_M_MATERIAL_CANDIDATES.any { File(root, it).exists() }
        val hasScratch = CLASSIC_M_SCRATCH_OVERLAY_CANDIDATES.all { candidates ->
            candidates.any { File(root, it).exists() }
        }
        return hasMaterial && hasScratch
    }

    /**
     * Order: reuse the extracted folder, else re-extract the stored package. A package with a bad
     * header is deleted so it is not tried again.
     */
    private suspend fun cachedOrExtract(code: String): String? {
        cachedResourceRoot(code)?.let { return it }
        val cacheFile = File(cachePath(code))
        if (!cacheFile.exists()) return null
        if (!hasValidCameraPackage(cacheFile.absolutePath)) {
            cacheFile.delete()
            return null
        }
        // The root is looked up again after extraction, so the ClassicM completeness check applies
        // to the fresh files too.
        return if (extractCameraPackage(code)) cachedResourceRoot(code) else null
    }

    // A valid package has a 12-byte header whose last two bytes are 0xBC 0xAF.
    private fun hasValidCameraPackage(cameraPath: String): Boolean {
        val file = File(cameraPath)
        // A file of exactly 12 bytes has a header but no payload, so it is rejected.
        if (!file.exists() || file.length() <= 12) return false
        return runCatching {
            FileInputStream(file).use { input ->
                val header = ByteArray(12)
                // The header must arrive in one read call; read errors fall through to false.
                input.read(header) == 12 && header[10] == 0xBC.toByte() && header[11] == 0xAF.toByte()
            }
        }.getOrElse { false }
    }

    // The first two bytes of the cached package hold its version.
    private fun isVersionChanged(version: Int, cameraPath: String): Boolean {
        val file = File(cameraPath)
        // A missing file, or any read error below, counts as changed and so forces a download.
        if (!file.exists()) return true
        return runCatching {
            FileInputStream(file).use { input ->
                val versionBytes = ByteArray(2)
                input.read(versionBytes)
                // Changed only when the server version is higher. For example, stored bytes 0x00
                // 0x03 give 3, so version 4 is changed and 3 is not. Short is signed, so a first
                // byte of 0x80 or more reads as negative.
                version > byteArrayToShort(versionBytes)
            }
        }.getOrElse { true }
    }

    /**
     * Redownload when the header is invalid, or when a positive server version is newer than the
     * stored one, or when the meta is missing, unreadable or has a camera version code below 1. A
     * version of 0 skips the header version comparison.
     */
    private fun shouldRedownloadCameraResource(code: String, resourceVersion: Int): Boolean {
        val cameraPath = cachePath(code)
        if (!hasValidCameraPackage(cameraPath)) return true
        val packageOutdated = resourceVersion > 0 && isVersionChanged(resourceVersion, cameraPath)
        // saveCameraResourceCacheMeta always writes 1, so any meta saved after an extraction makes
        // this false.
        val metaOutdated = (readCameraResourceCacheMeta(code)?.cameraVersionCode ?: 0) < 1
        return packageOutdated || metaOutdated
    }

    /**
     * Null on a missing file or malformed JSON.
     */
    private fun readCameraResourceCacheMeta(code: String): CameraResourceCacheMeta? {
        val metaFile = File(cacheMetaPath(code))
        if (!metaFile.exists()) return null
        return runCatching {
            gson.fromJson(metaFile.readText(), CameraResourceCacheMeta::class.java)
        }.getOrNull()
    }

    /**
     * Write failures are swallowed; a missing meta later only forces another download.
     */
    private fun saveCameraResourceCacheMeta(code: String, resourceVersion: Int) {
        val metaFile = File(cacheMetaPath(code))
        metaFile.parentFile?.mkdirs()
        val meta = CameraResourceCacheMeta(resourceVersion, 1)
        runCatching {
            metaFile.writeText(gson.toJson(meta), Charsets.UTF_8)
        }
    }

    /**
     * code comes before compactCode, blanks are dropped and duplicates removed. For example, code
     * "a" and compactCode "a" give ["a"].
     */
    private fun requestCodes(camera: CameraGoods): List<String> {
        return listOf(camera.code, camera.compactCode)
            .mapNotNull { it?.takeIf(String::isNotBlank) }
            .distinct()
    }

    /**
     * Absolute http or https URLs are returned trimmed. Anything else is treated as a path on
     * RoliNetworkConfig.baseUrl joined with exactly one slash, so base "h/" with "/x" gives "h/x".
     */
    private fun normalizeResourceUrl(resourceUrl: String): String {
        val url = resourceUrl.trim()
        if (url.startsWith("http://material-ultra.oss-cn-hangzhou.aliyuncs.com/")) {
            return url.trim()
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url
        }
        return "${RoliNetworkConfig.baseUrl.trimEnd('/')}/${url.trimStart('/')}"
    }

    /**
     * Reports REQUESTING, then DOWNLOADING and EXTRACTING only when a download happens. Any
     * failure falls back to an already extracted folder when one exists, otherwise it returns an
     * error message.
     */
    private suspend fun prepareCameraResource(
        cacheCode: String,
        requestCodes: List<String>,
        fallbackResourceUrl: String?,
        fallbackVersion: Int,
        onStageChanged: suspend (CameraResourceLoadStage) -> Unit,
    ): CameraResourcePrepareResult {
        // Resolved before any network call so it can serve as the fallback for every failure path
        // below.
        val cached = cachedOrExtract(cacheCode)
        onStageChanged.invoke(CameraResourceLoadStage.REQUESTING)
        var candidate: CameraResourceCandidate? = null
        var requestError: String? = null
        for (code in requestCodes) {
            // A thrown exception is treated like an unsuccessful response with no message.
            val response = runCatching {
                RoliRepository.cameraResource(CameraResourceRequest(code))
            }.getOrNull()
            // The first code whose response carries a non-blank resource wins. Otherwise the last
            // error seen is kept for the result.
            if (response?.isSuccess == true) {
                val data = response.data
                val resourceUrl = data?.resource?.takeIf { it.isNotBlank() }
                if (data != null && resourceUrl != null) {
                    candidate = CameraResourceCandidate(resourceUrl, data.version ?: 0)
                    break
                } else {
                    requestError = "\u76f8\u673a\u8d44\u6e90\u5730\u5740\u4e3a\u7a7a"
                }
            } else {
                requestError = response?.message?.takeIf { it.isNotBlank() } ?: "\u83b7\u53d6\u76f8\u673a\u8d44\u6e90\u5931\u8d25"
            }
        }
        // The camera's own resource URL and version are used only when no request code produced
        // one.
        if (candidate == null && !fallbackResourceUrl.isNullOrBlank()) {
            candidate = CameraResourceCandidate(fallbackResourceUrl, fallbackVersion)
        }
        val resource = candidate ?: return if (cached != null) {
            CameraResourcePrepareResult(localRoot = cached)
        } else {
            CameraResourcePrepareResult(errorMessage = requestError ?: "\u76f8\u673a\u8d44\u6e90\u5730\u5740\u4e3a\u7a7a")
        }
        // Even when nothing needs downloading, a missing extracted folder (cached == null) still
        // leads to a fresh download.
        val shouldDownload = shouldRedownloadCameraResource(cacheCode, resource.version)
        if (!shouldDownload && cached != null) return CameraResourcePrepareResult(localRoot = cached)
        val tempFile = File(cacheTemplatePath(cacheCode))
        onStageChanged.invoke(CameraResourceLoadStage.DOWNLOADING)
        // Network or IO exceptions become null and take the failure branch below.
        val downloaded = runCatching {
            OkHttpFactory.instance.downLoad(normalizeResourceUrl(resource.resourceUrl), tempFile)
        }.getOrNull()
        // On an empty or missing download the temp file is not moved, so the old stored package
        // stays in place.
        if (downloaded == null || !downloaded.exists() || downloaded.length() <= 0) {
            return if (cached != null) {
                CameraResourcePrepareResult(localRoot = cached)
            } else {
                CameraResourcePrepareResult(errorMessage = "\u76f8\u673a\u8d44\u6e90\u4e0b\u8f7d\u5931\u8d25")
            }
        }
        // The old package is replaced only after the download has produced a non-empty file.
        moveToCache(cacheCode)
        // A new package with a bad header is deleted so cachedOrExtract does not try it later.
        if (!hasValidCameraPackage(cachePath(cacheCode))) {
            File(cachePath(cacheCode)).delete()
            return if (!shouldDownload && cached != null) {
                CameraResourcePrepareResult(localRoot = cached)
            } else {
                CameraResourcePrepareResult(errorMessage = "\u76f8\u673a\u8d44\u6e90\u5305\u683c\u5f0f\u9519\u8bef")
            }
        }
        onStageChanged.invoke(CameraResourceLoadStage.EXTRACTING)
        val extracted = extractCameraPackage(cacheCode)
        if (!extracted) {
            return if (!shouldDownload && cached != null) {
                CameraResourcePrepareResult(localRoot = cached)
            } else {
                CameraResourcePrepareResult(errorMessage = "\u76f8\u673a\u8d44\u6e90\u89e3\u538b\u5931\u8d25")
            }
        }
        // Written only after extraction succeeds, which clears the meta condition in
        // shouldRedownloadCameraResource next time.
        saveCameraResourceCacheMeta(cacheCode, resource.version)
        // Looked up again so the ClassicM completeness check runs on the new files.
        val localRoot = cachedResourceRoot(cacheCode)
        return if (localRoot != null) {
            CameraResourcePrepareResult(localRoot = localRoot)
        } else {
            CameraResourcePrepareResult(errorMessage = "\u76f8\u673a\u914d\u7f6e\u4e0d\u5b58\u5728")
        }
    }

    /**
     * The old extraction is wiped first so stale files cannot mix with new ones. Any exception
     * yields false.
     */
    private suspend fun extractCameraPackage(code: String): Boolean {
        return runCatching {
            deleteDirectory(File(cacheResourcePath(code)))
            val zipFile = rebuild7zFile(code)
            // rebuild7zFile returns the target path even when the package is missing, so existence
            // is checked here.
            if (!zipFile.exists()) return@runCatching false
            val resourceDir = File(cacheResourcePath(code))
            if (!resourceDir.exists()) resourceDir.mkdirs()
            val result = extract7z(zipFile, resourceDir)
            // The rebuilt archive is removed after every normal return from extract7z, success or
            // not.
            zipFile.delete()
            result
        }.getOrElse { false }
    }

    // Drops the 10-byte package header and restores the "7z" signature bytes.
    private fun rebuild7zFile(code: String): File {
        val source = File(cachePath(code))
        val target = File(cacheZPath(code))
        if (!source.exists()) return target
        target.parentFile?.mkdirs()
        source.inputStream().use { input ->
            if (target.exists()) target.delete()
            target.outputStream().use { output ->
                input.read(ByteArray(2))
                input.read(ByteArray(8))
                output.write(byteArrayOf(55, 122))
                // Copies the rest of the package in 8 KiB chunks until end of stream.
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val length = input.read(buffer)
                    if (length == -1) break
                    output.write(buffer, 0, length)
                }
            }
        }
        return target
    }

    /**
     * The old package is deleted before the rename. Callers check the header of the result
     * afterwards.
     */
    private fun moveToCache(code: String) {
        val tempFile = File(cacheTemplatePath(code))
        val cacheFile = File(cachePath(code))
        if (cacheFile.exists()) cacheFile.delete()
        cacheFile.parentFile?.mkdirs()
        if (tempFile.exists()) tempFile.renameTo(cacheFile)
    }

    /**
     * Turns the extractor callback into a suspending Boolean: true on success, false on an error
     * callback or a thrown exception. The isActive checks keep the continuation from resuming
     * twice or after cancellation.
     */
    private suspend fun extract7z(fromFile: File, toDir: File): Boolean = suspendCancellableCoroutine { continuation ->
        runCatching {
            Z7Extractor.extractFile(fromFile.absolutePath, toDir.absolutePath, object : Z7Extractor.ExtractCallback {
                override fun onError(errorCode: Int, message: String) {
                    if (continuation.isActive) {
                        continuation.resume(false)
                    }
                }

                override fun onProgress(name: String, size: Long) {
                }

                override fun onStart() {
                }

                override fun onSucceed() {
                    if (continuation.isActive) continuation.resume(true)
                }
            })
        }.onFailure {
            if (continuation.isActive) continuation.resume(false)
        }
    }

    /**
     * Deletes children depth-first, then the entry itself, and returns whether that last delete
     * worked. An absent path counts as deleted.
     */
    private fun deleteDirectory(file: File): Boolean {
        if (!file.exists()) return true
        if (file.isDirectory) {
            file.listFiles()?.forEach(::deleteDirectory)
        }
        return file.delete()
    }

    /**
     * compactCode comes first for the disk key, while requestCodes puts code first for the server;
     * null when both are blank.
     */
    internal fun cacheCode(camera: CameraGoods): String? {
        return camera.compactCode?.takeIf { it.isNotBlank() }
            ?: camera.code?.takeIf { it.isNotBlank() }
    }

    /**
     * A camera that is null or has no usable code counts as cached. Version 0 means only header
     * validity and cache meta decide whether a download is still needed.
     */
    fun isCameraResourceCached(camera: CameraGoods?): Boolean {
        val cacheCode = camera?.let(::cacheCode) ?: return true
        return (cachedResourceRoot(cacheCode) != null || hasValidCameraPackage(cachePath(cacheCode))) &&
                !shouldRedownloadCameraResource(cacheCode, 0)
    }

    internal fun isSupportedByCurrentCameraVersion(camera: CameraGoods): Boolean {
        val currentVersionCode = 1
        // A missing version counts as 0; loadCameraList drops cameras above 1.
        return (camera.version ?: 0) <= currentVersionCode
    }

    /**
     * Matching uses normalized keys. For example, code "INS-F_2" becomes "insf2", which contains
     * "insf". The config name is checked only when the code does not match.
     */
    private fun isInsFCamera(cacheCode: String, configName: String?): Boolean {
        val code = normalizedCameraKey(cacheCode)
        if (code == "insp" || code == "insf" || code.contains("insp") || code.contains("insf")) return true
        val name = normalizedCameraKey(configName)
        return name == "insp" || name == "insf" || name == "oldrollinsp"
    }

    /**
     * For example, "Classic M" normalizes to "classicm", which matches.
     */
    private fun isClassicMCamera(cacheCode: String, configName: String?): Boolean {
        val code = normalizedCameraKey(cacheCode)
        if (code == "classicm" || code.contains("classicm")) return true
        val name = normalizedCameraKey(configName)
        return name == "classicm" || name == "oldrollclassicm"
    }

    /**
     * A step counts as a material layer only when it has one of the three filter names and at
     * least one asset whose normalized name is a known material file. For example, "7.1.jpg"
     * becomes "71jpg".
     */
    private fun isClassicMMaterialLayer(filter: RoliRemoteCameraFilter): Boolean {
        val filterName = filter.name
        if (filterName != CLASSIC_M_MATERIAL_FILTER && filterName != CLASSIC_M_SCRATCH_FILTER && filterName != CLASSIC_M_RANDOM_MATERIAL_FILTER) return false
        val assets = filter.resource?.assets.orEmpty()
        if (assets.isEmpty()) return false
        return assets.any { asset ->
            val key = normalizedCameraKey(asset)
            key == "71jpg" || key == "classicmmaterial71jpg"
        }
    }

    /**
     * The LinkedHashSet keeps the configured asset first and drops a duplicate. For example,
     * config "7.1.jpg" with only "7.1.jpg" on disk yields one entry, while an on-disk
     * "classicm_material_7_1.jpg" would be added as a second entry.
     */
    private fun classicMMaterialResources(localRoot: String, configuredAssets: List<String>): List<String> {
        val resources = LinkedHashSet<String>()
        val configuredMaterial = configuredAssets.firstOrNull { asset ->
            val key = normalizedCameraKey(asset)
            key == "71jpg" || key == "classicmmaterial71jpg"
        }
        configuredMaterial?.let(resources::add)
        CLASSIC_M_MATERIAL_CANDIDATES.firstOrNull { File(localRoot, it).exists() }?.let(resources::add)
        return resources.toList()
    }

    /**
     * One file per slot; a slot with no file on disk is skipped.
     */
    private fun classicMScratchOverlayResources(localRoot: String): List<String> {
        return CLASSIC_M_SCRATCH_OVERLAY_CANDIDATES.mapNotNull { candidates ->
            candidates.firstOrNull { File(localRoot, it).exists() }
        }
    }

    /**
     * Null becomes empty. For example, "Old Roll-ClassicM" becomes "oldrollclassicm".
     */
    private fun normalizedCameraKey(value: String?): String {
        return (value ?: "").lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }
    }

    /**
     * Returns null when the root, the config file or its JSON is missing or invalid. The spec
     * carries both the flat filter list and the per-group list built here.
     */
    internal fun parseFilterConfig(cacheCode: String, localRoot: String?): CameraFilterSpec? {
        if (localRoot.isNullOrBlank()) return null
        val configFile = File(localRoot, "config.json")
        if (!configFile.exists()) return null
        val config = runCatching {
            gson.fromJson(configFile.readText(), RoliRemoteCameraConfig::class.java)
        }.getOrNull() ?: return null
        val insFCamera = isInsFCamera(cacheCode, config.name)
        val classicMCamera = isClassicMCamera(cacheCode, config.name)
        val groups = config.filters.orEmpty().map { steps ->
            val items = steps.mapNotNull { step ->
                val filterName = step.name?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // The mapped class name is discarded; a step is kept only when FilterMapping knows
                // its name.
                FilterMapping.getClass(filterName)?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val isClassicMMaterial = classicMCamera && isClassicMMaterialLayer(step)
                // Parameters whose JSON value is null are dropped; the map is mutable so opacity
                // can be added.
                val dynamicParams = step.parameter.orEmpty().mapNotNull { (key, value) -> toPlainValue(value)?.let { key to it } }.toMap().toMutableMap()
                if (isClassicMMaterial && !dynamicParams.containsKey("opacity")) {
                    dynamicParams["opacity"] = 1.0
                }
                CameraFilterItem(
                    name = if (isClassicMMaterial) CLASSIC_M_MATERIAL_FILTER else filterName,
                    parameters = dynamicParams,
                    resources = if (isClassicMMaterial) {
                        classicMMaterialResources(localRoot, step.resource?.assets.orEmpty())
                    } else {
                        step.resource?.assets.orEmpty()
                    },
                    randomResource = !isClassicMMaterial && step.resource?.random == true,
                    isRealPreview = (step.isRealPreview != false) || isClassicMMaterial,
                    filterKey = step.filterKey,
                    source = CameraFilterSource.CAMERA,
                    resourceRootPath = localRoot,
                )
            }.toMutableList()
            // Runs for each group, so a ClassicM group whose steps were all dropped can still
            // receive the overlay and survive the emptiness filter. Nothing is added when no
            // overlay file exists.
            if (classicMCamera && items.none { it.name == CLASSIC_M_SCRATCH_OVERLAY_FILTER }) {
                val scratchResources = classicMScratchOverlayResources(localRoot)
                if (scratchResources.isNotEmpty()) {
                    items += CameraFilterItem(
                        name = CLASSIC_M_SCRATCH_OVERLAY_FILTER,
                        parameters = mapOf("opacity" to 1.0),
                        resources = scratchResources,
                        randomResource = true,
                        isRealPreview = true,
                        source = CameraFilterSource.CAMERA,
                        resourceRootPath = localRoot,
                    )
                }
            }
            items
        }
            .filter { it.isNotEmpty() }
        if (groups.isEmpty()) return null
        // INS F name first, then a non-blank config name, then the cache code.
        val cameraName = if (insFCamera) INS_F_CAMERA_NAME else config.name?.takeIf { it.isNotBlank() } ?: cacheCode
        return CameraFilterSpec(
            key = RoliBuiltInFilter.REMOTE,
            name = cameraName,
            filters = groups.flatten(),
            resourceRootPath = localRoot,
            filterGroups = groups,
            autoFrame = config.autoFrame?.toAutoFrameSpec(allowedAspectRatios = if (insFCamera) INS_F_ASPECT_RATIOS else null),
        )
    }

    /**
     * Recursively converts JSON to plain values: objects become maps, arrays become lists, and
     * nested JSON nulls stay as null entries inside them.
     */
    private fun toPlainValue(element: JsonElement): Any? {
        return when {
            element.isJsonNull -> null
            element.isJsonPrimitive -> {
                val primitive = element.asJsonPrimitive
                when {
                    primitive.isBoolean -> primitive.asBoolean
                    primitive.isNumber -> primitive.asNumber
                    primitive.isString -> primitive.asString
                    else -> primitive.toString()
                }
            }
            element.isJsonObject -> element.asJsonObject.entrySet().associate { it.key to toPlainValue(it.value) }
            element.isJsonArray -> element.asJsonArray.map(::toPlainValue)
            else -> element.toString()
        }
    }

    /**
     * Disabled only when enabled is explicitly false. Blank keys and values are dropped, then the
     * optional ratio filter runs; returns null when no frames remain. The default ratio is passed
     * on without being checked against the frames.
     */
    private fun RoliRemoteAutoFrame.toAutoFrameSpec(
        allowedAspectRatios: Set<RoliAspectRatio>? = null,
    ): CameraAutoFrameSpec? {
        if (enabled == false) return null
        var normalizedFrames = frames.orEmpty()
            .filterKeys { it.isNotBlank() }
            .filterValues { it.isNotBlank() }
        if (allowedAspectRatios?.isNotEmpty() == true) {
            normalizedFrames = normalizedFrames.filterKeys { ratioKey ->
                allowedAspectRatios.any { it.matchesRatioKey(ratioKey) }
            }
        }
        if (normalizedFrames.isEmpty()) return null
        return CameraAutoFrameSpec(
            framesByRatio = normalizedFrames,
            defaultRatio = default,
        )
    }

    /**
     * A frame key matches by label, by the "width:height" text, or by enum constant name such as
     * "RATIO_3_4".
     */
    private fun RoliAspectRatio.matchesRatioKey(ratioKey: String): Boolean {
        return label == ratioKey || "$widthRatio:$heightRatio" == ratioKey || name == ratioKey
    }

    /**
     * Returns the config-missing error without touching disk or network when there is no cache
     * code, or no request code and no fallback URL. The remaining work runs on the IO dispatcher.
     */
    suspend fun loadCameraFilter(
        camera: CameraGoods,
        onStageChanged: suspend (CameraResourceLoadStage) -> Unit = {},
    ): CameraFilterLoadResult {
        val cacheCode = cacheCode(camera)
            ?: return CameraFilterLoadResult(errorMessage = "\u76f8\u673a\u914d\u7f6e\u7f3a\u5931")
        val codes = requestCodes(camera)
        val fallbackResourceUrl = camera.resource?.takeIf { it.isNotBlank() }
        if (codes.isEmpty() && fallbackResourceUrl == null) {
            return CameraFilterLoadResult(errorMessage = "\u76f8\u673a\u914d\u7f6e\u7f3a\u5931")
        }
        return withContext(Dispatchers.IO) {
            val prepared = prepareCameraResource(
                cacheCode = cacheCode,
                requestCodes = codes,
                fallbackResourceUrl = fallbackResourceUrl,
                fallbackVersion = camera.version ?: 0,
                onStageChanged = onStageChanged,
            )
            // A null local root makes parseFilterConfig return null, so the prepare error message
            // is passed through.
            val spec = parseFilterConfig(cacheCode, prepared.localRoot)
            if (spec != null) {
                CameraFilterLoadResult(filter = spec)
            } else {
                CameraFilterLoadResult(
                    errorMessage = prepared.errorMessage ?: "\u76f8\u673a\u914d\u7f6e\u4e0d\u5b58\u5728",
                )
            }
        }
    }

    /**
     * An unsuccessful response gives an empty list. Exceptions from cameraList are not caught
     * here.
     */
    suspend fun loadCameraList(): List<CameraGoods> {
        return withContext(Dispatchers.IO) {
            val response = RoliRepository.cameraList()
            if (!response.isSuccess) {
                return@withContext emptyList()
            }
            response.data.orEmpty().filter { isSupportedByCurrentCameraVersion(it) }
        }
    }

    /**
     * Each result built by prepareCameraResource sets exactly one of the two fields.
     */
    data class CameraResourcePrepareResult(
        val localRoot: String? = null,
        val errorMessage: String? = null,
    )

    /**
     * A version of 0 turns off the header version comparison in shouldRedownloadCameraResource.
     */
    data class CameraResourceCandidate(
        val resourceUrl: String,
        val version: Int = 0,
    )

    /**
     * Persisted as JSON under these names; cameraVersionCode below 1 forces a redownload.
     */
    data class CameraResourceCacheMeta(
        @SerializedName("resource_version")
        val resourceVersion: Int = 0,
        @SerializedName("camera_version_code")
        val cameraVersionCode: Int = 0,
    )

    /**
     * filters is a list of groups, each an ordered list of filter steps.
     */
    data class RoliRemoteCameraConfig(
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("auto_frame")
        val autoFrame: RoliRemoteAutoFrame? = null,
        @SerializedName("filters")
        val filters: List<List<RoliRemoteCameraFilter>>? = null,
    )

    /**
     * frames maps an aspect-ratio key to a frame value; default names the preferred ratio.
     */
    data class RoliRemoteAutoFrame(
        @SerializedName("enabled")
        val enabled: Boolean? = null,
        @SerializedName("default")
        val default: String? = null,
        @SerializedName("frames")
        val frames: Map<String, String>? = null,
    )

    /**
     * parameter keeps raw JSON so toPlainValue can convert any value shape.
     */
    data class RoliRemoteCameraFilter(
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("parameter")
        val parameter: Map<String, JsonElement>? = null,
        @SerializedName("resource")
        val resource: RoliRemoteCameraResource? = null,
        @SerializedName("filterkey")
        val filterKey: String? = null,
        @SerializedName("is_real_preview")
        val isRealPreview: Boolean? = null,
    )

    /**
     * random asks for one asset to be picked at random; ClassicM material layers ignore it.
     */
    data class RoliRemoteCameraResource(
        @SerializedName("random")
        val random: Boolean? = null,
        @SerializedName("assets")
        val assets: List<String>? = null,
    )

}
