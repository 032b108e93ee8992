package util

import java.security.MessageDigest

/**
 * Hashes used by the ad SDK (load request ids): lower-case hex MD5 of the UTF-8 text.
 */
object HashUtil {
    @JvmStatic
    fun hash(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
