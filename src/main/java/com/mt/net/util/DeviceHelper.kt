/*
 * Works out device network details: an IPv6 address, a WebView user agent and whether a Wi-Fi or
 * cellular network is active. The IPv6 lookup first asks a remote endpoint over a blocking OkHttp
 * call and keeps the reply only when isIpv6 accepts it; otherwise it scans the local interfaces
 * through getIpv6Local. The IPv6 address and user agent are cached in the object's fields for the
 * life of the process, so later calls skip the network and WebView work. Every public method
 * except getIpv6Local returns an empty result (null, "" or false) while AppConfig.enabled is
 * false.
 */
package com.mt.net.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.webkit.WebView
import config.AppConfig
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

object DeviceHelper {

    /** ip6 ip */
    private var ipv6: String? = null

    /** 用于webView */
    private var uaString: String? = null

    /** 用于获取公网IPv6的请求客户端 */
    private val httpClient: OkHttpClient = OkHttpClient().newBuilder().apply {
        connectTimeout(2, TimeUnit.SECONDS) // 设置连接超时为2秒
        readTimeout(1, TimeUnit.SECONDS) // 设置读取超时为1秒
    }.build()

    /**
     * 获取设备的 IPv6 地址。 获取当前设备的IPV6 net，所以需要开启网络
     * @return IPv6地址字符串，如果找不到则返回null。
     */
    fun getIPv6Address(): String? {
        if (!AppConfig.enabled) return null
        // Only a non-empty cached value skips the lookup, so an attempt that stored null is tried
        // again on the next call.
        if (ipv6.isNullOrEmpty()) {
            // execute() blocks the calling thread. Any thrown failure, such as a timeout or no
            // network, an error status and a null body all fall back to the local interface
            // address.
            ipv6 = runCatching {
                val request = Request.Builder()
                    .url("https://test.ipw.cn")
                    .get()
                    .build()

                // 返回内容不是IPv6时优先用本机地址，本机没有则保留返回内容
                httpClient.newCall(request).execute().use { response ->
                    response.takeIf { it.isSuccessful }?.body?.let {
                        // string() reads the whole body once; a reply such as a shortened address
                        // containing "::" fails isIpv6 and is replaced by a local address when one
                        // exists.
                        it.string().let { body ->
                            if (body.isIpv6()) body else getIpv6Local() ?: body
                        }
                    }
                }
            }.getOrNull() ?: getIpv6Local()
        }
        return ipv6
    }

    /**
     * 获取本机的ipv6地址
     */
    fun getIpv6Local(): String? {
        try {
            // Interfaces and their addresses are visited in the order the system reports them, and
            // the first address that qualifies is returned.
            val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val ni: NetworkInterface = interfaces.nextElement()
                val addrs: Enumeration<InetAddress> = ni.getInetAddresses()
                while (addrs.hasMoreElements()) {
                    val addr: InetAddress = addrs.nextElement()
                    if (addr is Inet6Address) {
                        //  首先，确保这不是一个本地链接地址或者环回地址
                        if (!addr.isLoopbackAddress &&
                            !addr.isLinkLocalAddress &&
                            !addr.isMulticastAddress &&
                            !addr.isAnyLocalAddress
                        ) {
                            // Unique-local and other non-link-local unicast addresses also pass
                            // these checks.
                            return addr.getHostAddress() // 格式化IPv6地址字符串
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e(TAG, "getIPv6Address: ${ex.message}")
        }
        // Reached when no interface has a qualifying address or when the enumeration throws.
        return null
    }

    /**
     * 获取一个WebView类的ua 值
     */
    fun getWebViewUserAgent(context: Context): String {
        if (!AppConfig.enabled) return ""
        // The temporary WebView exists only to read its default user agent and is destroyed right
        // after. The value is stored in uaString inside also, and let reads it back, so later
        // calls reuse it.
        uaString = uaString ?: WebView(context).also {
            uaString = it.settings.userAgentString
            it.destroy()
        }.let {
            uaString
        }
        return uaString ?: ""
    }

    /**
     * 检测是否存在网络
     *
     * @param context Context
     * @return Boolean
     */
    fun isNetworkAvailable(context: Context): Boolean {
        if (!AppConfig.enabled) return false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        return capabilities?.run {
            // Only Wi-Fi or cellular transports count, so an active network with neither, or one
            // with no capabilities, gives false.
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR
            )
        } ?: false
    }

    private const val TAG = "DeviceHelper"

}
