/*
 * Holds the camera screen's state in one StateFlow of CameraUiState and replaces it with a
 * modified copy on every user action or background result. Selecting a camera goes through
 * selectCamera or openTrialAndSelect: they check entitlement, then apply a local preset at once or
 * launch a coroutine that loads a remote camera filter. Request-id counters make sure that results
 * from a superseded camera load, camera-list load or effect download are dropped. Exposure and
 * white-balance settings are stored per camera code when switching away and restored when
 * switching back. Construction starts the profile and online-config observers, refreshes the
 * session and loads the camera list, which restores the cached selection.
 */
package com.welrinix.camera.camera

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.RoliSessionStore
import com.welrinix.camera.network.model.camera.CameraGoods
import com.welrinix.camera.user.UserManager
import com.welrinix.camera.util.CacheManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import util.SettingsStore

class CameraViewModel : ViewModel() {

    /**
     * Every mutation replaces the whole value with a copy. Code that runs after a suspension
     * re-reads the value before copying, so it does not overwrite changes made in the meantime.
     */
    private val _uiState = MutableStateFlow(CameraUiState())
    val uiState: StateFlow<CameraUiState> = _uiState.asStateFlow()
    /**
     * Keyed by camera code. saveCurrentCameraAdjustment writes it just before a switch, and
     * adjustmentFor reads it for the incoming camera. It lives only as long as the ViewModel and
     * is not written to CacheManager.
     */
    private val perCameraAdjustments = mutableMapOf<String, CameraAdjustmentState>()
    /**
     * Bumped by every camera switch (startLoadRemoteCamera, setCameraPreset,
     * keepUnavailableCachedCameraSelected). An in-flight remote load compares its captured id with
     * this one and drops its stage updates and result on a mismatch.
     */
    private var cameraLoadRequestId = 0L
    /**
     * Only the newest refreshCameraItems call may publish its list. An older one that finishes
     * later returns without touching state.
     */
    private var cameraListRequestId = 0L
    /**
     * Only the newest selectUserEffect call may apply its effect. An earlier call that finishes
     * later sees a different id and returns.
     */
    private var userEffectRequestId = 0L

    /**
     * refreshCameraItems is what picks the initial camera and, through
     * restoreInitialCameraIfNeeded, applies or loads it.
     */
    init {
        observeUserProfileChanges()
        observeOnlineParamsChanges()
        refreshUserProfile()
        refreshCameraItems()
    }

    private fun adjustmentFor(cameraCode: String): CameraAdjustmentState {
        // A camera with no saved adjustments starts from a fresh state whose autoExposureRequestStep
        // is 1.
        return perCameraAdjustments[cameraCode] ?: CameraAdjustmentState(autoExposureRequestStep = 1L)
    }

    /**
     * Example: the stored ratio is kept if the filter's autoFrame has a frame for it. Otherwise
     * the frame's default ratio is used. A filter with no autoFrame, or a frame with no default,
     * keeps the stored ratio.
     */
    private fun aspectRatioForFilter(filter: CameraFilterSpec): RoliAspectRatio {
        val globalAspectRatio = RoliCameraGlobalStore.loadAspectRatio()
        val autoFrame = filter.autoFrame
        // Keep the stored ratio when the filter's frame supports it
        if (autoFrame?.hasFrameFor(globalAspectRatio) == true) {
            return globalAspectRatio
        }
        return autoFrame?.defaultAspectRatio() ?: globalAspectRatio
    }

    /**
     * A blank cached code counts as no cached selection.
     */
    private fun cachedSelectedCameraCode(): String? {
        return CacheManager.getString(KEY_SELECTED_CAMERA_CODE)
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Shows a cached remote camera as selected but without its filter (CameraFilterSpec.none,
     * ORIGINAL pending preset, live off), so nothing is loaded for it. Bumping cameraLoadRequestId
     * makes any in-flight load drop its result. The selection is not persisted again here.
     */
    private fun keepUnavailableCachedCameraSelected(item: RoliCameraItem) {
        cameraLoadRequestId += 1
        saveCurrentCameraAdjustment()
        val adjustment = adjustmentFor(item.code)
        _uiState.value = _uiState.value.copy(
            selectedCameraCode = item.code,
            selectedCamera = item,
            cameraLoadingCode = null,
            effectLoadingId = null,
            cameraLoadingMessage = null,
            pendingFilterApplyCameraCode = null,
            cameraLoadError = null,
            pendingPreset = RoliCameraPreset.ORIGINAL,
            cameraTrialLabel = selectedTrialLabel(item),
            aspectRatio = RoliCameraGlobalStore.loadAspectRatio(),
            liveSupported = item.liveSupported,
            liveEnabled = false,
        ).withAdjustment(adjustment).withFilterChain(cameraFilter = CameraFilterSpec.none)
    }

    /**
     * The emitted value matters only as null or non-null. Each non-null emission bumps
     * userEffectOptionsVersion, a counter that changes the state even when nothing else differs.
     */
    private fun observeOnlineParamsChanges() {
        viewModelScope.launch {
            SettingsStore.configVersion.collect { params ->
                if (params == null) return@collect
                _uiState.value = _uiState.value.copy(
                    userEffectOptionsVersion = _uiState.value.userEffectOptionsVersion + 1,
                )
            }
        }
    }

    /**
     * The emitted profile itself is not read. Each emission only recomputes the trial label for
     * whichever camera is currently selected.
     */
    private fun observeUserProfileChanges() {
        viewModelScope.launch {
            UserManager.userProfileFlow.collect {
                _uiState.value = _uiState.value.copy(
                    cameraTrialLabel = selectedTrialLabel(_uiState.value.selectedCamera),
                )
            }
        }
    }

    private fun persistSelectedCamera(code: String) {
        CacheManager.cache(KEY_SELECTED_CAMERA_CODE, code)
    }

    /**
     * Cases: a local preset is applied only if no camera filter is set yet, and is not
     * re-persisted. An allowed remote camera starts loading without re-persisting. A denied cached
     * camera whose trial is exhausted stays selected without a filter. Any other denied cached
     * camera falls back to ORIGINAL, and this fallback is persisted. A denied camera that was not
     * from the cache, or an item with neither preset nor remote camera, leaves state as is.
     */
    private fun restoreInitialCameraIfNeeded(
        item: RoliCameraItem,
        selectedFromCache: Boolean,
    ) {
        val preset = item.localPreset
        if (preset != null) {
            if (_uiState.value.cameraFilter == CameraFilterSpec.none) {
                setCameraPreset(preset, persistSelection = false)
            }
            return
        }

        val camera = item.remoteCamera ?: return
        val decision = RoliCameraEntitlement.prepareForSelection(camera)
        if (decision.allowed) {
            startLoadRemoteCamera(item, camera, persistSelection = false)
            return
        }
        if (selectedFromCache && RoliCameraEntitlement.isTrialExhausted(camera)) {
            keepUnavailableCachedCameraSelected(item)
            return
        }
        if (selectedFromCache) {
            setCameraPreset(RoliCameraPreset.ORIGINAL)
        }
    }

    /**
     * Must run before selectedCameraCode changes. If it ran after, the outgoing camera's exposure
     * and temperature would be stored under the incoming camera's code. A null or blank code
     * stores nothing.
     */
    private fun saveCurrentCameraAdjustment() {
        val state = _uiState.value
        val code = state.selectedCameraCode?.takeIf { it.isNotBlank() } ?: return
        perCameraAdjustments[code] = CameraAdjustmentState(
            exposure = state.exposure,
            exposureMode = state.exposureMode,
            exposureEnabled = state.exposureEnabled,
            temperature = state.temperature,
            tint = state.tint,
            temperatureEnabled = state.temperatureEnabled,
            temperatureMode = state.temperatureMode,
        )
    }

    private fun selectedTrialLabel(item: RoliCameraItem): String? {
        return RoliCameraEntitlement.trialRemainingLabel(item.remoteCamera)
    }

    /**
     * The id is taken and bumped before the coroutine launches, so a newer selection invalidates
     * this load even before it starts. liveEnabled survives the switch only if the new camera
     * supports live capture.
     */
    private fun startLoadRemoteCamera(
        item: RoliCameraItem,
        camera: CameraGoods,
        persistSelection: Boolean = true,
    ) {
        val requestId = ++cameraLoadRequestId
        saveCurrentCameraAdjustment()
        val adjustment = adjustmentFor(item.code)
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                selectedCameraCode = item.code,
                selectedCamera = item,
                cameraLoadingCode = item.code,
                effectLoadingId = null,
                cameraLoadingMessage = CameraResourceLoadStage.REQUESTING.message,
                pendingFilterApplyCameraCode = null,
                cameraLoadError = null,
                cameraTrialLabel = selectedTrialLabel(item),
                liveSupported = item.liveSupported,
                liveEnabled = _uiState.value.liveEnabled && item.liveSupported,
            ).withAdjustment(adjustment)

            // Suspends while the resources load. Each stage report goes through
            // updateCameraLoadingStage, which applies the same id and code check as the result
            // below.
            val result = RoliCameraResourceManager.loadCameraFilter(camera) { stage ->
                updateCameraLoadingStage(requestId, item.code, stage)
            }
            val latestState = _uiState.value
            // Drop the result if another camera was selected meanwhile
            if (requestId != cameraLoadRequestId || latestState.selectedCameraCode != item.code) {
                return@launch
            }
            val filter = result.filter
            // On success the state moves to the APPLYING stage with pendingFilterApplyCameraCode
            // set. The loading indicator stays until markCameraFilterApplied is called with this
            // code. The selection is persisted only on this path.
            if (filter != null) {
                _uiState.value = latestState.copy(
                    cameraLoadingCode = item.code,
                    cameraLoadingMessage = CameraResourceLoadStage.APPLYING.message,
                    pendingFilterApplyCameraCode = item.code,
                    aspectRatio = aspectRatioForFilter(filter),
                    cameraTrialLabel = selectedTrialLabel(item),
                    liveSupported = item.liveSupported,
                    liveEnabled = latestState.liveEnabled && item.liveSupported,
                ).withAdjustment(adjustment)
                    .withFilterChain(cameraFilter = filter)
                if (persistSelection) {
                    persistSelectedCamera(item.code)
                }
            } else {
                // On failure the failed camera stays selected but has no new filter.
                // cameraLoadErrorId is incremented so that the same error text twice still yields
                // a distinct state.
                _uiState.value = latestState.copy(
                    cameraLoadingCode = null,
                    cameraLoadingMessage = null,
                    pendingFilterApplyCameraCode = null,
                    cameraLoadError = result.errorMessage ?: "相机资源加载失败",
                    cameraLoadErrorId = latestState.cameraLoadErrorId + 1,
                )
            }
        }
    }

    /**
     * The trial count falls back to 0 when the camera or its trialTimes is null.
     */
    private fun trialConfirmMessage(item: RoliCameraItem): String {
        return "【${item.label}】可免费试用${item.remoteCamera?.trialTimes ?: 0}次，是否立即试用？"
    }

    /**
     * Drops stage reports from a load that is no longer current, so a slow earlier load cannot
     * overwrite the message of a newer one.
     */
    private fun updateCameraLoadingStage(
        requestId: Long,
        cameraCode: String,
        stage: CameraResourceLoadStage,
    ) {
        val latestState = _uiState.value
        if (requestId != cameraLoadRequestId || latestState.selectedCameraCode != cameraCode) return
        _uiState.value = latestState.copy(
            cameraLoadingCode = cameraCode,
            cameraLoadingMessage = stage.message,
        )
    }

    /**
     * autoExposureRequestId grows on every call, so calling this while already in AUTO still
     * produces a state different from the current one.
     */
    fun enableAutoExposure() {
        val state = _uiState.value
        _uiState.value = state.copy(
            exposureMode = RoliExposureMode.AUTO,
            exposureEnabled = true,
            autoExposureRequestId = state.autoExposureRequestId + 1,
        )
    }

    /**
     * AUTO stores a fixed 6500 as the temperature value.
     */
    fun enableAutoTemperature() {
        val state = _uiState.value
        _uiState.value = state.copy(
            temperatureMode = RoliTemperatureMode.AUTO,
            temperatureEnabled = true,
            temperature = 6500f,
        )
    }

    /**
     * Both checks keep a late acknowledgement for a previous camera from clearing the loading
     * state of the current one.
     */
    fun markCameraFilterApplied(cameraCode: String) {
        val state = _uiState.value
        if (state.pendingFilterApplyCameraCode != cameraCode) return
        if (state.selectedCameraCode != cameraCode) return
        _uiState.value = state.copy(
            cameraLoadingCode = null,
            cameraLoadingMessage = null,
            pendingFilterApplyCameraCode = null,
        )
    }

    /**
     * Example with supported ratios [A, B, C]: from B the index is (1+1)%3=2, giving C. From C it
     * is 3%3=0, giving A. A current ratio missing from the list gives indexOf -1, so -1+1=0 and
     * the first ratio. Without a frame list the ratio's own next() is used. The choice is saved
     * globally.
     */
    fun nextAspectRatio() {
        val state = _uiState.value
        val supportedRatios = state.cameraFilter.autoFrame?.supportedAspectRatios().orEmpty()
        val next = if (supportedRatios.isNotEmpty()) {
            val nextIndex = (supportedRatios.indexOf(state.aspectRatio) + 1) % supportedRatios.size
            supportedRatios[nextIndex]
        } else {
            state.aspectRatio.next()
        }
        RoliCameraGlobalStore.saveAspectRatio(next)
        _uiState.value = state.copy(aspectRatio = next)
    }

    /**
     * Cycles only the user filter. The camera filter in the chain is left unchanged.
     */
    fun nextBuiltInFilter() {
        val state = _uiState.value
        _uiState.value = state.withFilterChain(
            userFilter = CameraFilterPresets.next(state.userFilter),
        )
    }

    fun nextTimerMode() {
        _uiState.value = _uiState.value.copy(timerMode = _uiState.value.timerMode.next())
    }

    /**
     * Only remote cameras consume trials. The label is refreshed only when consumeTrial reports
     * true.
     */
    fun notifyCaptureSaved() {
        val state = _uiState.value
        val camera = state.selectedCamera.remoteCamera ?: return
        if (RoliCameraEntitlement.consumeTrial(camera)) {
            _uiState.value = state.copy(
                cameraTrialLabel = selectedTrialLabel(state.selectedCamera),
            )
        }
    }

    /**
     * Non-trial cameras are handed to selectCamera unchanged. For trial cameras the trial is
     * opened first, so the following check sees it open; unlike selectCamera, this path has no
     * NEED_TRIAL_CONFIRM outcome.
     */
    fun openTrialAndSelect(item: RoliCameraItem): RoliCameraSelectResult {
        val camera = item.remoteCamera
            ?: return RoliCameraSelectResult(status = RoliCameraSelectStatus.DENIED, message = "请选择相机")
        if (!RoliCameraEntitlement.isTrial(camera)) return selectCamera(item)

        RoliCameraEntitlement.openTrial(camera)
        val decision = RoliCameraEntitlement.prepareForSelection(camera)
        if (!decision.allowed) {
            val exhausted = RoliCameraEntitlement.isTrialExhausted(camera)
            if (exhausted) {
                _uiState.value = _uiState.value.copy(
                    cameraTrialLabel = selectedTrialLabel(_uiState.value.selectedCamera),
                )
                return RoliCameraSelectResult(
                    status = RoliCameraSelectStatus.TRIAL_EXHAUSTED,
                    message = decision.message,
                )
            }
            // cameraAccessMessageId is incremented so that a repeated identical message still
            // changes the state.
            _uiState.value = _uiState.value.copy(
                cameraAccessMessage = decision.message ?: "该相机暂不可用",
                cameraAccessMessageId = _uiState.value.cameraAccessMessageId + 1,
                cameraTrialLabel = selectedTrialLabel(_uiState.value.selectedCamera),
            )
            return RoliCameraSelectResult(
                status = RoliCameraSelectStatus.DENIED,
                message = decision.message,
            )
        }
        startLoadRemoteCamera(item, camera)
        return RoliCameraSelectResult(status = RoliCameraSelectStatus.STARTED)
    }

    /**
     * A thrown exception from loadCameraList becomes an empty list, leaving only the default
     * items.
     */
    fun refreshCameraItems() {
        val requestId = ++cameraListRequestId
        viewModelScope.launch {
            val cameras = runCatching {
                RoliCameraResourceManager.loadCameraList()
            }.getOrDefault(emptyList())
            if (requestId != cameraListRequestId) return@launch

            // The item code is compactCode, else code. Entries where both are null or blank are
            // dropped.
            val cameraItems = cameras.mapNotNull { goods ->
                val code = goods.compactCode?.takeIf { it.isNotBlank() }
                    ?: goods.code?.takeIf { it.isNotBlank() }
                    ?: return@mapNotNull null
                RoliCameraItem(
                    code = code,
                    label = roliDisplayName(goods, code),
                    iconUrl = goods.icon,
                    remoteCamera = goods,
                )
            }
            val items = RoliCameraItem.defaults() + cameraItems
            val stateCameraCode = _uiState.value.selectedCameraCode
            val cachedCameraCode = cachedSelectedCameraCode()
            // Priority: the cached code if it is still listed, then the current state's code if
            // listed, then ORIGINAL. Example: cached "x" is gone from the list and the state holds
            // listed "y", so "y" is chosen, and restore is told the selection did not come from
            // the cache.
            val selectedCode = cachedCameraCode
                ?.takeIf { code -> items.any { it.code == code } }
                ?: stateCameraCode?.takeIf { code -> items.any { it.code == code } }
                ?: RoliCameraItem.original().code
            val selectedItem = items.firstOrNull { it.code == selectedCode } ?: RoliCameraItem.original()
            // Adjustments are saved and swapped only when the selection actually changes. A
            // refresh that keeps the same camera leaves the current values alone.
            val switching = selectedCode != stateCameraCode
            if (switching) saveCurrentCameraAdjustment()
            val refreshed = _uiState.value.copy(
                cameraItems = items,
                selectedCameraCode = selectedCode,
                selectedCamera = selectedItem,
                cameraTrialLabel = selectedTrialLabel(selectedItem),
                liveSupported = selectedItem.liveSupported,
                liveEnabled = _uiState.value.liveEnabled && selectedItem.liveSupported,
            )
            _uiState.value = if (switching) refreshed.withAdjustment(adjustmentFor(selectedCode)) else refreshed
            // Runs on every successful refresh, not only on switches. A selected local preset is
            // re-applied only while no camera filter is set.
            restoreInitialCameraIfNeeded(selectedItem, cachedCameraCode == selectedCode)
        }
    }

    /**
     * Does nothing without a stored token. A failed refresh is swallowed, and the trial label is
     * recomputed either way.
     */
    fun refreshUserProfile() {
        if (RoliSessionStore.token().isNullOrBlank()) return
        viewModelScope.launch {
            runCatching { RoliRepository.refreshSessionIfNeeded(forceRefreshToken = true) }
            val latestState = _uiState.value
            _uiState.value = latestState.copy(
                cameraTrialLabel = selectedTrialLabel(latestState.selectedCamera),
            )
        }
    }

    fun resetExposure() {
        _uiState.value = _uiState.value.copy(
            exposureMode = RoliExposureMode.MANUAL,
            exposure = DEFAULT_EXPOSURE,
            exposureEnabled = true,
        )
    }

    /**
     * Local presets skip every entitlement check and are applied synchronously.
     */
    fun selectCamera(item: RoliCameraItem): RoliCameraSelectResult {
        item.localPreset?.let {
            setCameraPreset(it)
            return RoliCameraSelectResult(status = RoliCameraSelectStatus.STARTED)
        }

        val camera = item.remoteCamera
            ?: return RoliCameraSelectResult(status = RoliCameraSelectStatus.DENIED, message = "请选择相机")
        val decision = RoliCameraEntitlement.prepareForSelection(camera)
        if (!decision.allowed) {
            // A trial camera whose trial is not open yet returns a confirmation prompt and leaves
            // state untouched.
            if (RoliCameraEntitlement.isTrial(camera) && !RoliCameraEntitlement.isOpenTrial(camera)) {
                return RoliCameraSelectResult(
                    status = RoliCameraSelectStatus.NEED_TRIAL_CONFIRM,
                    message = trialConfirmMessage(item),
                )
            }
            val exhausted = RoliCameraEntitlement.isTrialExhausted(camera)
            if (exhausted) {
                _uiState.value = _uiState.value.copy(
                    cameraTrialLabel = selectedTrialLabel(_uiState.value.selectedCamera),
                )
                return RoliCameraSelectResult(
                    status = RoliCameraSelectStatus.TRIAL_EXHAUSTED,
                    message = decision.message,
                )
            }
            _uiState.value = _uiState.value.copy(
                cameraAccessMessage = decision.message ?: "该相机暂不可用",
                cameraAccessMessageId = _uiState.value.cameraAccessMessageId + 1,
                cameraTrialLabel = selectedTrialLabel(_uiState.value.selectedCamera),
            )
            return RoliCameraSelectResult(
                status = RoliCameraSelectStatus.DENIED,
                message = decision.message,
            )
        }
        startLoadRemoteCamera(item, camera)
        return RoliCameraSelectResult(status = RoliCameraSelectStatus.STARTED)
    }

    /**
     * Choosing the effect that is already active clears the user filter instead of reloading it.
     */
    fun selectUserEffect(option: RoliUserEffectOption) {
        val currentFilter = _uiState.value.userFilter
        if (currentFilter.effectId == option.stableId) {
            setFilter(CameraFilterSpec.none)
            return
        }
        val requestId = ++userEffectRequestId
        viewModelScope.launch {
            // The download message is shown only when the manager says a download is needed.
            // Otherwise the effect is applied without a visible loading step.
            if (RoliRemoteEffectManager.shouldShowDownload(option)) {
                _uiState.value = _uiState.value.copy(
                    effectLoadingId = option.stableId,
                    cameraLoadingMessage = "下载滤镜资源...",
                )
            }

            val ready = RoliRemoteEffectManager.ensureResource(option)
            // A superseded call returns here without clearing the loading fields, because the
            // newer call owns them.
            if (requestId != userEffectRequestId) return@launch
            if (!ready) {
                _uiState.value = _uiState.value.copy(
                    effectLoadingId = null,
                    cameraLoadingMessage = null,
                    effectMessage = "滤镜资源下载失败",
                    effectMessageId = _uiState.value.effectMessageId + 1,
                )
                return@launch
            }

            _uiState.value = _uiState.value.copy(
                effectLoadingId = null,
                cameraLoadingMessage = null,
            ).withFilterChain(
                userFilter = CameraFilterPresets.fromOption(option),
            )
        }
    }

    fun setCameraEnabled(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(cameraEnabled = enabled)
    }

    /**
     * Builds an item from the preset itself, so selection works without the camera list. Any
     * in-flight remote load is invalidated, the trial label is cleared and live capture is turned
     * off.
     */
    fun setCameraPreset(preset: RoliCameraPreset, persistSelection: Boolean = true) {
        cameraLoadRequestId += 1
        saveCurrentCameraAdjustment()
        val item = RoliCameraItem(
            code = RoliCameraItem.codeFor(preset),
            label = preset.label,
            localPreset = preset,
        )
        val adjustment = adjustmentFor(item.code)
        val system = CameraFilterPresets.fromBuiltIn(preset.filter)
        _uiState.value = _uiState.value.copy(
            selectedCameraCode = item.code,
            selectedCamera = item,
            cameraLoadingCode = null,
            effectLoadingId = null,
            cameraLoadingMessage = null,
            pendingFilterApplyCameraCode = null,
            cameraLoadError = null,
            cameraTrialLabel = null,
            pendingPreset = preset,
            aspectRatio = aspectRatioForFilter(system),
            liveSupported = item.liveSupported,
            liveEnabled = false,
        ).withAdjustment(adjustment).withFilterChain(cameraFilter = system)
        if (persistSelection) {
            persistSelectedCamera(item.code)
        }
    }

    fun setExposure(exposure: Float) {
        setManualExposure(exposure)
    }

    fun setFilter(filter: CameraFilterSpec) {
        _uiState.value = _uiState.value.withFilterChain(userFilter = filter)
    }

    fun setLampTemperature() {
        _uiState.value = _uiState.value.copy(
            temperatureMode = RoliTemperatureMode.LAMP,
            temperatureEnabled = true,
            temperature = 3300f,
        )
    }

    fun setManualExposure(exposure: Float) {
        _uiState.value = _uiState.value.copy(
            exposureMode = RoliExposureMode.MANUAL,
            exposure = exposure.coerceIn(MIN_EXPOSURE, MAX_EXPOSURE),
            exposureEnabled = true,
        )
    }

    /**
     * Clamped to 1800..9800. The update is skipped when the state is already manual, enabled and
     * within 0.5 of the new value. Example: at 5000, an input of 5000.3 is ignored, and an input
     * of 12000 is stored as 9800.
     */
    fun setManualTemperature(temperature: Float) {
        val state = _uiState.value
        val clampedTemperature = temperature.coerceIn(1800f, 9800f)
        if (
            state.temperatureMode == RoliTemperatureMode.MANUAL &&
            state.temperatureEnabled &&
            kotlin.math.abs(state.temperature - clampedTemperature) < TEMPERATURE_CHANGE_EPSILON
        ) {
            return
        }
        _uiState.value = state.copy(
            temperatureMode = RoliTemperatureMode.MANUAL,
            temperatureEnabled = true,
            temperature = clampedTemperature,
        )
    }

    fun setSunTemperature() {
        _uiState.value = _uiState.value.copy(
            temperatureMode = RoliTemperatureMode.SUN,
            temperatureEnabled = true,
            temperature = 5500f,
        )
    }

    fun setTimestampConfig(config: RoliTimestampConfig) {
        RoliTimestampStore.save(config)
        _uiState.value = _uiState.value.copy(timestampConfig = config)
    }

    /**
     * Applies only when the current user filter is this filter and it is a user effect. Otherwise
     * the call is ignored.
     */
    fun setUserEffectIntensity(filter: RoliBuiltInFilter, intensity: Float) {
        val state = _uiState.value
        if (state.userFilter.key != filter || !CameraFilterPresets.isUserEffect(filter)) return
        _uiState.value = state.withFilterChain(
            userFilter = CameraFilterPresets.withUserEffectIntensity(state.userFilter, intensity),
        )
    }

    /**
     * Clamped to 0.5..5, so 8 becomes 5 and 0.2 becomes 0.5.
     */
    fun setZoomRatio(zoomRatio: Float) {
        _uiState.value = _uiState.value.copy(zoomRatio = zoomRatio.coerceIn(0.5f, 5f))
    }

    /**
     * Only applies in AUTO mode. Equal clamped values are skipped so that repeated reports of the
     * same exposure do not rewrite the state.
     */
    fun syncAutoExposure(exposure: Float) {
        val state = _uiState.value
        if (state.exposureMode != RoliExposureMode.AUTO) return

        val clampedExposure = exposure.coerceIn(MIN_EXPOSURE, MAX_EXPOSURE)
        if (state.exposure == clampedExposure) return

        _uiState.value = state.copy(exposure = clampedExposure)
    }

    fun toggleFlash() {
        _uiState.value = _uiState.value.copy(flashMode = _uiState.value.flashMode.toggle())
    }

    /**
     * The new value is saved globally before it is published to the state.
     */
    fun toggleGrid() {
        val enabled = !_uiState.value.gridEnabled
        RoliCameraGlobalStore.saveGridEnabled(enabled)
        _uiState.value = _uiState.value.copy(gridEnabled = enabled)
    }

    fun toggleLensFacing() {
        val lensFacing = _uiState.value.lensFacing.toggle()
        RoliCameraGlobalStore.saveLensFacing(lensFacing)
        _uiState.value = _uiState.value.copy(lensFacing = lensFacing)
    }

    fun toggleLiveCapture() {
        val state = _uiState.value
        if (!state.liveSupported) return
        _uiState.value = state.copy(liveEnabled = !state.liveEnabled)
    }

    /**
     * Also carries the state side effects of validateBeforeCaptureResult, such as refreshing the
     * label or posting an access message.
     */
    fun validateBeforeCapture(): Boolean {
        return validateBeforeCaptureResult().status == RoliCameraSelectStatus.STARTED
    }

    /**
     * Local presets always pass. Remote cameras are checked with captureAccess; on denial the
     * outcome is split by exhausted trial in the same way as selectCamera.
     */
    fun validateBeforeCaptureResult(): RoliCameraSelectResult {
        val state = _uiState.value
        val camera = state.selectedCamera.remoteCamera ?: return RoliCameraSelectResult(RoliCameraSelectStatus.STARTED)
        val decision = RoliCameraEntitlement.captureAccess(camera)
        if (decision.allowed) return RoliCameraSelectResult(RoliCameraSelectStatus.STARTED)

        val exhausted = RoliCameraEntitlement.isTrialExhausted(camera)
        if (exhausted) {
            _uiState.value = state.copy(
                cameraTrialLabel = selectedTrialLabel(state.selectedCamera),
            )
            return RoliCameraSelectResult(
                status = RoliCameraSelectStatus.TRIAL_EXHAUSTED,
                message = decision.message,
            )
        }
        _uiState.value = state.copy(
            cameraAccessMessage = decision.message ?: "该相机暂不可用",
            cameraAccessMessageId = state.cameraAccessMessageId + 1,
            cameraTrialLabel = selectedTrialLabel(state.selectedCamera),
        )
        return RoliCameraSelectResult(
            status = RoliCameraSelectStatus.DENIED,
            message = decision.message,
        )
    }

    companion object {
        private const val MIN_EXPOSURE = -2f
        private const val MAX_EXPOSURE = 2f
        private const val DEFAULT_EXPOSURE = 0f
        private const val TEMPERATURE_CHANGE_EPSILON = 0.5f
        /**
         * Cache key under which persistSelectedCamera stores the selected code and
         * cachedSelectedCameraCode reads it back.
         */
        private const val KEY_SELECTED_CAMERA_CODE = "roli_selected_camera_code"
        private const val INS_F_CAMERA_NAME = "INS F"

        /**
         * Cameras matched by isInsFCamera always show INS_F_CAMERA_NAME. Others show their
         * non-blank name, else their code.
         */
        private fun roliDisplayName(goods: CameraGoods, code: String): String {
            return if (isInsFCamera(code, goods.name)) {
                INS_F_CAMERA_NAME
            } else {
                goods.name?.takeIf { it.isNotBlank() } ?: code
            }
        }

        /**
         * A code matches by prefix, a name only by exact key. Example: code "INS-P 2" normalizes
         * to "insp2", which starts with "insp", so it matches. Name "Old Roll INS P" normalizes to
         * "oldrollinsp", which also matches.
         */
        private fun isInsFCamera(code: String?, name: String?): Boolean {
            val codeKey = normalizedCameraKey(code)
            if (
                codeKey == "insp" ||
                codeKey == "insf" ||
                codeKey.startsWith("insp") ||
                codeKey.startsWith("insf")
            ) {
                return true
            }

            val nameKey = normalizedCameraKey(name)
            return nameKey == "insp" ||
                nameKey == "insf" ||
                nameKey == "oldrollinsp"
        }

        /**
         * Null becomes empty. The value is lowercased and all characters other than letters and
         * digits are removed, so "Ins-F" becomes "insf".
         */
        private fun normalizedCameraKey(value: String?): String {
            return value.orEmpty().lowercase()
                .filter { it.isLetterOrDigit() }
        }
    }
}
