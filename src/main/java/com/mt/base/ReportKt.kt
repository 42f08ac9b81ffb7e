/*
 * Meta-data key prefix that Report.initModel uses to find analytics module class names.
 */
@file:JvmName("ReportKt")

package com.mt.base

const val REPORT_MODULE = "REPORT_MODULE_"
