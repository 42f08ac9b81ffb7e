/*
 * Lists the social platforms; getProviderPlatform folds QZONE into QQ and WechatCircle into Wechat
 * so each pair shares one provider.
 */
package cdp.platform.core.socials

enum class SocialsPlatform(val index: Int) {
    Wechat(0),
    QQ(1),
    QZONE(2),       //实际分享给qq，只是在 分享面板上显示为QZone
    WechatCircle(3),      //实际分享给wechat，只是在 分享面板上显示为 朋友圈
    Alipay(4),
    Sina(8),
    Download(6);

    fun getProviderPlatform(): SocialsPlatform = when (this) {
        WechatCircle -> Wechat
        QZONE -> QQ
        else -> this
    }
}
