/*
 * Returns the app's signing certificates as Base64 SHA-1 digests joined by ":". Returns an empty
 * string when the package lookup or the digest algorithm fails.
 */
package app.signing

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun getSignatureHash(context: Context): String {
    var result = ""
    try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val signatures = info.signatures

        val sb = StringBuilder()
        for (signature in signatures) {
            // A fresh digest for each signature means each hash covers only one certificate.
            val md = MessageDigest.getInstance("SHA1")
            md.update(signature.toByteArray())
            // Base64.DEFAULT ends each encoding with a newline, so two signatures give
            // "h1\n:h2\n:" before trimming.
            sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT))
            sb.append(":")
        }

        // drop the trailing separator
        if (sb.isNotEmpty()) {
            sb.setLength(sb.length - 1)
        }

        result = sb.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        // return default value
    } catch (e: NoSuchAlgorithmException) {
        // return default value
    }
    // This is empty if an exception was caught or if there were no signatures.
    return result
}
