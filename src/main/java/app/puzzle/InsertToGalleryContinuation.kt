/*
 * Saves a batch of image files into the system gallery under an album, suspending between inserts.
 * A first pass looks up each file by name, reuses any gallery Uri it finds and queues the rest by
 * index. A second pass inserts the queued files and fills their slots. The result always carries
 * the Uri array, with null entries for files not reached, plus any error.
 */
package app.puzzle

import android.content.Context
import android.net.Uri

import app.solraren.MediaFileHelper

import androidx.collection.ArrayMap as ArrayMap2

import java.io.File

import kotlinx.coroutines.delay

import app.download.FileResults

/**
 * 写入系统照片
 * 使用协程实现
 */
class InsertToGalleryContinuation {
    private var context: Context
    private var files: Array<File?>
    private var albumName: String

    constructor(files: Array<File?>, context: Context, albumName: String) {
        this.files = files
        this.context = context
        this.albumName = albumName
    }

    /**
     * 插入到图库
     * @return FileResult<Array<Uri?>>
     */
    suspend fun insertToGallery(): FileResults.FileResult<Array<Uri?>> {
        val results = arrayOfNulls<Uri>(files.size)
        var error: Throwable? = null
        // Keyed by index so that each inserted Uri lands in the same slot as its source file.
        val saveMap = ArrayMap2<Int, File>(files.size)
        try {
            for (i in files.indices) {
                // A null entry stops the whole batch at once and returns the Uris found so far.
                val imageFile = files[i] ?: return FileResults.FileResult(results,
                        Throwable("$i imageFile is null"))
                val name = imageFile.name
                val queryResult = MediaFileHelper.queryImageUri(context, name)
                val imgUri = queryResult.value as Uri?
                if (imgUri == null) {
                    saveMap[i] = imageFile
                } else {
                    results[i] = imgUri
                }
            }
            for (i in saveMap.keys.toList()) {
                // Suspends for 10 ms before each insert; as a suspension point, it also lets
                // cancellation stop the loop between files.
                delay(10)
                val saveFile = saveMap[i as Int] ?: return FileResults.FileResult(results,
                        Throwable("$i saveFile is null"))
                val insertResult = MediaFileHelper.insertImageToGallery(context, saveFile, "image/jpeg", albumName)
                val result = insertResult.value as Uri?
                    ?: return FileResults.FileResult(results, insertResult.error)
                results[i] = result
            }
        } catch (e: Throwable) {
            error = e
            e.printStackTrace()
        }
        return FileResults.FileResult(results, error)
    }
}
