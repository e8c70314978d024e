/*
 * Decodes a list of base64 payloads into cached JPEG files, one array slot per entry, in order. An
 * entry reuses a file already cached under the MD5 hex of its text after the first comma. The
 * first blank entry or failed write ends the run, returning the partly filled array with that
 * error. Otherwise every slot is filled and the error is null.
 */
package app.download

import app.solraren.MediaFileHelper
import app.download.FileResults.FileResult
import app.resources3.ShopCache
import java.io.File
import java.security.MessageDigest
import java.util.Locale

@JvmSuppressWildcards
suspend fun downloadEncodingFiles(fileEncodings: List<String>, progressCallback: ((Int) -> Unit)?): FileResult<Array<File?>?> {
    if (fileEncodings.isEmpty()) {
        return FileResult(null, Throwable("fileEncodings is empty"))
    }

    val fileCount = fileEncodings.size
    // step is entries per percent, so progress / step is a percentage. With 25 entries step is
    // 0.25, and after the fifth entry the callback gets 5 / 0.25 = 20.
    val step = 1f * fileCount / 100f
    var progress = 0f

    val resultFiles = arrayOfNulls<File>(fileCount)

    fileEncodings.forEachIndexed { index, fileEncoding ->
        if (fileEncoding.isNullOrBlank()) {
            // forEachIndexed is inline, so this return leaves the whole function.
            return FileResult(resultFiles, Throwable("$index imgCoding is null or blank"))
        }

        // the cache key is built from the characters that follow the first comma
        val encoding = fileEncoding.substring(fileEncoding.indexOf(",") + 1)
        val md5Encoding = try {
            val digest = MessageDigest.getInstance("MD5")
            val messageDigest = digest.digest(encoding.toByteArray())
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                hexString.append(String.format(Locale.US, "%02x", 0xff and aMessageDigest.toInt()))
            }
            hexString.toString()
        } catch (ignore: Throwable) {
            ""
        }

        val savePath = "${ShopCache.imageSaveCacheDir}/${md5Encoding}.jpg"
        if (FileResults.isValidFilePath(savePath)) {
            resultFiles[index] = File(savePath)
            progress += 1f
        } else {
            val file = File(savePath)
            file.parentFile?.mkdirs()
            val decoding = fileEncoding.substring(fileEncoding.indexOf(",") + 1)
            val (writtenFile, writeError) = with(MediaFileHelper) { decoding.writeBase64ToFile(file) }
            if (writtenFile == null) {
                return FileResult(resultFiles, writeError)
            }

            resultFiles[index] = writtenFile

            progress += 1f
        }

        progressCallback?.invoke((progress / step).toInt())
    }

    return FileResult(resultFiles, null)
}
