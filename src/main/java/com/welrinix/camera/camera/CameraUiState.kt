/*
 * Holds one immutable snapshot of the camera screen's state, changed only by building copies. Some
 * defaults (lens facing, aspect ratio, grid, timestamp settings) are read from the global stores
 * each time an instance is built without those arguments. The two helper methods fold an
 * adjustment or a filter pair into a new copy so that derived fields stay in step.
 */
package com.welrinix.camera.camera

/**
 * The liveSupported default reads the selectedCamera argument, but copy() passes the current
 * liveSupported, so switching selectedCamera through copy() keeps the old liveSupported unless it
 * is set too.
 */
data class CameraUiState(
    val cameraItems: List<RoliCameraItem> = RoliCameraItem.defaults(),
    val selectedCameraCode: String = RoliCameraItem.defaults().first().code,
    val selectedCamera: RoliCameraItem = RoliCameraItem.defaults().first(),
    val cameraLoadingCode: String? = null,
    val effectLoadingId: String? = null,
    val cameraLoadingMessage: String? = null,
    val pendingFilterApplyCameraCode: String? = null,
    val cameraLoadError: String? = null,
    val cameraLoadErrorId: Long = 0L,
    val cameraAccessMessage: String? = null,
    val cameraAccessMessageId: Long = 0L,
    val effectMessage: String? = null,
    val effectMessageId: Long = 0L,
    val cameraTrialLabel: String? = null,
    val pendingPreset: RoliCameraPreset = RoliCameraPreset.ORIGINAL,
    val lensFacing: RoliLensFacing = RoliCameraGlobalStore.loadLensFacing(),
    val flashMode: RoliFlashMode = RoliFlashMode.OFF,
    val aspectRatio: RoliAspectRatio = RoliCameraGlobalStore.loadAspectRatio(),
    val timerMode: RoliTimerMode = RoliTimerMode.OFF,
    val gridEnabled: Boolean = RoliCameraGlobalStore.loadGridEnabled(),
    val timestampConfig: RoliTimestampConfig = RoliTimestampStore.load(),
    val cameraFilter: CameraFilterSpec = CameraFilterSpec.none,
    val userFilter: CameraFilterSpec = CameraFilterSpec.none,
    val filter: CameraFilterSpec = CameraFilterSpec.none,
    val userEffectOptionsVersion: Long = 0L,
    val exposure: Float = 0f,
    val exposureMode: RoliExposureMode = RoliExposureMode.AUTO,
    val exposureEnabled: Boolean = true,
    val temperature: Float = 6500f,
    val tint: Float = 0f,
    val temperatureEnabled: Boolean = true,
    val temperatureMode: RoliTemperatureMode = RoliTemperatureMode.AUTO,
    val autoExposureRequestId: Long = 0L,
    val zoomRatio: Float = 1f,
    val liveSupported: Boolean = selectedCamera.liveSupported,
    val liveEnabled: Boolean = false,
    val cameraEnabled: Boolean = false,
) {
    // Adjustment fields are replaced outright, but the auto-exposure request id adds the step, so
    // id 3 with step 1 becomes 4, and a step of 0 leaves it unchanged.
    fun withAdjustment(adjustment: CameraAdjustmentState): CameraUiState =
        copy(
            exposure = adjustment.exposure,
            exposureMode = adjustment.exposureMode,
            exposureEnabled = adjustment.exposureEnabled,
            temperature = adjustment.temperature,
            tint = adjustment.tint,
            temperatureEnabled = adjustment.temperatureEnabled,
            temperatureMode = adjustment.temperatureMode,
            autoExposureRequestId = autoExposureRequestId + adjustment.autoExposureRequestStep,
        )

    // Omitted arguments keep the current filters, and filter is always recomputed, so
    // withFilterChain(userFilter = x) yields filter = combine(cameraFilter, x); a plain copy() of
    // either filter would leave filter stale.
    fun withFilterChain(
        cameraFilter: CameraFilterSpec = this.cameraFilter,
        userFilter: CameraFilterSpec = this.userFilter,
    ): CameraUiState =
        copy(
            cameraFilter = cameraFilter,
            userFilter = userFilter,
            filter = CameraFilterSpec.combine(cameraFilter, userFilter),
        )
}
