/*
 * Submits a membership purchase. The pay request runs on Dispatchers.IO, then the response is
 * checked, the pay string is turned into sign data, and the server may override the pay way. The
 * pending order is cached, and payment starts through the popup's pending task or Socials.pay.
 * Each failure shows a bottom toast and returns early.
 */
package com.welrinix.camera.pop

import android.util.Base64
import app.common.ToastHelper
import cdp.platform.core.socials.Socials
import com.mt.net.helper.getShowMessage
import com.welrinix.camera.R
import com.welrinix.camera.WXPayEntryActivity
import com.welrinix.camera.network.model.goods.MembershipGoods
import com.welrinix.camera.user.RoliSubscriptionSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RoliPaySubmitCoroutine {

    private val BASE64 = Base64.DEFAULT

    suspend fun submit(
        popup: RoliSubscribePopup,
        payWay: RoliSubscribePopup.PayWayOption,
        goods: MembershipGoods,
    ) {
        val activity = popup.activity
        var resolvedPayWay = payWay

        val resp = withContext(Dispatchers.IO) {
            RoliPayCoroutine.pay(payWay, goods)
        }
        // Loading is hidden on every outcome, before either early return.
        popup.host.hideLoading(false)
        if (!resp.isSuccess) {
            ToastHelper.showBottomToast(
                resp.getShowMessage(activity.getString(R.string.subscribe_pay_failed))
            )
            return
        }

        val payData = resp.data
        // A null payData or payString becomes an empty string, which stays blank and takes the
        // failure path.
        val signData = normalizePaySignData(payData?.payString.orEmpty())
        if (signData.isBlank()) {
            ToastHelper.showBottomToast(activity.getString(R.string.subscribe_pay_failed))
            return
        }

        // A non-blank way that PayWayResolver can parse replaces the chosen pay way; otherwise the
        // user's choice stands.
        payData?.way?.takeIf { it.isNotBlank() }?.let { way ->
            PayWayResolver.parsePayWay(way)?.let { resolvedPayWay = it }
        }
        popup.goods = goods
        // The trade number is cached with its goods only when it is non-blank.
        payData?.tradeNo?.takeIf { it.isNotBlank() }?.let { tradeNo ->
            RoliSubscriptionSync.cachePendingOrder(tradeNo, goods)
        }

        // isINowPay is set to true for the signing branch and false for the Socials branch.
        if (resolvedPayWay.isSigning) {
            WXPayEntryActivity.isINowPay = true
            popup.pendingTask.value
                .setCallResultReceiver(PluginPayResultReceiver(popup, payData))
                .pay(signData)
        } else {
            WXPayEntryActivity.isINowPay = false
            Socials.pay(
                activity,
                resolvedPayWay.platform,
                signData,
                PayStateCallback(popup, payData),
            )
        }
    }

    // The pay string may arrive Base64-encoded; the decoded form is used when it looks like sign data.
    private fun normalizePaySignData(rawPayString: String): String {
        val trimmed = rawPayString.trim()
        if (trimmed.isBlank()) return ""
        // Invalid Base64 throws inside runCatching, the error is discarded, and the trimmed raw
        // string is returned.
        runCatching {
            val decoded = String(Base64.decode(trimmed, BASE64), Charsets.UTF_8).trim()
            // For example, a string that is valid Base64 but decodes to text with no leading brace
            // and no equals sign is returned raw.
            val looksLikeSignData =
                decoded.startsWith("{") ||
                    decoded.contains("=") ||
                    decoded.startsWith("tn=")
            if (decoded.isNotBlank() && looksLikeSignData) {
                // Because runCatching is inline, this return leaves normalizePaySignData itself.
                return decoded
            }
        }
        return trimmed
    }


}
