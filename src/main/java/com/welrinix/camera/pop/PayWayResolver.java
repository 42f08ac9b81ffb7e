/*
 * Turns free-form payWay text into a PayWayOption by substring matching, or returns null when
 * nothing matches.
 */
package com.welrinix.camera.pop;

import cdp.platform.core.socials.SocialsPlatform;

import com.welrinix.camera.R;

import java.util.Locale;

import kotlin.text.StringsKt;

/** 支付方式解析器：根据 payWay 文本映射到支付宝/微信 */
public final class PayWayResolver {

    /** 把 "ali"/"wechat"/"支付宝" 等解析为支付方式，无法识别时返回 null */
    public static RoliSubscribePopup.PayWayOption parsePayWay(String payWay) {
        // Trimmed and lower-cased with Locale.ROOT, so matching does not depend on the device
        // locale. payWay must not be null.
        String key = StringsKt.trim((CharSequence) payWay).toString().toLowerCase(Locale.ROOT);
        // Alipay is tested first, so text that matches both, such as "ali/wx", resolves to Alipay.
        // The option stores the original payWay, not the normalized key.
        if (StringsKt.contains(key, "ali", false) || StringsKt.contains(key, "\u652f\u4ed8\u5b9d", false)) {
            return new RoliSubscribePopup.PayWayOption(payWay, SocialsPlatform.Alipay, "\u652f\u4ed8\u5b9d", R.mipmap.vip_ali_icon);
        }
        // The match is loose: any text that contains wx, such as "wxpay", maps to Wechat.
        if (StringsKt.contains(key, "wx", false) || StringsKt.contains(key, "wechat", false) || StringsKt.contains(key, "weixin", false) || StringsKt.contains(key, "\u5fae\u4fe1", false)) {
            return new RoliSubscribePopup.PayWayOption(payWay, SocialsPlatform.Wechat, "\u5fae\u4fe1", R.mipmap.vip_wx_icon);
        }
        return null;
    }
}
