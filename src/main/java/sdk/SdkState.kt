package sdk

/**
 * Whether the outside SDKs (WeChat, Alipay, OAID, reporting) have been started; SdkInitializer.initAll
 * sets it once they are. Activities hand results and resumes to them only after that.
 */
object SdkState {
    @JvmField
    @Volatile
    var initialized = false
}
