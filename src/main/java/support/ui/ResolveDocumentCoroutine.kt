package support.ui

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import app.chat.FeedbackRecord
import app.solraren.FilePicker
import app.support.SupportUtil
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.Locale

/**
 * Copies the document behind a `solraren` URI into the support document
 * directory and describes it as a [FeedbackRecord].
 *
 * The record is null when the copied file path is blank or the size is
 * not positive. Pure service: caller owns the loading-dialog lifecycle.
 */
internal class ResolveDocumentCoroutine(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val context: Context,
    private val fileSize: Long,
    private val mimeType: String
) {
    suspend operator fun invoke(): Pair<FeedbackRecord?, FilePicker.ResultBox<Boolean>> {
        // Only the last path segment of the display name is kept, so the name cannot point into a
        // subdirectory.
        var name = resolver.query(uri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }?.substringAfterLast('/')
        // A name of "." or ".." would resolve to the directory itself or its parent, so it is
        // dropped.
        if (name == "." || name == "..") name = null

        // Without a display name the file is named after the MD5 hex of the URI.
        if (name.isNullOrEmpty()) name = try {
            val instance = MessageDigest.getInstance("MD5")
            val bytes = instance.digest(uri.toString().toByteArray(Charsets.UTF_8))
            val sb = StringBuilder()
            for (b in bytes) {
                // Each byte is masked to 0..255 and printed as two lowercase hex digits, so -1
                // becomes "ff" and 16 digest bytes give 32 characters.
                sb.append(String.format(Locale.US, "%02x", b.toInt() and 0xff))
            }
            sb.toString()
        } catch (error: Throwable) {
            ""
        }
        val path = File(SupportUtil.mSupportDocumentDir, name).apply {
            // createNewFile leaves an existing file in place; FileOutputStream below then
            // truncates it.
            createNewFile()
        }.absolutePath

        // Copies the document into the cache file; refuses to run on the main thread.
        val resultBox: FilePicker.ResultBox<Boolean> =
            if (Looper.myLooper() == Looper.getMainLooper()) {
                FilePicker.ResultBox(false, Throwable("can not run in main thread"))
            } else {
                try {
                    // A null stream throws here and is caught below as a failed result.
                    requireNotNull(context.contentResolver.openInputStream(uri)).use { input ->
                        FileOutputStream(path).use { output ->
                            val buffer = ByteArray(1024)
                            var read = input.read(buffer)
                            while (read != -1) {
                                output.write(buffer, 0, read)
                                read = input.read(buffer)
                            }
                        }
                    }
                    FilePicker.ResultBox(true, null)
                } catch (error: Throwable) {
                    FilePicker.ResultBox(false, error)
                }
            }
        // The record depends only on path and fileSize, not on the copy result, which the caller
        // checks separately.
        val data = when (("".isNotBlank() || path.isNotBlank()) && fileSize > 0) {
            true -> FeedbackRecord("", path, name, fileSize, mimeType)
            else -> null
        }
        return data to resultBox
    }
}
