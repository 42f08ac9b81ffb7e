/*
 * Acts as a pass-through screen. It picks one of two payment activities from the process-wide
 * isINowPay flag, copies any extras from the launching intent onto the new one, starts it and
 * finishes itself at once.
 */
package com.welrinix.camera

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bramelio.plugin.inner_plugin.wechatpg.activity.WXPayActivity

class WXPayEntryActivity : FragmentActivity() {
    companion object {
        /**
         * Has to be set before this activity launches, and stays set until something changes it.
         */
        var isINowPay: Boolean = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var intent:Intent = if(isINowPay){
            Intent(this, WXPayActivity::class.java)
        }else {
            Intent(this, cdp.modules.wechat.WXPayEntryActivity::class.java)
        }
        if (getIntent() != null) {
            val extras: Bundle? = getIntent().getExtras()
            if (null != extras) {
                intent.putExtras(extras)
            }
        }
        startActivity(intent)
        finish()
    }
}
