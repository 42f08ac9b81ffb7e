package channel

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The channel written into the APK, with the other values written beside it. */
class ChannelInfo(@JvmField val channel: String?, @JvmField val extraInfo: Map<String, String>?)

/**
 * Reads the channel data a packaging step wrote into the APK's signing block (v2 scheme), as the
 * JSON text it was written as. Null when the file has no signing block or no such entry.
 */
object ChannelReader {
    private const val CHANNEL_BLOCK_ID = 0x71777777
    private const val EOCD_SIGNATURE = 0x06054b50
    private val SIGNING_BLOCK_MAGIC = "APK Sig Block 42".toByteArray(Charsets.US_ASCII)

    @JvmStatic
    fun readRaw(apk: File): String? = runCatching {
        RandomAccessFile(apk, "r").use { file ->
            val centralDirectory = centralDirectoryOffset(file) ?: return null
            if (centralDirectory < 32) return null
            // The block ends with its size (8 bytes) and the 16-byte magic, just before the central directory.
            val footer = read(file, centralDirectory - 24, 24)
            if (!footer.array().copyOfRange(8, 24).contentEquals(SIGNING_BLOCK_MAGIC)) return null
            val blockSize = footer.getLong(0)
            val pairs = read(file, centralDirectory - blockSize, (blockSize - 24).toInt())
            while (pairs.remaining() >= 12) {
                val length = pairs.long.toInt()
                val id = pairs.int
                if (id == CHANNEL_BLOCK_ID) {
                    val value = ByteArray(length - 4).also { pairs.get(it) }
                    return String(value, Charsets.UTF_8)
                }
                pairs.position(pairs.position() + length - 4)
            }
            null
        }
    }.getOrNull()

    private fun centralDirectoryOffset(file: RandomAccessFile): Long? {
        // The end-of-central-directory record is 22 bytes plus a comment of up to 65535 bytes.
        val tailLength = minOf(file.length(), 22L + 0xffff).toInt()
        val tail = read(file, file.length() - tailLength, tailLength)
        for (i in tailLength - 22 downTo 0) {
            if (tail.getInt(i) == EOCD_SIGNATURE) return tail.getInt(i + 16).toLong() and 0xffffffffL
        }
        return null
    }

    private fun read(file: RandomAccessFile, offset: Long, length: Int): ByteBuffer {
        val bytes = ByteArray(length)
        file.seek(offset)
        file.readFully(bytes)
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }
}
