/*
 * Stores the signed-in session (token, expiry, union id, profile and a permanent-VIP level hint)
 * in CacheManager and mirrors the profile in a StateFlow. Each cached session is tagged with the
 * network environment key. Reads of the token, expiry, union id and profile first call
 * ensureCurrentEnvironment, which wipes the cache and the flow when that tag no longer matches the
 * current key. Save methods re-tag the cache before writing. Subscription state is derived from
 * the profile's VIP level and expiry text, with the cached level hint as a second way to mark a
 * subscription permanent.
 */
package com.welrinix.camera.user

import com.google.gson.Gson
import com.welrinix.camera.network.RoliNetworkConfig
import com.welrinix.camera.network.model.auth.AuthResponse
import com.welrinix.camera.network.model.auth.TokenRefreshResponse
import com.welrinix.camera.network.model.user.UserInfoResponse
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.util.CacheManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object UserManager {
    private const val KEY_PERMANENT_VIP_LEVEL_HINT = "roli_permanent_vip_level_hint"
    private const val KEY_SESSION_ENVIRONMENT = "roli_auth_session_environment"
    private const val KEY_TOKEN = "roli_auth_token"
    private const val KEY_TOKEN_EXPIRE = "roli_auth_token_expire"
    private const val KEY_UNION_ID = "roli_auth_union_id"
    private const val KEY_USER_PROFILE = "roli_auth_user_profile"
    private const val TOKEN_EXPIRE_SKEW_MS = 60L * 1000L

    private val gson = Gson()
    /**
     * The flow is seeded from the cache when the object is initialised. It starts as null if a
     * session is cached under a different environment tag.
     */
    private val _userProfileFlow = MutableStateFlow(readCachedUserProfile())
    val userProfileFlow: StateFlow<UserProfile?> = _userProfileFlow.asStateFlow()

    /**
     * Removes the environment tag and the VIP hint along with the four session keys.
     */
    private fun clearAuthCache() {
        CacheManager.remove(KEY_TOKEN)
        CacheManager.remove(KEY_TOKEN_EXPIRE)
        CacheManager.remove(KEY_UNION_ID)
        CacheManager.remove(KEY_USER_PROFILE)
        CacheManager.remove(KEY_SESSION_ENVIRONMENT)
        CacheManager.remove(KEY_PERMANENT_VIP_LEVEL_HINT)
    }

    private fun currentEnvironmentKey(): String = RoliNetworkConfig.getSessionEnvironmentKey()

    /**
     * True if any of the four session keys holds a non-blank value; the VIP hint and the
     * environment tag are not counted.
     */
    private fun hasCachedSession(): Boolean {
        return listOf(KEY_TOKEN, KEY_TOKEN_EXPIRE, KEY_UNION_ID, KEY_USER_PROFILE).any {
            !CacheManager.getString(it).isNullOrBlank()
        }
    }

    /**
     * This check is used at initialisation and never clears anything, unlike
     * ensureCurrentEnvironment. An empty cache is adopted by tagging it with the current key.
     */
    private fun isCurrentEnvironmentCache(): Boolean {
        val currentEnvironment = currentEnvironmentKey()
        if (CacheManager.getString(KEY_SESSION_ENVIRONMENT) == currentEnvironment) {
            return true
        }
        if (!hasCachedSession()) {
            CacheManager.cache(KEY_SESSION_ENVIRONMENT, currentEnvironment)
            return true
        }
        return false
    }

    // A missing expiry or a sentinel / far-future value marks a permanent VIP
    private fun isPermanentVipExpired(value: String?): Boolean {
        // Matching happens after trimming and is case-insensitive, so " FOREVER " counts. The
        // prefix checks accept any text that begins with those digits.
        val expiredAt = value?.trim()
        if (expiredAt.isNullOrEmpty()) {
            return true
        }
        val lower = expiredAt.lowercase(Locale.US)
        return lower == "0" ||
            lower == "-1" ||
            lower == "forever" ||
            lower == "permanent" ||
            lower == "lifetime" ||
            lower.contains("永久") ||
            lower.contains("长期") ||
            lower.startsWith("9999") ||
            lower.startsWith("2099")
    }

    private fun isPermanentVipLevel(vipLevel: Int): Boolean {
        // The default hint of 0 disables this check; with a hint of 3, levels 3 and above are
        // treated as permanent.
        val permanentHint = CacheManager.getInt(KEY_PERMANENT_VIP_LEVEL_HINT, 0)
        return permanentHint > 0 && vipLevel >= permanentHint
    }

    private fun markCurrentEnvironment() {
        CacheManager.cache(KEY_SESSION_ENVIRONMENT, currentEnvironmentKey())
    }

    private fun parseTokenExpireMillis(raw: String): Long? {
        val value = raw.trim()
        // Empty text gives null, which isTokenExpired treats as not expired. A numeric value of 10
        // digits or fewer is multiplied by 1000, so "3600" becomes 3,600,000 ms, while a 13-digit
        // value is kept as milliseconds.
        if (value.isEmpty()) {
            return null
        }

        // Numeric values of up to 10 digits are treated as epoch seconds
        value.toLongOrNull()?.let { timestamp ->
            return if (value.length <= 10) timestamp * 1000L else timestamp
        }

        // Non-numeric text is tried against each pattern in order with strict parsing, and the
        // first match wins. Patterns without the UTC flag use the device's default zone unless the
        // text carries its own offset.
        TOKEN_EXPIRE_PATTERNS.forEach { (pattern, utc) ->
            val parsed = runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    isLenient = false
                    if (utc) {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }
                }.parse(value)?.time
            }.getOrNull()
            if (parsed != null) {
                return parsed
            }
        }
        return null
    }

    private fun readCachedUserProfile(): UserProfile? {
        if (!isCurrentEnvironmentCache()) {
            return null
        }
        val raw = CacheManager.getString(KEY_USER_PROFILE).takeIf { !it.isNullOrBlank() } ?: return null
        // Malformed JSON yields null instead of throwing.
        return runCatching { gson.fromJson(raw, UserInfoResponse::class.java) }.getOrNull()
    }

    fun clear() {
        clearAuthCache()
        _userProfileFlow.value = null
    }

    /**
     * When the tag differs and a session is cached, the whole auth cache and the profile flow are
     * wiped. In either case the tag is then set to the current key, so later calls return at the
     * first check.
     */
    fun ensureCurrentEnvironment() {
        val currentEnvironment = currentEnvironmentKey()
        if (CacheManager.getString(KEY_SESSION_ENVIRONMENT) == currentEnvironment) {
            return
        }
        if (hasCachedSession()) {
            clearAuthCache()
            _userProfileFlow.value = null
        }
        CacheManager.cache(KEY_SESSION_ENVIRONMENT, currentEnvironment)
    }

    /**
     * Requires both a non-blank token and a profile from the flow or the cache.
     */
    fun isLoggedIn(): Boolean {
        return !token().isNullOrBlank() && userProfile() != null
    }

    fun isPermanentSubscription(profile: UserProfile? = userProfile()): Boolean {
        return subscriptionInfo(profile).isPermanent
    }

    fun isSubscribed(profile: UserProfile? = userProfile()): Boolean {
        return subscriptionInfo(profile).isSubscribed
    }

    /**
     * A missing or unparseable expiry counts as not expired. A token is reported expired 60
     * seconds early: with an expiry of 100,000 ms, it is expired from 40,000 ms onward.
     */
    fun isTokenExpired(nowMillis: Long = System.currentTimeMillis()): Boolean {
        val currentToken = token()
        if (currentToken.isNullOrBlank()) {
            return false
        }
        val expireAt = tokenExpire() ?: return false
        val expireMillis = parseTokenExpireMillis(expireAt) ?: return false
        return expireMillis <= nowMillis + TOKEN_EXPIRE_SKEW_MS
    }

    /**
     * Blank fields leave the earlier cached values in place. The response itself is also stored as
     * the profile.
     */
    fun saveAuth(auth: AuthResponse) {
        markCurrentEnvironment()
        auth.token?.takeIf { it.isNotBlank() }?.let {
            CacheManager.cache(KEY_TOKEN, it)
        }
        auth.tokenExpire?.takeIf { it.isNotBlank() }?.let {
            CacheManager.cache(KEY_TOKEN_EXPIRE, it)
        }
        auth.unionId?.takeIf { it.isNotBlank() }?.let {
            CacheManager.cache(KEY_UNION_ID, it)
        }
        saveUserProfile(auth)
    }

    /**
     * Null or non-positive levels are ignored, so a stored hint is removed only by clearing the
     * auth cache.
     */
    fun savePermanentVipLevelHint(vipLevel: Int?) {
        if (vipLevel != null && vipLevel > 0) {
            CacheManager.cache(KEY_PERMANENT_VIP_LEVEL_HINT, vipLevel)
        }
    }

    /**
     * Only the token and expiry are updated; blank fields keep their previous values and the
     * profile is left unchanged.
     */
    fun saveToken(refresh: TokenRefreshResponse) {
        markCurrentEnvironment()
        refresh.token?.takeIf { it.isNotBlank() }?.let {
            CacheManager.cache(KEY_TOKEN, it)
        }
        refresh.tokenExpire?.takeIf { it.isNotBlank() }?.let {
            CacheManager.cache(KEY_TOKEN_EXPIRE, it)
        }
    }

    fun saveUserProfile(profile: UserProfile) {
        markCurrentEnvironment()
        CacheManager.cache(KEY_USER_PROFILE, gson.toJson(profile))
        _userProfileFlow.value = profile
    }

    /**
     * With level 2 and a vipExpired of "  ", the expiry trims to null, which isPermanentVipExpired
     * treats as permanent. Level 2 with an ordinary expiry and no hint is ACTIVE. Level 0 or a
     * null profile is NONE whatever the expiry says.
     */
    fun subscriptionInfo(profile: UserProfile? = userProfile()): SubscriptionInfo {
        val vipLevel = profile?.vipLevel ?: 0
        if (vipLevel <= 0) {
            return SubscriptionInfo(SubscriptionState.NONE)
        }
        val expiredAt = profile
            ?.vipExpired
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
        val state = if (isPermanentVipExpired(expiredAt) || isPermanentVipLevel(vipLevel)) {
            SubscriptionState.PERMANENT
        } else {
            SubscriptionState.ACTIVE
        }
        return SubscriptionInfo(
            state = state,
            vipLevel = vipLevel,
            expiredAt = expiredAt
        )
    }

    fun token(): String? {
        ensureCurrentEnvironment()
        return CacheManager.getString(KEY_TOKEN).takeIf { !it.isNullOrBlank() }
    }

    fun tokenExpire(): String? {
        ensureCurrentEnvironment()
        return CacheManager.getString(KEY_TOKEN_EXPIRE).takeIf { !it.isNullOrBlank() }
    }

    fun unionId(): String? {
        ensureCurrentEnvironment()
        return CacheManager.getString(KEY_UNION_ID).takeIf { !it.isNullOrBlank() }
    }

    /**
     * Returns the flow's value when it is set. Otherwise the profile is loaded from the cache and
     * published, so later calls skip the JSON parse.
     */
    fun userProfile(): UserProfile? {
        ensureCurrentEnvironment()
        _userProfileFlow.value?.let { return it }
        val profile = readCachedUserProfile()
        if (profile != null) {
            _userProfileFlow.value = profile
        }
        return profile
    }

    // Date pattern paired with whether it is interpreted in UTC
    private val TOKEN_EXPIRE_PATTERNS = listOf(
        "yyyy-MM-dd HH:mm:ss" to false,
        "yyyy/MM/dd HH:mm:ss" to false,
        "yyyy-MM-dd'T'HH:mm:ss'Z'" to true,
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to true,
        "yyyy-MM-dd'T'HH:mm:ssXXX" to false,
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" to false
    )
}
