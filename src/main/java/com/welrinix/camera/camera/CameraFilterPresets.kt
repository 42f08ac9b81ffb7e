/*
 * Turns user effect options into filter specs, steps through them, and reads or writes an effect's
 * intensity stored as a float parameter in filter item maps. An option matches a spec when its
 * stableId equals the spec's effectId. Intensity is clamped to the option's range and flipped to
 * one minus the value when reverseParameterValue is set.
 */
package com.welrinix.camera.camera

object CameraFilterPresets {
    /**
     * Each read calls loadOptions again, and each method below reads it once per call.
     */
    val userEffectOptions: List<RoliUserEffectOption>
        get() = RoliRemoteEffectManager.loadOptions()

    fun fromBuiltIn(filter: RoliBuiltInFilter): CameraFilterSpec {
        return CameraFilterSpec.none
    }

    fun fromOption(option: RoliUserEffectOption): CameraFilterSpec {
        return when {
            // Options without a remote effect give the empty spec.
            option.remoteEffect != null -> RoliRemoteEffectManager.createFilterSpec(option)
            else -> CameraFilterSpec.none
        }
    }

    fun isUserEffect(filter: RoliBuiltInFilter): Boolean {
        return filter != RoliBuiltInFilter.NONE
    }

    fun next(current: CameraFilterSpec): CameraFilterSpec {
        val options = userEffectOptions
        if (options.isEmpty()) {
            return CameraFilterSpec.none
        }
        // An unknown current spec gives index -1, so the first option is returned; with three
        // options, index 2 wraps to (2+1)%3 = 0.
        val currentIndex = options.indexOfFirst { it.stableId == current.effectId }.takeIf { it >= 0 } ?: -1
        return fromOption(options[(currentIndex + 1) % options.size])
    }

    fun userEffectIntensity(spec: CameraFilterSpec): Float {
        // An unknown effect gives 0, and a known effect with no parsable parameter falls back to
        // its default intensity.
        val option = userEffectOptions.firstOrNull { it.stableId == spec.effectId } ?: return 0f
        val parameterValue = spec.filters
            .asSequence()
            .mapNotNull { item -> item.parameters.findFloatParameter(option.parameterKey) }
            .firstOrNull()
        return parameterValue
            ?.let { option.fromParameterValue(it).coerceIn(option.minIntensity, option.maxIntensity) }
            ?: option.defaultIntensity
    }

    fun withUserEffectIntensity(spec: CameraFilterSpec, intensity: Float): CameraFilterSpec {
        val option = userEffectOptions.firstOrNull { it.stableId == spec.effectId } ?: return spec
        // Clamping comes before reversal: with range 0 to 1 and reversal on, 1.4 becomes 1 and is
        // stored as 0.
        val parameterValue = option.toParameterValue(intensity.coerceIn(option.minIntensity, option.maxIntensity))
        val updatedGroups = spec.filterGroups.map { group ->
            group.map { item ->
                item.copy(parameters = item.parameters.withIntensityParameter(option, parameterValue))
            }
        }
        // filters is rebuilt from the updated groups, so it follows their flattened order.
        return spec.copy(
            filters = updatedGroups.flatten(),
            filterGroups = updatedGroups,
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any>.findFloatParameter(key: String): Float? {
        // Going through toString accepts both numbers and numeric strings.
        val direct = this[key]
            ?.toString()
            ?.toDoubleOrNull()
            ?.toFloat()
        if (direct != null) {
            return direct
        }
        // Searches nested maps depth first in iteration order and returns from the whole function
        // at the first match.
        forEach { (_, value) ->
            if (value is Map<*, *>) {
                val nested = value.entries.associate { entry -> entry.key.toString() to entry.value } as Map<String, Any>
                nested.findFloatParameter(key)?.let { return it }
            }
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any>.withIntensityParameter(
        option: RoliUserEffectOption,
        value: Float,
    ): Map<String, Any> {
        // A top-level key is replaced only there; otherwise each nested map is rewritten the same
        // way, and values stay unchanged when the key is found nowhere.
        return if (containsKey(option.parameterKey)) {
            plus(option.parameterKey to value)
        } else {
            mapValues { (_, itemValue) ->
                if (itemValue is Map<*, *>) {
                    (itemValue.entries.associate { entry -> entry.key.toString() to entry.value } as Map<String, Any>)
                        .withIntensityParameter(option, value)
                } else {
                    itemValue
                }
            }
        }
    }

    private fun RoliUserEffectOption.fromParameterValue(value: Float): Float {
        // Uses the same formula as toParameterValue and undoes it: 0.3 maps to 0.7 and back to
        // 0.3.
        return if (reverseParameterValue) 1f - value else value
    }

    private fun RoliUserEffectOption.toParameterValue(value: Float): Float {
        return if (reverseParameterValue) 1f - value else value
    }
}
