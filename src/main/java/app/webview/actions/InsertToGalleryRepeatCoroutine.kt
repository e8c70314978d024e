/*
 * Inserts every file into the album as a JPEG. Each name is the current time in milliseconds
 * followed by the file name, so saving the same file again creates a new entry. Files are handled
 * from last to first.
 */
package app.webview.actions

import android.content.Context
import android.net.Uri
import app.solraren.MediaFileHelper
import app.download.FileResults.FileResult
import kotlinx.coroutines.delay
import java.io.File

/**
 * Inserts every file as a new gallery entry; the resulting uris follow the reversed order of [imageFiles].
 */
suspend fun insertToGalleryCanRepeat(
    imageFiles: Array<File?>,
    context: Context,
    albumName: String
): FileResult<Array<Uri?>> {
    val outputFiles = arrayOfNulls<Uri>(imageFiles.size)
    var catchError: Throwable? = null
    try {

        // The index counts positions in the reversed array. For [a, b, c], c fills slot 0 and a
        // fills slot 2, and that index also appears in the null-file message.
        for ((index, imageFile) in imageFiles.reversed().withIndex()) {
            delay(10)
            if (imageFile == null) {
                catchError = Throwable("$index file is null")
                break
            }

            val myResult = MediaFileHelper.insertImageToGallery(
                context,
                imageFile,
                "image/jpeg",
                albumName,
                "${System.currentTimeMillis()}${imageFile.name}"
            )
            // An error stops the loop and leaves the remaining slots null.
            if (myResult.value != null) {

            } else if (myResult.error != null) {
                catchError = myResult.error
                break
            }
            outputFiles[index] = myResult.value
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        catchError = e
    }
    return FileResult(outputFiles, catchError)

}
