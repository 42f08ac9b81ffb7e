package com.mt.net.helper

/**
 * 错误码
 *
 */
object ApiErrorState {
    /** The request did not reach the server, or its answer did not come back. */
    const val NETWORK_ERROR = -1

    /** The answer came back but could not be read. */
    const val PARSE_ERROR = -2

    /** Any other failure. */
    const val UNKNOWN_ERROR = -3
}
