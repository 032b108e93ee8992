/*
 * Builds a string from the app's own signing certificates, each SHA-1 hashed and Base64 encoded,
 * joined by colons. A failed package lookup or hashing setup gives an empty string.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHelper {

    @JvmStatic
    fun getSignatureSha1(ctx: Context): String {
        return try {
            val packageManager = ctx.packageManager
            val packageInfo = packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
            val signs = packageInfo.signatures
            val builder = StringBuilder()
            val digest = MessageDigest.getInstance("SHA1")
            for (sign in signs) {
                digest.update(sign.toByteArray())
                // digest() also resets the MessageDigest, so each certificate is hashed on its
                // own. Base64.DEFAULT ends each value with a newline.
                builder.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT))
                builder.append(":")
            }
            if (builder.isNotEmpty()) {
                // Drops the trailing colon, so two certificates give "A\n:B\n".
                builder.setLength(builder.length - 1)
            }
            builder.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

}
