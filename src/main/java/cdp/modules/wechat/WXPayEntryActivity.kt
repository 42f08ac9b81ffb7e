package cdp.modules.wechat

/**
 * 定义微信支付回调类
 */
class WXPayEntryActivity : WXEntryActivity()
