package com.welrinix.camera.network

import config.AppConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Roli 网络请求统一装配入口。
 *
 * - rawClient：基础客户端，只含隐私协议检查与超时配置；
 * - signedClient：在 rawClient 基础上挂 RoliRequestInterceptor、日志拦截器
 *   与 RoliResponseDecryptInterceptor，承接业务请求；
 * Retrofit 服务基于 signedClient 构造，使用 Gson 反序列化业务 DTO。
 */
object RoliApiClient {

    /** 基础客户端（无签名拦截器）。 */
    val rawClient: OkHttpClient by lazy { createRawClient() }

    /** 签名客户端（承接业务请求）。 */
    private val signedClient: OkHttpClient by lazy { createSignedClient() }

    /** Retrofit 实例（基于 signedClient）。 */
    val service: RoliApiService by lazy { createService() }

    /** GSON 实例（应用级 DTO 反序列化）。 */
    val gson: Gson = GsonBuilder().create()

    /** 构建基础 OkHttpClient：仅含隐私协议检查拦截器与超时配置。 */
    @JvmStatic fun createRawClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(
            Interceptor { chain ->
                // 隐私协议未同意前禁止任何网络请求：抛出异常终止请求。
                // 已同意时放行请求。
                if (!AppConfig.enabled) {
                    // The check runs on every request, so accepting the agreement later unblocks
                    // calls without rebuilding the client. The IOException surfaces as an ordinary
                    // network failure. signedClient is built from rawClient.newBuilder(), so it
                    // inherits this interceptor and runs it before signing, logging and
                    // decryption.
                    throw IOException("Privacy agreement not accepted before network request")
                } else chain.proceed(chain.request())
            }
        )
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .build()

    /** 构建签名 OkHttpClient，按顺序挂载三个拦截器：签名 -> 日志 -> 解密。 */
    @JvmStatic fun createSignedClient(): OkHttpClient = rawClient
        .newBuilder()
        .addInterceptor(RoliRequestInterceptor())  // 1. 签名
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })     // 2. 日志
        .addInterceptor(RoliResponseDecryptInterceptor())  // 3. 响应解密
        .build()

    /** 构建 Retrofit 服务：绑定 Base URL + signedClient + Gson 转换器。 */
    @JvmStatic fun createService(): RoliApiService = Retrofit.Builder()
        .baseUrl(RoliNetworkConfig.baseUrl)
        .client(signedClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(RoliApiService::class.java)
}
