package com.mt.net.helper

/**
 * 错误码
 *
 */
object ApiErrorState
