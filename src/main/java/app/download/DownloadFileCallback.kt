/*
 * Resumes a suspended coroutine with the file and error handed to onComplete, bridging the
 * callback-based download API.
 */
package app.download

import app.download.FileResults.FileResult
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DownloadFileCallback(private val continuation: Continuation<FileResult<File?>>) : FileResults.DownloadCallback {

    override fun onComplete(file: File?, error: Throwable?) {
        continuation.resume(FileResult(file, error))
    }
}
