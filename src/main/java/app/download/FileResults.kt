/*
 * Downloads image files into a cache directory, naming each file by the MD5 hex of its URL plus an
 * extension, and shows popups for storage and download errors. downloadFile walks a URL list in
 * order, reuses any cached non-empty file and otherwise suspends on tryToDownloadFile through a
 * ContinuationCallback. tryToDownloadFile registers its callback and listener per URL on the main
 * thread, and only a request for a URL not already pending starts a transfer. When that transfer
 * ends, every callback queued for the URL is completed and the URL's entries are cleared.
 */
package app.download

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.StatFs
import android.widget.Toast
import appcontext.AppContextHolder
import app.solraren.MediaFileHelper
import app.solraren.getMainHandler
import app.resources3.R
import app.resources3.ShopCache
import popup.PopupDialog
import faq.config.RemoteConfigHelper
import faq.config.RemoteConfigHelper.LongConfigKey
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.LinkedList
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FileResults {

    val instance: FileResults get() = this

    /**
     * Progress listeners keyed by URL; a URL's list is dropped when its download finishes, so late
     * progress posts find no listeners.
     */
    private val listenersByUrl by lazy { HashMap<String, LinkedList<(progress: Int) -> Unit>>() }
    private val callbacksByUrl by lazy { HashMap<String, LinkedList<DownloadCallback>>() }

    /**
     * URLs with a transfer in flight; a later request for the same URL only queues its callback
     * and listener and shares the one result.
     */
    private val pendingUrls by lazy { HashSet<String>() }

    class FileResult<T>(val value: T?, val error: Throwable? = null)

    interface DownloadCallback { fun onComplete(file: File?, error: Throwable?) }

    /**
     * Bridges the callback API to a suspended downloadFile call and counts each finished file
     * toward its progress.
     */
    class ContinuationCallback(
        private val cont: Continuation<FileResult<File>>,
        private val progressCounter: Ref.FloatRef
    ) : DownloadCallback {
        override fun onComplete(file: File?, error: Throwable?) {
            // Resuming a continuation twice throws, so this relies on each queued callback being
            // completed once; the callback list is removed from the map before it is walked.
            cont.resume(FileResult(file, error))
            progressCounter.element++
        }
    }

    fun getCallbacks(): HashMap<String, LinkedList<DownloadCallback>> {
        return callbacksByUrl
    }

    /**
     * Creates the URL's list on first use; the same callback added twice is completed twice.
     */
    private fun addCallback(url: String, callback: DownloadCallback) {
        val callbacks = getCallbacks()[url] ?: LinkedList<DownloadCallback>()
        callbacks.add(callback)
        getCallbacks()[url] = callbacks
    }

    fun getProgressListeners(): HashMap<String, LinkedList<(progress: Int) -> Unit>> {
        return listenersByUrl
    }

    private fun addProgressListener(url: String, callback: (progress: Int) -> Unit) {
        val listeners = getProgressListeners()[url] ?: LinkedList<(progress: Int) -> Unit>()
        listeners.add(callback)
        getProgressListeners()[url] = listeners
    }

    /**
     * Suffix match is exact and case-sensitive, so ".jpg", ".PNG" or a URL ending in a query
     * string like "a.png?x=1" all map to ".jpeg".
     */
    fun extensionFor(url: String): String {
        return if (url.endsWith(".png")) ".png"
        else if (url.endsWith(".bmp")) ".bmp"
        else if (url.endsWith(".gif")) ".gif"
        else if (url.endsWith(".webp")) ".webp"
        else ".jpeg"
    }

    private fun md5(source: String): String {
        return try {
            val instance: MessageDigest = MessageDigest.getInstance("MD5")
            val digest = instance.digest(source.toByteArray())
            val sb = StringBuilder()
            for (b in digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // "ff" and the result is 32 lowercase hex digits.
                sb.append(String.format(Locale.US, "%02x", b.toInt() and 0xff))
            }
            sb.toString()
        } catch (ex: Throwable) {
            ""
        }
    }

    /**
     * Downloads run one after another; a null or empty URL stops the loop and returns the files
     * found so far with an error, and a failed download returns at once with the same partial
     * array.
     */
    suspend fun downloadFile(
        fileUrls: List<String?>,
        listener: ((progress: Int) -> Unit)?
    ): FileResult<Array<File?>> = withContext(Dispatchers.IO) {
        if (fileUrls.isEmpty()) {
            return@withContext FileResult<Array<File?>>(null, Throwable("fileUrls is empty"))
        }
        val size = fileUrls.size
        val progressCounter = Ref.FloatRef()
        val files = arrayOfNulls<File>(size)
        // number of finished files that makes up one percent of progress
        val step = size / 100.0F
        var error: Throwable? = null
        for ((index, url) in fileUrls.withIndex()) {
            if (url.isNullOrEmpty()) {
                error = Throwable("$index url is null or empty")
                break
            }
            // Same URL always maps to the same path, which lets a cached copy be reused here and
            // shared across calls.
            val fullFileName = ShopCache.imageSaveCacheDir + "/" + md5(url) + extensionFor(url)
            if (isValidFilePath(fullFileName)) {
                files[index] = File(fullFileName)
                progressCounter.element++
            } else {
                // Suspends until the download finishes; ContinuationCallback increments
                // progressCounter, so this branch needs no increment of its own.
                val result = suspendCoroutine<FileResult<File>> { cont ->
                    tryToDownloadFile(url, fullFileName, ContinuationCallback(cont, progressCounter), null)
                }
                val file = result.value ?: return@withContext FileResult(files, result.error)
                files[index] = file
            }
            // Progress is finished count divided by size/100, for example 3 of 4 files gives 3 /
            // 0.04 = 75.
            listener?.invoke((progressCounter.element / step).toInt())
        }
        FileResult(files, error)
    }

    fun tryToDownloadFile(
        url: String,
        fullFileName: String,
        callback: DownloadCallback,
        listener: ((progress: Int) -> Unit)?
    ) {

        // Touches the shared maps and pending set, so it runs only on the main thread.
        val task = Runnable {
            addCallback(url, callback)
            listener?.let { addProgressListener(url, it) }
            // Duplicate requests stop after registering, so their callback fires when the first
            // transfer ends.
            if (pendingUrls.contains(url)) return@Runnable
            pendingUrls.add(url)
            MainScope().launch {
                val callbacks = getProgressListeners()[url]
                // The passed listener is already in the map when non-null, so this chooses the
                // no-progress download only when nobody listens to this URL.
                val result = if (callbacks.isNullOrEmpty() && listener == null)
                    withContext(Dispatchers.IO) { MediaFileHelper.downloadToFile(url, fullFileName, null) }
                else withContext(Dispatchers.IO) { MediaFileHelper.downloadToFile(url, fullFileName) { progress ->
                    if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                        getMainHandler().post(ProgressNotifier(url, progress))
                    } else {
                        getProgressListeners()[url]?.forEach { it(progress) }
                    }
                } }
                val file = result.value
                val error = result.error
                // State is cleared before callbacks run, so a callback that requests the same URL
                // again starts a new transfer instead of being swallowed as pending.
                pendingUrls.remove(url)
                getProgressListeners().remove(url)
                getCallbacks().remove(url)?.forEach { it.onComplete(file, error) }
            }
        }

        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            getMainHandler().post(task)
        } else task.run()

    }


    /**
     * A zero-byte file counts as missing and is downloaded again; any exception, such as a denied
     * file check, also gives false.
     */
    fun isValidFilePath(filePath: String): Boolean {
        return try {
            val file = File(filePath)
            file.exists() && file.isFile && file.length() > 0L
        } catch (ex: Throwable) {
            false
        }
    }

    fun isValidFile(file: File): Boolean {
        return try {
            file.exists() && file.isFile && file.length() > 0L
        } catch (ex: Throwable) {
            false
        }
    }

    /**
     * Shows a popup and returns false when free space is below the remotely configured threshold.
     * If StatFs fails, free space counts as 0; if the threshold read or popup creation throws, the
     * method returns true.
     */
    fun ensureStorage(dir: String): Boolean {
        try {
            File(dir).mkdirs()
        } catch (ex: Throwable) {
        }
        val availableBytes = try {
            StatFs(dir).availableBytes
        } catch (ex: Throwable) {
            ex.printStackTrace()
            0L
        }
        return try {
            if (availableBytes < RemoteConfigHelper.getLong(LongConfigKey.StorageNotEnoughSize)) {
                val ctx = AppContextHolder.instance.context()
                val popup = PopupDialog.create(ctx, ctx.getString(R.string.common_download_error_storage), Toast.LENGTH_LONG)
                try { popup.dialog.show() } catch (ex: Throwable) {}
                false
            } else true
        } catch (ex: Throwable) { true }
    }

    /**
     * Message priority is timeout, then network, then the caller's resource id.
     */
    fun showDownloadError(error: Throwable?, errorStringRes: Int) {
        try {
            var isNetworkError = error is UnknownHostException
            if (!isNetworkError) {
                val ctx = AppContextHolder.instance.context()
                // Holds "is connected" here: a network with a Wi-Fi, VPN, cellular or Ethernet
                // transport on P and later, or an available active network before that; a failed
                // check counts as connected.
                isNetworkError = try {
                    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                        (capabilities != null) && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    } else {
                        val networkInfo = cm.activeNetworkInfo
                        (null != networkInfo) && networkInfo.isAvailable
                    }
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                    true
                }
                // Flips connected into "is network error", so no usable network selects the
                // network message.
                isNetworkError = !isNetworkError
            }
            val errorText = if (error is SocketTimeoutException) R.string.common_download_error_timeout
            else if (isNetworkError) R.string.common_download_error_network
            else errorStringRes
            val ctx = AppContextHolder.instance.context()
            val popup = PopupDialog.create(ctx, ctx.getString(errorText), Toast.LENGTH_LONG)
            try { popup.dialog.show() } catch (ex: Throwable) {}
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

}
