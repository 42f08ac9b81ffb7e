/*
 * Handles Alipay payments for the socials layer: pay runs the Alipay SDK's PayTask.payV2 off the
 * main thread and turns its result map into a PayState passed to the callback. A null activity
 * returns code -10000 at once, without starting a coroutine. Otherwise the callback runs on the
 * main dispatcher, once for each outcome. isAppInstalled always reports true.
 */
package cdp.modules.alipay

import android.app.Activity

import app.BaseApplication

import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.SocialsProvider
import cdp.platform.core.socials.model.PayState

import com.alipay.sdk.app.PayTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlipaySocialsProvider : SocialsProvider(){
    override val platform: SocialsPlatform
        get() = SocialsPlatform.Alipay

    override fun isAppInstalled(app: BaseApplication): Boolean {
        return true
    }

    override fun pay(activity: Activity?, payString: String, callback: (PayState) -> Unit) {
        if (activity == null){
            callback.invoke(PayState(false, -10000, "activity is null"))
            return
        }
        MainScope().launch(Dispatchers.Main) {
            // The payment call blocks, so it runs on the IO dispatcher
            val res = withContext(Dispatchers.IO) {
                // Any exception thrown by PayTask becomes null here, so it ends in the -3 "支付异常"
                // branch below.
                runCatching {
                    val alipay = PayTask(activity)
                    val alipayResult = alipay.payV2(payString, false)
                    alipayResult
                }.getOrNull()
            }
            // A null result, or anything that is not a Map, also reports -3 and stops the
            // coroutine before resultStatus is read.
            val result = (res as? Map<String,String>) ?: let {
                // 此时的条件：目前只是支付错误了
                callback.invoke(
                    PayState(false, -3, "支付异常")
                )
                return@launch
            }
            // A missing resultStatus becomes the string "null", which falls to the else branch and
            // reports -3.
            val resultStatus = result["resultStatus"] ?: "null"
            // For example, "9000" gives success with code 0 and "6001" gives cancel with -2. Any
            // other status gives -3, still carrying the status and the full map.
            when (resultStatus) {
                "9000" -> {
                    callback.invoke(
                        PayState(
                            true,
                            0,
                            "支付成功",
                            resultStatus,
                            result
                        )
                    )
                }
                "6001" -> {
                    callback.invoke(
                        PayState(
                            false,
                            -2,
                            "取消支付",
                            resultStatus,
                            result
                        )
                    )
                }
                else -> {
                    callback.invoke(
                        PayState(
                            false,
                            -3,
                            "支付失败",
                            resultStatus,
                            result
                        )
                    )
                }
            }
        }

    }
}
