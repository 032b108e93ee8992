package signing

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * Request signing and file hashing for the AI SDK: every name is an MD5 in lower-case hex.
 * A request's sign is md5(signKey + timestampSeconds); the key itself is supplied (hidden) by the
 * callers.
 */
object SignUtil {
    private const val BUFFER_SIZE = 8192

    /** MD5 of the UTF-8 bytes of [text], as 32 lower-case hex digits. */
    @JvmStatic
    fun md5(text: String): String = toHex(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)))

    @JvmStatic
    fun sign(text: String): String = md5(text)

    @JvmStatic
    fun hashString(text: String): String = md5(text)

    /** MD5 of the file's bytes; "" when it cannot be read. */
    @JvmStatic
    fun fileMd5(file: File): String = try {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        toHex(digest.digest())
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun getFileMD5s(path: String): String = fileMd5(File(path))

    @JvmStatic
    fun getFileMD5s(file: File): String = fileMd5(file)

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xff
            if (v < 0x10) sb.append('0')
            sb.append(Integer.toHexString(v))
        }
        return sb.toString()
    }
}
