/*
 * Saves a batch of image files to the gallery and returns one URI slot per input file together
 * with the first error. A first pass checks every file: a null entry ends the run, and a file
 * whose name already has a gallery URI reuses that URI. A second pass inserts the remaining files
 * as JPEG into folderName one at a time and stops at the first failed insert.
 */
package app.share.gallery

import android.content.Context
import android.net.Uri
import androidx.collection.ArrayMap
import app.solraren.MediaFileHelper
import app.download.FileResults.FileResult
import java.io.File

class SaveImagesToGallery(
    private val files: Array<out File?>,
    private val context: Context,
    private val folderName: String
) {
    suspend operator fun invoke(): FileResult<Array<Uri?>> {
        var failResult: Throwable? = null
        val resultArr = arrayOfNulls<Uri>(files.size)

        // Every early exit keeps the URIs found so far. For example, files [a, null, c] stop at
        // index 1 with the error "1 imageFile is null", leaving slots 1 and 2 null.
        runCatching {
            val idxToFile = ArrayMap<Int, File>(files.size)

            files.forEachIndexed { idx, imageFile ->
                if (imageFile == null) {
                    failResult = Throwable("$idx imageFile is null")
                    return@runCatching
                }

                val existing = MediaFileHelper.queryImageUri(context, imageFile.name).value
                if (existing == null) idxToFile[idx] = imageFile
                else resultArr[idx] = existing
            }

            if (failResult != null) return@runCatching
            val indices = idxToFile.keys.toList()
            for (idx in indices) {
                // A 10 ms pause between inserts. A cancellation thrown here is caught below and
                // returned as the error.
                kotlinx.coroutines.delay(10L)
                val saveFile = idxToFile[idx]
                if (saveFile == null) {
                    failResult = Throwable("$idx saveFile is null")
                    break
                }
                val result = MediaFileHelper.insertImageToGallery(context, saveFile, "image/jpeg", folderName)

                val resultUri = result.value
                if (resultUri == null || result.error != null) {
                    failResult = result.error ?: Throwable("$idx resultUri is null")
                    break
                }
                resultArr[idx] = resultUri
            }
        }.getOrElse {
            it.printStackTrace()
            return FileResult(resultArr, it)
        }

        return FileResult(resultArr, failResult)
    }
}
