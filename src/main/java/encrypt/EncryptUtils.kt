package encrypt

import java.security.MessageDigest

/**
 * Digest helpers used to sign requests.
 */
object EncryptUtils {
    /** Lower-case hex MD5 of the UTF-8 bytes of [text]; "" for null. */
    @JvmStatic
    fun getMD5(text: String?): String {
        if (text == null) return ""
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
