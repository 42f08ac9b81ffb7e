/*
 * Provides string checks for IP address text: a dotted-quad IPv4 test, and a full-form IPv6
 * pattern match that DeviceHelper uses.
 */
package com.mt.net.util

import java.util.regex.Pattern

/**
 * 校验字符串是否为合法的IPv4地址格式。
 * 该扩展函数可以直接在String上调用，以检查字符串是否符合标准的IPv4地址格式。
 *
 * @return Boolean 表示字符串是否为合法IPv4地址的布尔值。
 */
fun String.isIPv4Address(): Boolean {
    // 使用点号分割字符串，并检查分割后的部分是否为4个
    val parts = this.split(".")
    // "1.2.3" fails here, and so does "1.2.3.4.", because split keeps the trailing empty part.
    if (parts.size != 4) {
        return false
    }

    // 检查每一部分是否为0-255之间的数字
    return parts.all { part ->
        part.toIntOrNull()?.takeIf { it in 0..255 } != null
    }
}

internal fun String.isIpv6(): Boolean {
    // Requires all eight groups, so shortened forms with "::" never match.
    val pattern = "^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$"
    val p = Pattern.compile(pattern)
    val m = p.matcher(this)
    return m.matches()
}
