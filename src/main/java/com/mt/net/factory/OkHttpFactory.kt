/*
 * Builds preconfigured OkHttp and Retrofit builders and downloads files over HTTP. Both kinds of
 * client pass through an interceptor that fails every request with an IOException while
 * AppConfig.enabled is false. getBuilder puts the client from createOkHttp into Retrofit, together
 * with a Gson instance made on first use, which takes field names from AnnotateNaming. The
 * callback downLoad streams an APK into filesDir/download on an IO coroutine, posts progress on
 * the main thread and then calls installApk. The suspend downLoad writes to a file the caller
 * gives and lists in-flight paths in downLoading, guarded by that list's lock.
 */
package com.mt.net.factory

import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import app.AppContext
import com.google.gson.FieldNamingPolicy
import com.google.gson.FieldNamingStrategy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mt.net.interceptor.AuthSignInterceptor
import config.AppConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Field
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OkHttpFactory {

    companion object {
        /**
         * 单例模式获取对象
         */
        val instance: OkHttpFactory by lazy { OkHttpFactory() }

        /** Java callers call it create(). */
        @JvmStatic @JvmName("create")
        fun getInstance(): OkHttpFactory = instance
    }

    /** 用于处理 JSON 字符串 */
    private var gson: com.google.gson.Gson? = null
        get() {
            // The first read builds the instance and stores it in the backing field, and later
            // reads reuse it; serializeNulls writes null properties out instead of dropping them.
            if (field == null) {
                field = com.google.gson.GsonBuilder()
                    .setLenient()
                    .setFieldNamingStrategy(AnnotateNaming())
                    .serializeNulls()
                    .create()
            }
            return field
        }

    /**
     * 创建 OkHttpClient.Builder
     */
    fun createOkHttp(
        sslVerifier: Boolean = true
    ): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(90,TimeUnit.SECONDS)
        builder.readTimeout(90,TimeUnit.SECONDS)
        builder.writeTimeout(90,TimeUnit.SECONDS)
        // 网络请求前检查隐私开关
        builder.addInterceptor(Interceptor {
            if (AppConfig.enabled) {
                it.proceed(it.request())
            } else {
                throw IOException("Privacy agreement not accepted before network request")
            }
        })
        // Application interceptors run in the order they are added, so the logger sees the request
        // after AuthSignInterceptor has changed it.
        builder.addInterceptor(AuthSignInterceptor())
        // BODY logs headers and full bodies, but only when isDebug is set; otherwise nothing is
        // logged.
        builder.addInterceptor(HttpLoggingInterceptor().apply { level = if (AppConfig.isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE })
        return builder
    }



    fun downLoad(url: String?, listener: DownLoadListener? = null) {
        // A null or empty url returns at once without calling any listener method.
        if (url.isNullOrEmpty()) return
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The download uses the lighter client, so the 90 second timeouts, signing and
                // logging from createOkHttp do not apply here.
                val response = newPurgeClient().newCall(Request.Builder()
                    .url(url)
                    .build()).execute()
                response.use {
                    // Naming by the current time in milliseconds gives each call a new file, and
                    // nothing here removes older ones.
                    val downLoadFile = AppContext.get().filesDir.absolutePath + "/download/" + System.currentTimeMillis() + ".apk"
                    val file = File(downLoadFile)
                    val inputStream = response?.body?.byteStream()
                    file.parentFile?.let { parentFile ->
                        if (!parentFile.exists()) {
                            parentFile.mkdirs()
                        }
                    }
                    // The file is created before the response is checked, so the failure branch
                    // below deletes an empty file.
                    file.createNewFile()
                    if (null == inputStream || !response.isSuccessful) {
                        file.delete()
                        withContext(Dispatchers.Main) {
                            listener?.onFailed()
                        }
                        return@launch
                    }
                    FileOutputStream(downLoadFile, true).use { outputStream ->
                        val bytes = ByteArray(2048)
                        var size: Int
                        var dLen = 0L
                        // contentLength is -1 when the server sends no length, so total can be -1
                        // and listeners get that value.
                        val total = response.body?.contentLength() ?: 0
                        do {
                            size = inputStream?.read(bytes) ?: -1
                            if (size == -1) {
                                break
                            }
                            outputStream.write(bytes, 0, size)
                            dLen += size
                            // Progress moves to the main thread once per 2048-byte chunk, so a 1
                            // MB file gives about 512 onProgress calls.
                            withContext(Dispatchers.Main) {
                                listener?.onProgress(dLen, total)
                            }
                        } while (true)
                        outputStream.flush()
                    }
                    // installApk is started before onFinish, and both run on the main thread.
                    withContext(Dispatchers.Main) {
                        installApk(file)
                        listener?.onFinish(file.absolutePath)
                    }
                }
            } catch (t: Throwable) {
                withContext(Dispatchers.Main) {
                    listener?.onFailed()
                }
            }
        }
    }


    /**
     * 创建 Retrofit.Builder
     */
    fun getBuilder(
        apiUrl: String = "",
        sslVerifier: Boolean = true
    ): Retrofit.Builder {
        val builder = Retrofit.Builder()
        val createOkHttp = createOkHttp(sslVerifier)
        builder.client(createOkHttp.build())
        builder.baseUrl(apiUrl)
        // Retrofit asks converter factories in the order they were added, so the Gson converter is
        // used only for types the first factory declines.
        builder.addConverterFactory(FastJsonConverterFactory.create())
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
        return builder
    }

    class AnnotateNaming : FieldNamingStrategy {
        override fun translateName(field: Field): String {
            // A ParamNames annotation gives the JSON key; without it the Kotlin field name is used
            // unchanged.
            val st = field.getAnnotation(ParamNames::class.java)
            return st?.value ?: FieldNamingPolicy.IDENTITY.translateName(field)
        }
    }

    /**
     * 安装Apk
     */
    fun installApk(file: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If the file is missing, no installer is started and nothing is reported.
            if (file?.exists() == false) {
                return
            }
            // FileProvider throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; the catch below logs it.
            val uriFile = androidx.core.content.FileProvider.getUriForFile(
                AppContext.get(), AppContext.get().packageName + ".fileprovider",
                file
            )
            // The read grant lets the installer open the content URI, which it could not read
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uriFile, "application/vnd.android.package-archive")
            AppContext.get().startActivity(intent)
        } catch (t: Throwable) {
            Log.e("dlutil", t.message!!)
        }
    }

    /**
     * 创建新的 OkHttpClient
     */
    fun newPurgeClient(): OkHttpClient {
        // Each call builds a new client with its own connection pool, and only the consent check
        // is installed on it.
        return OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(Interceptor {
                if (AppConfig.enabled) {
                    it.proceed(it.request())
                } else {
                    throw IOException("Privacy agreement not accepted before network request")
                }
            })
            .build()
    }

    /**
     * 记录正在下载的文件路径
     */
    val downLoading: ArrayList<String> = arrayListOf()

    /**
     * Kotlin 协程风格的下载方法
     * @param url 下载地址
     * @param cacheFile 下载保存的目标文件
     * @return 下载成功返回文件，失败返回 null
     */
    suspend fun downLoad(url: String, cacheFile: File): File? = withContext(Dispatchers.IO) {
        val path = cacheFile.absolutePath

        // 记录正在下载的文件
        synchronized(downLoading) {
            // A second call for a path already listed is not blocked; it only skips adding a
            // duplicate.
            if (!downLoading.contains(path)) {
                downLoading.add(path)
            }
        }

        try {
            // 1. 为每次调用创建新的 Client
            val client = newPurgeClient()

            val request = Request.Builder()
                .url(url)
                .build()

            val response = client.newCall(request).execute()

            response.use {
                // 2. 验证响应
                if (!response.isSuccessful) {
                    // A non-2xx response deletes any copy already at cacheFile, so a failed
                    // refresh also removes the old file.
                    android.util.Log.e("OkHttpFactory", "download failed: ${response.code} $url")
                    cacheFile.delete()
                    return@withContext null
                }

                val body = response.body
                if (null == body) {
                    cacheFile.delete()
                    return@withContext null
                }

                // 3. 准备文件
                if (cacheFile.exists()) {
                    // The old copy is deleted before writing, and opening the stream with append
                    // false also truncates.
                    cacheFile.delete()
                }
                cacheFile.parentFile?.let { parentFile ->
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    }
                }

                // 4. 写入文件
                body.byteStream().use { input ->
                    FileOutputStream(cacheFile, false).use { out ->
                        val buffer = ByteArray(2048)
                        var len: Int
                        while (input.read(buffer).also { len = it } != -1) {
                            out.write(buffer, 0, len)
                        }
                        out.flush()
                    }
                }

                // 5. 验证文件有效性
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    return@withContext cacheFile
                } else {
                    return@withContext null
                }
            }
        } catch (t: Throwable) {
            android.util.Log.e("OkHttpFactory", "download exception: $url", t)
            try {
                // Deletion errors are swallowed so that the null result is still returned.
                cacheFile.delete()
            } catch (ignore: Throwable) {}
            return@withContext null
        } finally {
            // finally runs on every exit, including the early returns from inside use, so the path
            // never stays listed.
            synchronized(downLoading) { downLoading.remove(path) }
        }
    }
}
