/*
 * Downloads a URL into the image cache as a suspend call, naming the file by the MD5 hex of the
 * URL plus an extension from FileResults. An already cached file is returned without downloading.
 * Otherwise the coroutine suspends until tryToDownloadFile's callback resumes it.
 */
package app.download

import app.download.FileResults.FileResult
import app.resources3.ShopCache
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import kotlin.coroutines.suspendCoroutine

@JvmSuppressWildcards
suspend fun downloadFile(fileUrl: String?, progressCallback: ((Int) -> Unit)?): FileResult<File?> {
    if (fileUrl.isNullOrEmpty()) {
        return FileResult(null, Throwable("fileUrl is null or empty"))
    }

    val md5Url = try {
        val digest = MessageDigest.getInstance("MD5")
        val messageDigest = digest.digest(fileUrl.toByteArray())
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) hexString.append(String.format(Locale.US, "%02x", 0xff and aMessageDigest.toInt()))
        hexString.toString()
    } catch (ignore: Throwable) {
        ""
    }

    val extension = FileResults.extensionFor(fileUrl)
    val savePath = "${ShopCache.imageSaveCacheDir}/$md5Url$extension"
    if (FileResults.isValidFilePath(savePath)) {
        // On a cache hit the progress callback is never called.
        return FileResult(File(savePath))
    }

    return suspendCoroutine<FileResult<File?>> { cont ->
        FileResults.tryToDownloadFile(fileUrl, savePath, DownloadFileCallback(cont), progressCallback)
    }
}
