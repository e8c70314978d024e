package download

import java.io.File

/**
 * DownloadTask calls these on the main thread; progress is a percentage.
 */
interface DownloadListener {
    fun onSuccess(file: File)
    fun onProgress(progress: Int)
    fun onFailure(result: DownloadTask.DownloadResult)
}
