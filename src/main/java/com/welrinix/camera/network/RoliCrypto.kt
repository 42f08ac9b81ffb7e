package com.welrinix.camera.network

import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The request signature and body encryption that the app and its server share.
 *
 * - App-Sign: HMAC-SHA256 with the app key over the query parameters joined as `k=v&k=v` in the
 *   order they are sent, as lower-case hex.
 * - Bodies: AES-256-GCM, Base64 of a random 12-byte IV followed by the ciphertext. A request body is
 *   keyed by SHA-256 of the app key and the request's App-Sign; a response body by SHA-256 of the
 *   app key and [RESPONSE_SALT].
 */
object RoliCrypto {
    private const val APP_KEY = "roli-camera-app-v1"
    const val RESPONSE_SALT = "response"
    private const val IV_SIZE = 12
    private val random = SecureRandom()

    fun appSign(params: LinkedHashMap<String, String>): String =
        params.entries.joinToString("&") { formatEntry(it) }.encodeUtf8().hmacSha256(APP_KEY.encodeUtf8()).hex()

    @JvmStatic
    fun formatEntry(entry: Map.Entry<*, *>): String = "${entry.key}=${entry.value}"

    fun encryptRequest(body: String, appSign: String): String = seal(body, appSign)

    fun decryptResponse(raw: String): String = open(raw, RESPONSE_SALT)

    /** Encrypts [plain] with the key for [salt] (a request's App-Sign, or [RESPONSE_SALT]). */
    fun seal(plain: String, salt: String): String {
        val iv = ByteArray(IV_SIZE).also(random::nextBytes)
        val cipher = cipher(Cipher.ENCRYPT_MODE, salt, iv)
        return (iv + cipher.doFinal(plain.toByteArray())).toByteString().base64()
    }

    /** Reverses [seal] with the same salt; a text that is not such a ciphertext is an IOException. */
    fun open(text: String, salt: String): String {
        val bytes = text.decodeBase64()?.toByteArray() ?: throw IOException("Encrypted body is not Base64")
        try {
            val cipher = cipher(Cipher.DECRYPT_MODE, salt, bytes.copyOf(IV_SIZE))
            return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
        } catch (e: GeneralSecurityException) {
            throw IOException("Encrypted body cannot be opened", e)
        } catch (e: IllegalArgumentException) {
            throw IOException("Encrypted body cannot be opened", e)
        }
    }

    private fun cipher(mode: Int, salt: String, iv: ByteArray): Cipher {
        val key = SecretKeySpec("$APP_KEY:$salt".encodeUtf8().sha256().toByteArray(), "AES")
        return Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, key, GCMParameterSpec(128, iv)) }
    }
}
