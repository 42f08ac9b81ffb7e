/*
 * Decides whether a user may select or capture with a camera and keeps per-camera trial usage in
 * CacheManager. Ownership is checked first through hasCamera, which accepts free cameras,
 * subscriptions and matching camera benefits. Only cameras that are not owned fall through to the
 * trial path. A camera's trial counter is absent until openTrial stores 0; consumeTrial then
 * raises it, and checkResetCache zeroes it once the configured period has passed since first use.
 * captureAccess and prepareForSelection read this same state and return RoliCameraAccessResult
 * values; the counter-reading methods call checkResetCache first so an elapsed period is applied
 * before counting.
 */
package com.welrinix.camera.camera

import com.alibaba.fastjson.JSON
import com.welrinix.camera.network.model.camera.CameraGoods
import com.welrinix.camera.network.model.user.UserBenefit
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.user.UserManager
import com.welrinix.camera.util.CacheManager
import kotlin.math.abs

object RoliCameraEntitlement {
    /**
     * Shared with callers; captureAccess repeats the same text as a literal rather than using this
     * constant.
     */
    const val TRIAL_EXHAUSTED_MESSAGE = "试用次数已用完"

    private const val FREE_TYPE_FREE = "FREE"
    private const val FREE_TYPE_VIP = "Vip"
    private const val FREE_TYPE_PAY = "None"
    private const val TRIAL_PERIOD_KEY = "trial"
    private const val BENEFIT_TYPE_CAMERA = 2

    fun currentUser(): UserProfile? = UserManager.userProfile()

    /**
     * A null or zero trialTimes means the camera offers no trial.
     */
    fun isTrial(camera: CameraGoods): Boolean {
        return (camera.trialTimes ?: 0) > 0
    }

    fun isVipCamera(camera: CameraGoods): Boolean = camera.freeType.equals(FREE_TYPE_VIP, ignoreCase = true)

    fun isFreeCamera(camera: CameraGoods): Boolean = camera.freeType.equals(FREE_TYPE_FREE, ignoreCase = true)

    fun isPayCamera(camera: CameraGoods): Boolean = camera.freeType.equals(FREE_TYPE_PAY, ignoreCase = true)

    /**
     * Checks run in order: free cameras for anyone, then subscribers for trial cameras and for any
     * camera not of pay type, and otherwise only a matching camera benefit; freeType compares
     * case-insensitively.
     */
    fun hasCamera(camera: CameraGoods, user: UserProfile? = currentUser()): Boolean {
        if (isFreeCamera(camera)) return true
        if (isVip(user) && isTrial(camera)) return true
        if (isVip(user) && !isPayCamera(camera)) return true
        return useCamera(user, camera)
    }

    fun isOpenTrial(camera: CameraGoods): Boolean {
        // The counter reads as -1 until openTrial stores 0, so any stored value means the trial
        // has been opened.
        return CacheManager.getInt(trialCountKey(camera), -1) != -1
    }

    fun openTrial(camera: CameraGoods): Boolean {
        val key = trialCountKey(camera)
        // Returns false and leaves an existing counter alone, so opening again never clears usage.
        if (CacheManager.getInt(key, -1) >= 0) return false
        CacheManager.cache(key, 0)
        return true
    }

    /**
     * Example: trialTimes 3 with a stored count of 1 gives 2; an unopened trial reads the default
     * 0 and reports the full 3, and counts at or above the total clamp to 0.
     */
    fun getFreeCount(camera: CameraGoods): Int {
        checkResetCache(camera)
        val total = camera.trialTimes ?: 0
        val used = CacheManager.getInt(trialCountKey(camera), 0)
        return when {
            used <= 0 -> total
            used >= total -> 0
            else -> total - used
        }
    }

    fun hasFreeCount(camera: CameraGoods): Boolean {
        checkResetCache(camera)
        val total = camera.trialTimes ?: 0
        val used = CacheManager.getInt(trialCountKey(camera), 0)
        return used < total
    }

    fun consumeTrial(camera: CameraGoods, user: UserProfile? = currentUser()): Boolean {
        // Owned cameras, cameras without a trial and trials not yet opened never consume a use.
        if (hasCamera(camera, user) || !isTrial(camera) || !isOpenTrial(camera)) return false

        // Reset runs before reading, so an expired period counts from zero.
        checkResetCache(camera)
        val used = CacheManager.getInt(trialCountKey(camera), -1)
        if (used >= (camera.trialTimes ?: 0)) return false

        // The first use stores 1 and records the start time that checkResetCache measures the
        // period from; later uses only increment.
        if (used <= 0) {
            CacheManager.cache(trialCountKey(camera), 1)
            CacheManager.cache(trialStartTimeKey(camera), System.currentTimeMillis())
        } else {
            CacheManager.cache(trialCountKey(camera), used + 1)
        }
        return true
    }

    fun isTrialExhausted(camera: CameraGoods, user: UserProfile? = currentUser()): Boolean {
        return !hasCamera(camera, user) && isTrial(camera) && isOpenTrial(camera) && !hasFreeCount(camera)
    }

    /**
     * Returns null for cameras without a trial or already owned, so callers show no label.
     */
    fun trialRemainingLabel(camera: CameraGoods?, user: UserProfile? = currentUser()): String? {
        camera ?: return null
        if (!isTrial(camera) || hasCamera(camera, user)) return null
        return "剩余使用次数:${getFreeCount(camera)}"
    }

    fun captureAccess(camera: CameraGoods, user: UserProfile? = currentUser()): RoliCameraAccessResult {
        if (hasCamera(camera, user)) return RoliCameraAccessResult.allowed
        if (!isTrial(camera)) return RoliCameraAccessResult(false, lockedMessage(camera))
        if (!isOpenTrial(camera)) return RoliCameraAccessResult(false, "请先开启相机试用")
        // Only checks that uses remain; the use itself is counted separately through consumeTrial.
        if (hasFreeCount(camera)) return RoliCameraAccessResult.allowed
        return RoliCameraAccessResult(false, "试用次数已用完")
    }

    fun prepareForSelection(camera: CameraGoods, user: UserProfile? = currentUser()): RoliCameraAccessResult {
        if (hasCamera(camera, user)) return RoliCameraAccessResult.allowed
        if (isTrial(camera)) {
            if (!isOpenTrial(camera)) return RoliCameraAccessResult(false, "请先开启相机试用")
            if (hasFreeCount(camera)) return RoliCameraAccessResult.allowed
            return RoliCameraAccessResult(false, TRIAL_EXHAUSTED_MESSAGE)
        }
        return RoliCameraAccessResult(false, lockedMessage(camera))
    }

    private fun isVip(user: UserProfile?): Boolean = UserManager.isSubscribed(user)

    /**
     * Access here comes only from a benefit of camera type whose cameraCode matches one of the
     * camera's codes.
     */
    private fun useCamera(user: UserProfile?, camera: CameraGoods): Boolean {
        val benefits = user?.benefit.orEmpty()
        if (benefits.isEmpty()) return false
        val codes = entitlementCodes(camera)
        return benefits.any { item ->
            item.benefitType == BENEFIT_TYPE_CAMERA && matchesCamera(item, codes)
        }
    }

    private fun matchesCamera(item: UserBenefit, codes: List<String>): Boolean {
        // Null or blank benefit codes never match.
        val code = item.cameraCode?.takeUnless { it.isBlank() }
        return code != null && codes.any { it.equals(code, ignoreCase = true) }
    }

    private fun lockedMessage(camera: CameraGoods): String {
        return when {
            isVipCamera(camera) -> "会员相机，请开通会员后使用"
            isPayCamera(camera) -> "请先解锁${camera.name?.takeUnless { it.isBlank() } ?: "该相机"}"
            else -> "该相机暂不可用"
        }
    }

    private fun checkResetCache(camera: CameraGoods) {
        // Resets happen only when trialPeriod parses as JSON containing the trial key; unparsable
        // text is ignored.
        val trialPeriod = camera.trialPeriod?.takeUnless { it.isBlank() } ?: return
        val config = runCatching { JSON.parseObject(trialPeriod) }.getOrNull() ?: return
        if (!config.containsKey(TRIAL_PERIOD_KEY)) return

        val startTime = CacheManager.getLong(trialStartTimeKey(camera), -1L)
        if (startTime == -1L) return
        // A negative stored count next to a start time clears only the start time.
        if (CacheManager.getInt(trialCountKey(camera), 0) < 0) {
            CacheManager.cache(trialStartTimeKey(camera), -1L)
            return
        }

        // The trial value is in hours: 24 gives 86,400,000 ms. Because of abs, a start time more
        // than that span in the future also resets.
        val periodMillis = config.getIntValue(TRIAL_PERIOD_KEY) * 3600_000L
        if (abs(System.currentTimeMillis() - startTime) > periodMillis) {
            // Writing 0 rather than removing the key keeps the trial opened while giving back
            // every use.
            CacheManager.cache(trialCountKey(camera), 0)
            CacheManager.cache(trialStartTimeKey(camera), -1L)
        }
    }

    private fun trialCountKey(camera: CameraGoods): String = "camera_use_cache_${cacheKey(camera)}"

    private fun trialStartTimeKey(camera: CameraGoods): String = "${trialCountKey(camera)}_time"

    /**
     * Prefers compactCode, then code, then id, then name, so the counter key changes if a
     * higher-priority field later becomes non-blank.
     */
    private fun cacheKey(camera: CameraGoods): String {
        return camera.compactCode?.takeUnless { it.isBlank() }
            ?: camera.code?.takeUnless { it.isBlank() }
            ?: camera.id?.toString()
            ?: camera.name.orEmpty()
    }

    private fun entitlementCodes(camera: CameraGoods): List<String> {
        // Codes that differ only in letter case are kept once, with the first spelling kept.
        return listOf(camera.goodsCode, camera.compactCode, camera.code)
            .mapNotNull { code -> code?.takeUnless { it.isBlank() } }
            .distinctBy { code -> code.lowercase() }
    }
}
