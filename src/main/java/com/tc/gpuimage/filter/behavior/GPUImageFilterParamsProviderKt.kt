/*
 * Shared keys: the map entry holding LutFilter's local root folder, and the Android asset URI
 * prefix.
 */
@file:JvmName("GPUImageFilterParamsProviderKt")

package com.tc.gpuimage.filter.behavior

val FILTER_CONFIG_LOCAL_ROOT_PATH = "filter_config_local_root_path"

val ASSETS = "file:///android_asset/"
