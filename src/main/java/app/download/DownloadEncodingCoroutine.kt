package app.download

import app.solraren.MediaFileHelper
import app.download.FileResults.FileResult
import app.resources3.ShopCache
import java.io.File
import java.security.MessageDigest
import java.util.Locale

@JvmSuppressWildcards
suspend fun downloadEncodingFile(fileEncoding: String?, progressCallback: ((Int) -> Unit)?): FileResult<File?> {
    if (fileEncoding.isNullOrBlank()) {
        return FileResult(null, Throwable("fileEncoding is null or blank"))
    }

    // the cache key is built from the characters that follow the first comma
    val encoding = fileEncoding.substring(fileEncoding.indexOf(",") + 1)
    // The cache name is the MD5 of all characters after the first comma; with no comma, indexOf
    // gives -1 and the key starts at the first character.
    val md5Encoding = try {
        val digest = MessageDigest.getInstance("MD5")
        val messageDigest = digest.digest(encoding.toByteArray())
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) {
            // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff".
            hexString.append(String.format(Locale.US, "%02x", 0xff and aMessageDigest.toInt()))
        }
        hexString.toString()
    } catch (ignore: Throwable) {
        ""
    }

    val savePath = "${ShopCache.imageSaveCacheDir}/${md5Encoding}.jpg"
    val file: File?
    val error: Throwable?

    if (FileResults.isValidFilePath(savePath)) {
        file = File(savePath)
        error = null
    } else {
        val targetFile = File(savePath)
        targetFile.parentFile?.mkdirs()
        // The whole payload after the first comma is decoded, not just the part used for the key.
        val decoding = fileEncoding.substring(fileEncoding.indexOf(",") + 1)
        val (writtenFile, writeError) = with(MediaFileHelper) { decoding.writeBase64ToFile(targetFile) }
        file = writtenFile
        error = writeError
    }

    // Reported as 100 once, whether the file came from the cache, was written or failed.
    progressCallback?.invoke(100)
    return FileResult(file, error)
}
