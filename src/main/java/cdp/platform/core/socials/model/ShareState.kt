/*
 * Immutable result of a share attempt, holding a success flag, an error code and a message, with
 * negative error constants, an unsupported-platform factory and conversion to a string-keyed map.
 */
package cdp.platform.core.socials.model

data class ShareState(
    val success: Boolean,
    val errorCode: Int = 0,
    val msg: String = "",
) {

    companion object {
        const val ERR_NOT_SUPPORT = -1
        const val ERR_CANCEL = -2
        const val ERR_FAILED = -3
        fun notSupport() = ShareState(false, ERR_NOT_SUPPORT, "不支持当前平台")
    }

    fun toMapData(): Map<String, Any> {
        return mapOf(
            "success" to success,
            "errorCode" to errorCode,
            "msg" to msg
        )
    }

    override fun toString(): String {
        return "ShareState(success=$success, errorCode=$errorCode, msg='$msg')"
    }
}
