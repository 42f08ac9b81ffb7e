// Stands in for the Bramelio payment plugin's WeChat result page
// (com.bramelio.plugin.inner_plugin.wechatpg.activity.WXPayActivity): a plain stand-in. The
// stand-in plugin makes no payment, so there is no result to take; the page closes at once.
package com.bramelio.plugin.inner_plugin.wechatpg.activity;

import android.app.Activity;
import android.os.Bundle;

public class WXPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
