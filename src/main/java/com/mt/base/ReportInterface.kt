/*
 * Lets a page-level Context apply its own once-per-page event deduplication.
 */
package com.mt.base

interface ReportInterface {
    fun reportEventOnce(name: String, privateKey: String, vararg value: Pair<String, String?>?)
    fun canReportEventOnceInPage(tag: String): Boolean
}
