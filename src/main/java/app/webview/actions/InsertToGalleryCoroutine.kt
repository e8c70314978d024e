/*
 * Finds each file by name in the gallery and keeps any uri found. Only files with no match are
 * inserted into albumName as JPEG images. The result array matches the input's length, and any
 * slot that yields no uri stays null. The result also carries the first error seen.
 */
package app.webview.actions

import android.content.Context
import android.net.Uri
import androidx.collection.ArrayMap
import app.solraren.MediaFileHelper
import app.download.FileResults.FileResult
import kotlinx.coroutines.delay
import java.io.File

/**
 * Reuses gallery entries that already exist for the given files and inserts the remaining ones.
 */
suspend fun insertToGallery(imageFiles: Array<out File?>, context: Context, albumName: String): FileResult<Array<Uri?>> {
    val outputFiles = arrayOfNulls<Uri>(imageFiles.size)
    var catchError: Throwable? = null
    try {
        val errorMap = ArrayMap<Int, File>(imageFiles.size)
        for ((i, imageFile) in imageFiles.withIndex()) {
            // A null entry stops the lookup, and the function returns without inserting anything.
            if (imageFile == null) {
                catchError = Throwable("$i imageFile is null")
                break
            }
            val checkedUri = MediaFileHelper.queryImageUri(context, imageFile.name).value
            if (checkedUri == null) {
                // Missing files are keyed by their input position, so each inserted uri lands in
                // its matching slot.
                errorMap[i] = imageFile
            } else {
                outputFiles[i] = checkedUri
            }
        }
        if (catchError != null) {
            return FileResult(outputFiles, catchError!!)
        }
        // The keys are copied to a list before the suspending loop, and a 10 ms delay comes before
        // each insert.
        for (index in errorMap.keys.toList()) {
            delay(10)
            val errorFile = errorMap[index]
            if (errorFile == null) {
                catchError = Throwable("$index imageFile is null")
                break
            }
            val myResult = MediaFileHelper.insertImageToGallery(context, errorFile, "image/jpeg", albumName)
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
