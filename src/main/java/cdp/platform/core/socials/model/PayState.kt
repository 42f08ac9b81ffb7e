/*
 * Result passed to pay callbacks, with the same negative error codes as AuthState plus a result
 * code and a result map. toMapData flattens it into string-keyed entries.
 */
package cdp.platform.core.socials.model

data class PayState(
    val success: Boolean,
    val errorCode: Int = 0,
    val msg: String = "",
    val resultCode: String = "",
    val resultData : Map<String,Any?> = mapOf()
) {

    companion object {

        const val ERR_NOT_SUPPORT = -1
        const val ERR_CANCEL = -2
        const val ERR_FAILED = -3;

        fun notSupport(): PayState = PayState(false, errorCode = ERR_NOT_SUPPORT, msg = "不支持当前平台");
    }

    /**
     * resultData goes in as a nested map rather than being merged into the top-level keys.
     */
    fun toMapData(): Map<String, Any?> {
        return mapOf(
            "success" to success,
            "errorCode" to errorCode,
            "msg" to msg,
            "resultCode" to resultCode,
            "resultData" to resultData
        );
    }

    override fun toString(): String {
        return "PayState(success=$success, errorCode=$errorCode, msg='$msg',resultCode='$resultCode', resultData=$resultData)"
    }
}
