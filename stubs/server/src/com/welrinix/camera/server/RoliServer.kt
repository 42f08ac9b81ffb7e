// Stands in for the app's backend (RoliApiService, all POST /app/v1/...), which cannot be had here:
// a small server of this machine with its own state, reading and answering with the app's RoliCrypto
// scheme. Data: stubs/server/data (on the test class path as /roli-server). Billing is not rebuilt:
// an order stays unpaid; only test code can mark one paid (markPaid).
package com.welrinix.camera.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.welrinix.camera.network.RoliCrypto
import com.welrinix.camera.network.RoliNetworkConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import okio.ByteString.Companion.encodeUtf8
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class RoliServer(port: Int = 0) {
    private class Token(val unionId: String, @Volatile var expiresAt: Long)
    private class Order(val unionId: String, val goods: JsonObject, val way: String, @Volatile var paid: Boolean = false)
    private class Membership(val level: Int, val expiresAt: Long)
    private class Failure(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val baseUrl = "http://127.0.0.1:${http.address.port}/"

    private val accounts = read("accounts.json").asJsonArray.map { it.asJsonObject }
    private val config = read("config.json").asJsonObject
    private val cameras = read("cameras.json").asJsonArray
    private val goods = read("goods.json").asJsonArray.map { it.asJsonObject }
    private val packages = cameras.associate { it.asJsonObject.let { c -> c.str("code")!! to buildPackage(c) } }

    private val tokens = ConcurrentHashMap<String, Token>()
    private val orders = ConcurrentHashMap<String, Order>()
    private val members = ConcurrentHashMap<String, Membership>()
    private val destroyed = ConcurrentHashMap.newKeySet<String>()

    init {
        http.executor = Executors.newCachedThreadPool { Thread(it, "roli-server").apply { isDaemon = true } }
        http.createContext("/app/v1/") { exchange -> try { api(exchange) } finally { exchange.close() } }
        http.createContext("/files/") { exchange -> try { file(exchange) } finally { exchange.close() } }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    /** Test code only: the order is paid, and its goods' membership starts or is extended. */
    fun markPaid(tradeNo: String) {
        val order = orders.getValue(tradeNo)
        order.paid = true
        val days = order.goods.get("vip_days").asLong
        val from = maxOf(System.currentTimeMillis(), members[order.unionId]?.expiresAt ?: 0L)
        members[order.unionId] = Membership(order.goods.get("vip_level").asInt, from + days * DAY_MS)
    }

    /** Test code only: the token is out of date, as after its lifetime has passed. */
    fun expire(token: String) {
        tokens.getValue(token).expiresAt = 0L
    }

    private fun api(exchange: HttpExchange) {
        val sign = exchange.requestHeaders.getFirst("App-Sign").orEmpty()
        val path = exchange.requestURI.path.removePrefix("/app/v1/")
        val (code, message, data) = try {
            // the same map the app signs: last value of each query parameter, in first-seen order
            val url = "http://h${exchange.requestURI}".toHttpUrl()
            val params = LinkedHashMap<String, String>()
            url.queryParameterNames.forEach { name -> url.queryParameterValues(name).lastOrNull()?.let { params[name] = it } }
            if (exchange.requestMethod != "POST" || sign != RoliCrypto.appSign(params)) throw Failure(403, "签名错误")
            val body = runCatching {
                JsonParser.parseString(RoliCrypto.open(exchange.requestBody.readBytes().decodeToString(), sign)).asJsonObject
            }.getOrElse { throw Failure(400, "请求解析失败") }
            Triple(0, "ok", handle(path, body, exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")))
        } catch (f: Failure) {
            Triple(f.code, f.message, null)
        }
        val envelope = JsonObject().apply { addProperty("code", code); addProperty("message", message); add("data", data) }
        exchange.responseHeaders.add("Content-Encrypt", "true")
        exchange.responseHeaders.add("Content-Type", "application/json")
        send(exchange, 200, RoliCrypto.seal(gson.toJson(envelope), RoliCrypto.RESPONSE_SALT).toByteArray())
    }

    private fun handle(path: String, body: JsonObject, bearer: String?): JsonElement? = when (path) {
        "config" -> withBase(config)
        "camera" -> withBase(cameras)
        "goods/membership" -> gson.toJsonTree(goods)
        "camera/resource" -> {
            val id = body.str("cameraId")
            val camera = cameras.map { it.asJsonObject }.firstOrNull { it.str("code") == id || it.str("compact_code") == id }
                ?: throw Failure(404, "相机不存在")
            JsonObject().apply { addProperty("resource", "files/camera/${camera.str("code")}"); add("version", camera.get("version")) }
        }
        "auth" -> when (body.str("LoginWay")) {
            "account" -> {
                val account = accounts.firstOrNull { it.str("account") == body.str("Account") && it.str("password") == body.str("Password") }
                    ?.takeUnless { it.str("union_id") in destroyed } ?: throw Failure(1001, "账号或密码错误")
                val unionId = account.str("union_id")!!
                issue(unionId).apply { profile(unionId).entrySet().forEach { (k, v) -> add(k, v) } }
            }
            "wechat" -> throw Failure(1002, "微信登录需要微信客户端的授权")
            else -> throw Failure(1003, "不支持的登录方式")
        }
        else -> {
            val key = bearer.orEmpty()
            val token = tokens[key] ?: throw Failure(405, "登录已失效，请重新登录")
            val unionId = token.unionId
            when (path) {
                "auth/refresh" -> issue(unionId)
                "auth/logout" -> { tokens.remove(key); null }
                "auth/destroy" -> { destroyed += unionId; tokens.values.removeIf { it.unionId == unionId }; null }
                else -> {
                    if (token.expiresAt <= System.currentTimeMillis()) throw Failure(401, "登录已过期")
                    when (path) {
                        "user/info" -> profile(unionId)
                        "order/pay" -> pay(unionId, body)
                        "order/status" -> {
                            val tradeNo = body.str("tradeNo")
                            val order = tradeNo?.let { orders[it] }?.takeIf { it.unionId == unionId } ?: throw Failure(404, "订单不存在")
                            JsonObject().apply { addProperty("status", if (order.paid) PAID else UNPAID); addProperty("order_no", tradeNo) }
                        }
                        else -> throw Failure(404, "接口不存在")
                    }
                }
            }
        }
    }

    private fun issue(unionId: String): JsonObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        val expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS
        tokens[token] = Token(unionId, expiresAt)
        return JsonObject().apply { addProperty("token", token); addProperty("token_expire", (expiresAt / 1000).toString()) }
    }

    private fun profile(unionId: String): JsonObject {
        val account = accounts.first { it.str("union_id") == unionId }
        val membership = members[unionId]?.takeIf { it.expiresAt > System.currentTimeMillis() }
        return JsonObject().apply {
            addProperty("union_id", unionId)
            addProperty("last_login_way", "account")
            addProperty("name", account.str("name"))
            addProperty("vip_level", membership?.level ?: 0)
            membership?.let { addProperty("vip_expired", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(it.expiresAt))) }
        }
    }

    private fun pay(unionId: String, body: JsonObject): JsonObject {
        val way = body.str("Way").orEmpty()
        val item = goods.firstOrNull { it.str("goods_id") == body.str("GoodsId") } ?: throw Failure(404, "商品不存在")
        if (item.getAsJsonArray("pay_way").none { it.asString == way }) throw Failure(1004, "不支持的支付方式")
        val tradeNo = "T" + UUID.randomUUID().toString().replace("-", "").take(20)
        orders[tradeNo] = Order(unionId, item, way)
        val fields = if (way.contains("ali")) {
            linkedMapOf("app_id" to "local", "out_trade_no" to tradeNo, "total_amount" to item.get("price").asBigDecimal.movePointLeft(2).toPlainString())
        } else {
            linkedMapOf("appid" to "local", "partnerid" to "local", "prepayid" to tradeNo, "package" to "Sign=WXPay",
                "noncestr" to UUID.randomUUID().toString().take(16), "timestamp" to (System.currentTimeMillis() / 1000).toString())
        }
        val sign = fields.entries.joinToString("&") { RoliCrypto.formatEntry(it) }.encodeUtf8().hmacSha256(tradeNo.encodeUtf8()).hex()
        val payString = if (way.contains("ali")) fields.entries.joinToString("&") { RoliCrypto.formatEntry(it) } + "&sign=$sign"
        else gson.toJson(fields + ("sign" to sign))
        return JsonObject().apply { addProperty("way", way); addProperty("pay_string", payString); addProperty("trade_no", tradeNo) }
    }

    private fun file(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/files/")
        val bytes = packages[name.removePrefix("camera/")].takeIf { name.startsWith("camera/") }
            ?: name.takeUnless { it.contains("..") }?.let { javaClass.getResourceAsStream("$DATA/files/$it")?.use { s -> s.readBytes() } }
        if (bytes == null) send(exchange, 404, ByteArray(0)) else send(exchange, 200, bytes)
    }

    /** The package format the app checks: 2-byte version, 8 bytes (the build time), then a 7z archive without its leading "7z". */
    private fun buildPackage(camera: JsonObject): ByteArray {
        val dir = File(javaClass.getResource("$DATA/packages/${camera.str("code")}")!!.toURI())
        val channel = SeekableInMemoryByteChannel()
        SevenZOutputFile(channel).use { archive ->
            dir.listFiles()!!.sorted().forEach { f ->
                archive.putArchiveEntry(archive.createArchiveEntry(f, f.name))
                archive.write(f.readBytes())
                archive.closeArchiveEntry()
            }
        }
        val archive = channel.array().copyOf(channel.size().toInt())
        return ByteBuffer.allocate(10 + archive.size - 2).putShort(camera.get("version").asInt.toShort())
            .putLong(System.currentTimeMillis()).put(archive, 2, archive.size - 2).array()
    }

    private fun withBase(json: JsonElement): JsonElement = JsonParser.parseString(gson.toJson(json).replace("{base}", baseUrl))

    private fun read(name: String): JsonElement =
        javaClass.getResourceAsStream("$DATA/$name")!!.reader().use { JsonParser.parseReader(it) }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    companion object {
        private const val DATA = "/roli-server"
        private const val TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L
        private const val DAY_MS = 24 * 60 * 60 * 1000L
        const val UNPAID = 1
        const val PAID = 2

        /** One server on a free port for the tests of this class loader, with the app pointed at it. */
        val shared: RoliServer by lazy {
            RoliServer().start().also { System.setProperty(RoliNetworkConfig.SERVER_PROPERTY, it.baseUrl) }
        }

        /** Starts the server on the port given (default 8080) until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = RoliServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("Roli server at ${server.baseUrl} (run the app with -D${RoliNetworkConfig.SERVER_PROPERTY}=${server.baseUrl})")
        }
    }
}
