/*
 * Describes a camera effect as an identity plus ordered groups of filter items, and merges a
 * camera-supplied spec with a user-chosen spec into one. combine relabels every item's source and
 * fills missing resource roots through withRoot, keeps camera groups ahead of user groups, and
 * flattens them into filters. Identity comes from the user spec unless its key is NONE; root path
 * and auto framing come from the camera spec when it has them.
 */
package com.welrinix.camera.camera

data class CameraFilterSpec(
    val key: RoliBuiltInFilter,
    val effectId: String = key.name,
    val name: String,
    val filters: List<CameraFilterItem>,
    val resourceRootPath: String? = null,
    val filterGroups: List<List<CameraFilterItem>> = if (filters.isEmpty()) {
        /**
         * An empty filter list yields no groups rather than one empty group, so such a spec adds
         * nothing when combined.
         */
        emptyList()
    } else {
        listOf(filters)
    },
    val autoFrame: CameraAutoFrameSpec? = null,
) {
    companion object {
        val none = CameraFilterSpec(
            key = RoliBuiltInFilter.NONE,
            effectId = RoliBuiltInFilter.NONE.name,
            name = "None",
            filters = emptyList(),
        )

        fun combine(
            cameraFilter: CameraFilterSpec,
            userFilter: CameraFilterSpec,
        ): CameraFilterSpec {
            // Camera groups always precede user groups, and each group keeps its boundaries.
            val filterGroups = buildList {
                addAll(
                    withRoot(
                        groups = cameraFilter.filterGroups,
                        resourceRootPath = cameraFilter.resourceRootPath,
                        source = CameraFilterSource.CAMERA,
                    ),
                )
                addAll(
                    withRoot(
                        groups = userFilter.filterGroups,
                        resourceRootPath = userFilter.resourceRootPath,
                        source = CameraFilterSource.USER,
                    ),
                )
            }

            // With a user key of NONE, both key and effectId come from the camera spec, so
            // effectId never mixes the two sources.
            return CameraFilterSpec(
                key = userFilter.key.takeIf { it != RoliBuiltInFilter.NONE } ?: cameraFilter.key,
                effectId = userFilter.effectId.takeIf { userFilter.key != RoliBuiltInFilter.NONE }
                    ?: cameraFilter.effectId,
                name = combinedEffectName(
                    listOf(cameraFilter.name, userFilter.name),
                ),
                filters = filterGroups.flatten(),
                resourceRootPath = cameraFilter.resourceRootPath ?: userFilter.resourceRootPath,
                filterGroups = filterGroups,
                autoFrame = cameraFilter.autoFrame ?: userFilter.autoFrame,
            )
        }

        // Items without an explicit (non-camera) source or resource root take the given ones.
        private fun withRoot(
            groups: List<List<CameraFilterItem>>,
            resourceRootPath: String?,
            source: CameraFilterSource,
        ): List<List<CameraFilterItem>> {
            // An item marked CAMERA inside the user spec is relabelled USER, while any other
            // source survives.
            return groups.map { group ->
                group.map { item ->
                    item.copy(
                        source = item.source.takeIf { it != CameraFilterSource.CAMERA } ?: source,
                        resourceRootPath = item.resourceRootPath ?: resourceRootPath,
                    )
                }
            }
        }

        // Joins the non-blank, non-"none" names with "+", falling back to the none name.
        private fun combinedEffectName(names: List<String?>): String {
            // For example, "Warm" and "None" give "Warm", "Warm" and "Grain" give "Warm+Grain",
            // and two "None" names give "None".
            val filterNames = names
                .mapNotNull { name ->
                    name
                        ?.takeIf { it.isNotBlank() }
                        ?.takeIf { it != none.name }
                }

            return filterNames.joinToString("+").ifBlank { none.name }
        }
    }
}
