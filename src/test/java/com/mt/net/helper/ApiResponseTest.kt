/*
 * Plain JUnit checks of ApiResponse's code flags and of its getThrowCode and getShowMessage
 * helpers. Each check builds a bare ApiResponse with one or two fields set.
 */
package com.mt.net.helper

import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiResponseTest {

    @Test
    fun envelopeCodesTellSuccessTokenAndMembershipErrors() {
        assertTrue(ApiResponse<Any>(code = 0).isSuccess)
        assertFalse(ApiResponse<Any>(code = 1).isSuccess)
        assertTrue(ApiResponse<Any>(code = 401).isTokenErr)
        assertTrue(ApiResponse<Any>(code = 405).isTokenErr)
        assertFalse(ApiResponse<Any>(code = 403).isTokenErr)
        val expired = ApiResponse<Any>(code = 1007)
        // Code 1007 is both a membership and a price error, while 1000 is not a membership error.
        assertTrue(expired.isVipErr() && expired.isPrice())
        assertFalse(ApiResponse<Any>(code = 1000).isVipErr())
    }

    @Test
    fun httpStatusWinsOverBodyCode() {
        val http = HttpException(Response.error<Any>(502, "".toResponseBody()))
        // The status of a retrofit HttpException (502) replaces the body code 7; a throwable of
        // any other kind leaves 7.
        assertEquals(502, ApiResponse<Any>(code = 7, throwable = http).getThrowCode())
        assertEquals(7, ApiResponse<Any>(code = 7, throwable = RuntimeException()).getThrowCode())
    }

    @Test
    fun emptyMessageFallsBackToDefault() {
        assertEquals("网络异常，请稍后重试", ApiResponse<Any>(message = "").getShowMessage())
        assertEquals("网络异常，请稍后重试", (null as ApiResponse<*>?).getShowMessage())
        // Only an empty message or a null response falls back to the default; a single space is
        // returned as it is.
        assertEquals(" ", ApiResponse<Any>(message = " ").getShowMessage())
    }
}
