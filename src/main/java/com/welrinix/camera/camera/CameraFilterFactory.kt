/*
 * Builds GPUImage filter chains from a CameraFilterSpec plus exposure and temperature adjustments,
 * for live preview or for bitmaps. Both public methods go through one internal builder. It drops
 * disabled items and empty groups, turns each item into a filter through FilterMapping, injects
 * parameters and resolved resources, and wraps each group in a GPUImageFilterGroup. Exposure and
 * temperature filters are inserted at the front of the first group, which is created if needed.
 * Handles to both are returned alongside the chain. Preview keeps only items flagged for real
 * preview, while bitmap output keeps all but one anti-fisheye case.
 */
package com.welrinix.camera.camera

import android.content.Context
import com.tc.gpuimage.filter.FilterMapping
import java.io.File
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroupOES
import jp.co.cyberagent.android.gpuimage.filter.TemperatureColorFilter
import jp.co.cyberagent.android.gpuimage.filter.VitaExposureFilter

class CameraFilterFactory(
    private val context: Context,
) {
    fun createFilter(
        filterSpec: CameraFilterSpec,
        exposure: Float,
        exposureEnabled: Boolean,
        temperature: Float,
        tint: Float,
        temperatureEnabled: Boolean,
    ): CameraPreviewFilterResult {
        val result = createFilterInternal(
            filterSpec = filterSpec,
            exposure = exposure,
            exposureEnabled = exposureEnabled,
            temperature = temperature,
            tint = tint,
            temperatureEnabled = temperatureEnabled,
            useOesInput = true,
            isPreview = true,
        )
        return CameraPreviewFilterResult(
            result.first,
            result.second,
            result.third,
        )
    }

    fun createBitmapFilter(
        filterSpec: CameraFilterSpec,
        exposure: Float,
        exposureEnabled: Boolean,
        temperature: Float,
        tint: Float,
        temperatureEnabled: Boolean,
    ): CameraBitmapFilterResult? {
        // Bitmap filters also ask for the OES-input wrapper; only item selection differs from
        // preview.
        val result = createFilterInternal(
            filterSpec = filterSpec,
            exposure = exposure,
            exposureEnabled = exposureEnabled,
            temperature = temperature,
            tint = tint,
            temperatureEnabled = temperatureEnabled,
            useOesInput = true,
            isPreview = false,
        )
        // Null when the chain ends up with no groups; the adjustment handles are not exposed here.
        return result.first?.let { CameraBitmapFilterResult(it) }
    }

    // Returns the full filter chain, the exposure filter and the temperature filter.
    private fun createFilterInternal(
        filterSpec: CameraFilterSpec,
        exposure: Float,
        exposureEnabled: Boolean,
        temperature: Float,
        tint: Float,
        temperatureEnabled: Boolean,
        useOesInput: Boolean,
        isPreview: Boolean,
    ): Triple<GPUImageFilter?, VitaExposureFilter?, TemperatureColorFilter?> {
        val groups = filterSpec.filterGroups
            .map { items -> items.filter { item -> item.enabled } }
            .filter { items -> items.isNotEmpty() }

        // Passing this check does not guarantee a filter, since items may still be excluded or
        // FilterMapping may return null for every one.
        if (groups.isEmpty() && !exposureEnabled && !temperatureEnabled) {
            return Triple(null, null, null)
        }

        // A group whose items all yield no filter is dropped, so positions in groupChain need not
        // match the spec's groups.
        val groupChain = groups.mapNotNull { items ->
            val filters = items
                .asSequence()
                .filter { item -> shouldIncludeFilterItem(item, isPreview) }
                .map { item -> createFilter(item) }
                .filterNotNull()
                .toMutableList()
            if (filters.isEmpty()) null else GPUImageFilterGroup(filters)
        }.toMutableList()

        var exposureFilter: VitaExposureFilter? = null
        if (exposureEnabled) {
            exposureFilter = VitaExposureFilter()
            // Exposure goes at index 0 of the first group; with no groups, an empty group is
            // created and appended.
            ensureFirstGroup(groupChain).addFilter(0, exposureFilter)
        }
        exposureFilter?.updateExposure(exposure)

        var temperatureFilter: TemperatureColorFilter? = null
        if (temperatureEnabled) {
            temperatureFilter = TemperatureColorFilter()
            temperatureFilter.updateTemperature(temperature, tint)
            // With exposure on, the first group reads exposure, temperature, then spec filters;
            // otherwise temperature comes first.
            val insertIndex = if (exposureFilter != null) 1 else 0
            ensureFirstGroup(groupChain).addFilter(insertIndex, temperatureFilter)
        }

        // Runs after both insertions so the chain-first flag lands on whatever filter ended up at
        // index 0.
        markFirstFilter(groupChain)

        val filters: List<GPUImageFilter> = ArrayList<GPUImageFilter>(groupChain)
        // If either adjustment is enabled, groupChain cannot be empty here, because
        // ensureFirstGroup added a group.
        val filter: GPUImageFilter? = when {
            groupChain.isEmpty() -> exposureFilter
            useOesInput -> GPUImageFilterGroupOES(ArrayList(filters))
            else -> GPUImageFilterGroup(ArrayList(filters))
        }
        return Triple(
            filter,
            exposureFilter,
            temperatureFilter,
        )
    }

    // Marks the first filter of every group as the start of its chain.
    private fun markFirstFilter(groups: List<GPUImageFilterGroup>) {
        groups.forEach { group ->
            group.filters.forEachIndexed { index, child ->
                child.setIsChainFirst(index == 0)
            }
        }
    }

    private fun ensureFirstGroup(groups: MutableList<GPUImageFilterGroup>): GPUImageFilterGroup {
        // Reusing the existing first group keeps both adjustment filters in the same group as the
        // first spec filters.
        groups.firstOrNull()?.let { return it }
        return GPUImageFilterGroup(ArrayList<GPUImageFilter>()).also { group ->
            groups.add(group)
        }
    }

    private fun createFilter(filterItem: CameraFilterItem): GPUImageFilter? {
        val resourceRoot = filterItem.resourceRootPath
        // Resolved paths feed the resource injection, while the raw first name feeds the
        // "resource" parameter.
        val resolvedResources = filterItem.resources.map { resource ->
            resolveResource(resourceRoot, resource)
        }

        return FilterMapping.createFilter(filterItem.name)?.also { gpuWrapper ->
            val params = linkedMapOf<String, Any>().apply {
                // Spec parameters go in first, so filterkey and the root path override same-named
                // entries, but an explicit "resource" parameter is kept.
                putAll(filterItem.parameters)
                filterItem.filterKey?.takeIf { it.isNotBlank() }?.let { key ->
                    put("filterkey", key)
                }
                resourceRoot?.takeIf { it.isNotEmpty() }?.let { rootPath ->
                    put("filter_config_local_root_path", rootPath)
                }
                if (filterItem.resources.isNotEmpty() && !containsKey("resource")) {
                    put("resource", filterItem.resources.first())
                }
            }
            if (params.isNotEmpty()) {
                gpuWrapper.injectParams(params)
            }
            if (resolvedResources.isNotEmpty()) {
                // Resources missing on disk or in assets are dropped; if none exist, an empty list
                // is still injected.
                val existing = resolvedResources.filter { resource ->
                    resourceExists(resource)
                }
                gpuWrapper.injectResource(filterItem.randomResource, existing)
            }
        }
    }

    private fun shouldIncludeFilterItem(
        filterItem: CameraFilterItem,
        isPreview: Boolean,
    ): Boolean {
        // Preview relies only on isRealPreview; the anti-fisheye rule below applies to bitmaps
        // only.
        if (isPreview) {
            return filterItem.isRealPreview
        }
        // Camera-sourced AntiFisheyeFilter items are skipped when their resource root folder has
        // one of the three listed names.
        if (filterItem.source == CameraFilterSource.CAMERA &&
            filterItem.name.contains("AntiFisheyeFilter") &&
            isHogaResourceRoot(filterItem.resourceRootPath)
        ) {
            return false
        }
        return true
    }

    private fun isHogaResourceRoot(resourceRoot: String?): Boolean {
        // Takes the last folder name after stripping trailing slashes, lowercased; for example,
        // "/data/x/HOGA/" gives "hoga". A null root gives an empty name, which matches nothing.
        val rootName = resourceRoot
            ?.trimEnd('/', '\\')
            ?.substringAfterLast('/')
            ?.lowercase()
            .orEmpty()
        return rootName == "hoga" || rootName == "hola" || rootName == "darktoy"
    }

    private fun resolveResource(resourceRoot: String?, resource: String): String {
        // Absolute paths and file URIs pass through; otherwise exactly one slash joins root and
        // name, so "a/" and "/b.png" give "a/b.png".
        if (resourceRoot.isNullOrEmpty() || resource.startsWith("file://") || resource.startsWith("/")) {
            return resource
        }
        return resourceRoot.trimEnd('/') + "/" + resource.trimStart('/')
    }

    private fun resourceExists(resource: String): Boolean {
        // Absolute paths are checked on the file system; anything else is treated as an asset
        // path.
        if (resource.startsWith("/")) {
            return File(resource).exists()
        }

        // Strips the asset URI prefix; the resource counts as existing if the asset opens without
        // throwing, and the stream is closed immediately.
        val assetPath = resource.removePrefix("file:///android_asset/")
        return runCatching {
            context.assets.open(assetPath).use { }
        }.isSuccess
    }
}
