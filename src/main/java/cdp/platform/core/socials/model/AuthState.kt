/*
 * Result passed to auth callbacks: a success flag, an error code that is 0 by default or one of
 * the negative constants below, optional tokens and a message. toMapData flattens it into
 * string-keyed entries.
 */
package cdp.platform.core.socials.model

data class AuthState(
    val success: Boolean,
    val errorCode: Int = 0,
    val authCode: String? = null, //weixin使用
    val accessToken: String? = null,
    val openId: String? = null,   //qq使用, weixin使用
    val msg: String = ""
) {

    companion object {

        const val ERR_NOT_SUPPORT = -1
        const val ERR_CANCEL = -2
        const val ERR_FAILED = -3;

        fun notSupport(): AuthState = AuthState(false, errorCode = ERR_NOT_SUPPORT, msg = "不支持当前平台");
    }

    /**
     * Key names are fixed strings that consumers of the map depend on; renaming a property does
     * not change them.
     */
    fun toMapData(): Map<String, Any?> {
        return mapOf(
            "success" to success,
            "authCode" to authCode,
            "accessToken" to accessToken,
            "openId" to openId,
            "errorCode" to errorCode,
            "msg" to msg
        )
    }

    override fun toString(): String {
        return "AuthState(success=$success, errorCode=$errorCode, authCode=$authCode, accessToken=$accessToken, openId=$openId,  msg='$msg')"
    }

}
