/*
 * Downloads one URL into a target file through a shared OkHttp client, optionally resuming a
 * partial download. The request is prepared at construction, with a range header when resuming and
 * the temp file already exists. start runs it on the calling thread, and writeResponse streams the
 * body into a temp file named by the id beside the target, then renames it onto the target.
 * Progress, success and failure reach the listener on the main thread, and state moves from 1 to 3
 * on start, then to 2 or 4.
 */
package download

import android.os.Looper
import app.solraren.getMainHandler
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 文件异步下载任务
 *
 * */
class DownloadTask(builder: Builder) {

    private val url: String = builder.url
    private val file: File = builder.file
    /**
     * This is null when the target has no parent path, and writeResponse then skips creating
     * directories.
     */
    private val parentDir: File? = file.parentFile
    private val overwrite: Boolean = builder.overwrite
    // 1 初始, 3 下载中, 2 完成, 4 失败
    var state: Int = 1
    var listener: DownloadListener? = builder.listener
    private val resume: Boolean = builder.resume
    /**
     * This names the temp file, so resuming only finds earlier bytes when the same id is set
     * again; the default id is random for each builder.
     */
    private val fileName: String = builder.id

    private val httpClient: OkHttpClient = Builder.getClient()
    /**
     * The call is null when the URL could not be parsed, and it is cleared once the task finishes
     * or fails.
     */
    private var call: Call?

    class Builder(var url: String, var file: File) {
        companion object {
            private var client: OkHttpClient? = null

            /**
             * The client is created once under a lock on the companion, so every task shares its
             * connection pool and 30-second timeouts.
             */
            fun getClient(): OkHttpClient {
                return synchronized(Builder) {
                    if (client == null) {
                        client = OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build()
                    }
                    client!!
                }
            }
        }

        var id = UUID.randomUUID().toString()
        var resume = false

        // 是否覆盖已存在文件
        var overwrite = false

        var listener: DownloadListener? = null

        fun setId(id: String) = apply { this.id = id }
        fun resume(resume: Boolean) = apply { this.resume = resume }
        fun overwrite(overwrite: Boolean) = apply { this.overwrite = overwrite }
        fun setListener(listener: DownloadListener) = apply { this.listener = listener }
        fun build() = DownloadTask(this)
    }

    init {
        // new 新的 Request
        try {
            val builder = Request.Builder().url(url)
            if (resume) {
                val tempFile = File(file.parent, fileName)
                if (tempFile.exists()) {
                    //断点续传要用到的，指示下载的区间
                    builder.addHeader("range", String.format(Locale.CHINESE, "bytes=%d-", tempFile.length()))
                }
            }
            call = httpClient.newCall(builder.build())
        } catch (e: IllegalArgumentException) {
            call = null
        }
    }

    /**
     * Codes: 0 success, 1 IO error, 2 bad URL, 3 target exists, 6 permission denied, -9999 rename
     * failed; an HTTP error response gives its status code (404, 500, ...).
     */
    class DownloadResult(val success: Boolean, val code: Int, val message: String? = null, val file: File? = null) {
        val isSuccess: Boolean get() = success
    }

    var result: DownloadResult? = null

    private fun Response.writeResponse(): DownloadResult {
        // An error response's body is not the file: it is reported under the HTTP status.
        if (!isSuccessful) {
            close()
            return fail(DownloadResult(false, code, "HTTP $code $message"))
        }
        val tempFile = File(file.parent, fileName)
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs()
        }

        // Checking before writing keeps an existing target from being downloaded again when
        // overwrite is off.
        if (file.exists() && !overwrite) {
            close()
            return fail(DownloadResult(false, 3, "File exist", file))
        }

        var `is`: InputStream? = null
        // rwd mode writes file content through to storage with each write.
        val randomAccessFile = RandomAccessFile(tempFile, "rwd")

        if (resume && code == 206) {
            // 断点续传 将文件长度赋值给RandomAccessFile
            randomAccessFile.seek(tempFile.length())
        } else {
            // A whole body (the server ignored the range) starts the temp file over.
            randomAccessFile.setLength(0)
        }

        try {
            `is` = body?.byteStream()
            val bodyLength = body?.contentLength() ?: -1L
            var len = 0
            var sum = 0L
            // This runs after the seek or truncation above, so the temp length is non-zero only
            // for a resumed 206 response, and the sum then continues from the bytes already on
            // disk.
            if (resume && tempFile.length() > 0) {
                if (bodyLength > 0) postProgress((tempFile.length() * 1.0f / bodyLength * 100).toInt())
                sum = tempFile.length()
            }
            val buffer = ByteArray(1024 * 4)
            while (`is`?.read(buffer)?.also { len = it } != -1) {
                randomAccessFile.write(buffer, 0, len)
                sum += len
                // Percent of the body length; 2048 of 4096 gives 50. An unknown length (-1) reports
                // no progress.
                val progress = (sum * 1.0f / bodyLength * 100).toInt()
                if (bodyLength > 0) postProgress(progress)
            }

            // Checked again because the target may have appeared while the body was streaming.
            if (file.exists() && !overwrite) {
                return fail(DownloadResult(false, 3, "File exist", file))
            }
            // Deleting the old target lets the rename take its name when overwrite is on.
            file.delete()

            //代表着使用 renameTo 来更改文件名成功了
            if (tempFile.renameTo(file)) {
                state = 2
                call = null
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    getMainHandler().post {
                        listener?.onSuccess(file)
                    }
                } else {
                    listener?.onSuccess(file)
                }
                return DownloadResult(true, 0, file = file)
            } else {
                return fail(DownloadResult(false, -9999, "Known error", file))
            }

        } catch (e: IOException) {
            e.toString().lowercase().run {
                // Matching the exception text lets a permission failure report code 6 instead of
                // the generic 1.
                if (contains("permission denied")) {
                    return fail(
                        DownloadResult(
                            false,
                            6,
                            "IO Exception"
                        )
                    )
                }
            }
            return fail(DownloadResult(false, 1, "IO Exception"))
        } finally {
            // A failed download keeps its partial temp file when resuming, so the next task with the
            // same id asks for the rest; after a successful rename it no longer exists.
            if (!resume && tempFile.exists()) tempFile.delete()
            `is`?.close()
            randomAccessFile.close()
        }
    }

    private fun postProgress(progress: Int) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post {
                listener?.onProgress(progress)
            }
        } else {
            listener?.onProgress(progress)
        }
    }

    /**
     * Only the first result is stored and reported. A later call still sets state 4 and clears the
     * call, but returns the stored result and reports nothing new; for example, a code 3 after an
     * earlier code 1 returns the code 1 result.
     */
    fun fail(result: DownloadResult): DownloadResult {
        state = 4
        call = null
        if (this.result == null) {
            this.result = result
            if (Looper.myLooper() != Looper.getMainLooper()) {
                getMainHandler().post {
                    listener?.onFailure(result)
                }
            } else {
                listener?.onFailure(result)
            }
        }
        return this.result!!
    }

    fun finish(result: DownloadResult): DownloadResult = fail(result)

    /**
     * Runs the download on the calling thread and returns its result.
     */
    fun execute(): DownloadResult = start()

    /**
     * Runs start on the IO dispatcher, so the outcome reaches callers only through the listener.
     */
    fun asyncStartDownLoad() {
        GlobalScope.launch(Dispatchers.IO) {
            start()
        }
    }

    fun start(): DownloadResult {
        state = 3
        try {
            // A null call means init could not parse the URL, while network errors and timeouts
            // surface as IOException and map to code 1.
            val response = call?.let { FirebasePerfOkHttpClient.execute(it) }
            if (response != null) {
                return response.writeResponse()
            } else {
                return fail(DownloadResult(false, 2, "Url is error"))
            }
        } catch (e: IOException) {
            return fail(
                DownloadResult(
                    false,
                    1,
                    "IO Exception"
                )
            )
        }
    }
}
