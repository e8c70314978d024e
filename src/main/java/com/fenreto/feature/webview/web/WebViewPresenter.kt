/*
 * Drives a web-view screen: it turns launch intents into page loads, saves downloaded images and
 * videos to the gallery and then opens the share route, and reports first-open timing and download
 * results as analytics events. Work that can finish on a background thread (progress updates,
 * first-open reports, releasing the handler) is moved onto the main looper before it touches
 * dialogs or the shared fields. First-open reporting uses startTime, sessionId and firstOpenActive
 * together, so reportFirstOpenStart must run before the process and finished reports give sensible
 * durations. Video saving runs launchSaveVideo, then the download listener, then one of the two
 * result handlers.
 */
package com.fenreto.feature.webview.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner

import app.webview.actions.FirstOpenReporter
import app.webview.actions.ProgressDispatchRunnable
import app.webview.actions.ProgressUpdateRunnable
import app.webview.actions.SaveResultView
import app.webview.actions.WebViewActionBase
import appcontext.AppContextHolder
import app.resources3.ShopCache
import com.luck.picture.lib.tools.ToastUtils
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.picker.SaveImageDialog
import app.picker.SaveVideoDialog
import download.DownloadListener
import download.DownloadTask
import app.download.FileResults
import app.download.NetworkInfoProvider
import support.ui.MessageHandlerCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.DismissListener
import mvp.MvpModel
import mvp.MvpView
import app.permission.PermissionFallback
import faq.config.RemoteConfigHelper
import nav.routes.RouteNavigator
import app.util.ActivityStateUtil
import app.statistics.StatisticsReporter
import app.solraren.ActivityTracker
import app.solraren.MediaFileHelper
import app.solraren.getMainHandler
import app.webbridge.R.string as StringRes
import app.webview.actions.insertToGallery
import app.webbridge.WebJsBridge

import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

class WebViewPresenter : PresenterAdapter<MvpView, MvpModel>() {

    /**
     * Created lazily by showProgressDialog and reused across calls; dismissProgressDialog hides it
     * but does not clear this field.
     */
    var progressDialog: SaveImageDialog? = null
    /**
     * Cleared by the dialog's dismissCallback, so the next showDownloadVideoDialog builds a new
     * dialog.
     */
    var downloadVideoDialog: SaveVideoDialog? = null

    /**
     * 32 hex characters (a random UUID with its four dashes removed), fixed for the presenter's
     * lifetime and sent with every first-open event.
     */
    val sessionId: String by lazy {
        UUID.randomUUID().toString().replace("-", "")
    }
    /**
     * Set by reportFirstOpenStart; the process and finished events report their duration as their
     * own time minus this value.
     */
    var startTime = 0L
    var firstOpenThread: HandlerThread? = null
    var firstOpenHandler: Handler? = null
    /**
     * Every first-open process and finished report is dropped while this is false;
     * releaseFirstOpenHandler clears it.
     */
    var firstOpenActive = false
    /**
     * onWebError only finishes the first-open report when a failing URL equals this value, so it
     * stays inert while empty.
     */
    var lastErrorUrl = ""


    /**
     * Reports back through callback(granted, code): code 0 means granted, 1 means the permission
     * must be enabled in settings, and 2 means the user refused but can be asked again.
     */
    fun requestStoragePermission(
        activity: WebViewActivity, callback: (Boolean, Int) -> Unit
    ) {
        PermissionFallback.requestPermission(
            { results ->
                var errorCode = 0
                // The permission checked here must match the one requested below: read access on
                // Android 10 (Q) and later, write access before it.
                when (results[if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Manifest.permission.READ_EXTERNAL_STORAGE else Manifest.permission.WRITE_EXTERNAL_STORAGE]) {
                    PermissionFallback.Result.Granted -> {}
                    PermissionFallback.Result.Settings -> {//永久禁用
                        WebJsBridge.showToast(StringRes.web_allow_album_permissions_settings)
                        errorCode = 1
                    }

                    PermissionFallback.Result.Rationale -> {//被禁用
                        WebJsBridge.showToast(StringRes.web_allow_album_permission_first)
                        errorCode = 2
                    }

                    else -> {}
                }
                // Any result other than Settings or Rationale leaves errorCode at 0, so the
                // callback receives (true, 0).
                callback(errorCode == 0, errorCode)
            }, activity, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Manifest.permission.READ_EXTERNAL_STORAGE else Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }


    companion object {

        /**
         * "foreground" as long as ActivityTracker counts at least one activity, otherwise
         * "background".
         */
        fun getAppState(self: WebViewPresenter): String =
            if (ActivityTracker.activityCount > 0) "foreground" else "background"

        /**
         * Must run on the main thread; a call from any other thread posts FirstOpenReporter to the
         * main handler instead. It stamps startTime, which later durations are measured from.
         */
        fun reportFirstOpenStart(self: WebViewPresenter) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                self.startTime = System.currentTimeMillis()
                StatisticsReporter.logFirebaseEvent("first_open_start", Bundle().apply {
                    putString("app_state", getAppState(self))
                    putLong("current_time", self.startTime)
                    putString("session_id", self.sessionId)
                    // A null value is sent as "is_null" and an empty one as "is_empty", so the
                    // event always carries at least install_referrer_0.
                    ShopCache.instance.lastImageDir.let {
                        var intallRerrerValue = it ?: "is_null"
                        intallRerrerValue = intallRerrerValue.ifEmpty { "is_empty" }
                        // 按 95 字符拆分，最多 10 段
                        val sb = StringBuilder(intallRerrerValue)
                        // Splits the value into 95-character pieces under install_referrer_0..9.
                        // Example: 200 characters give pieces of 95, 95 and 10. A value of exactly
                        // 95 gives a full piece and then an empty install_referrer_1. Anything
                        // past 950 characters is dropped.
                        var i = 0
                        while (i < 10) {
                            if (sb.length < 95) {
                                putString("install_referrer_$i", sb.toString())
                                break
                            } else {
                                putString("install_referrer_$i", sb.substring(0, 95))
                                sb.delete(0, 95)
                                i++
                            }
                        }
                    }
                    // Unlike the split above, this value is cut to its first 95 characters and
                    // sent as one key.
                    ShopCache.instance.lastShopDir.let {
                        var intallRerrerValue = it ?: "is_null"
                        intallRerrerValue = intallRerrerValue.ifEmpty { "is_empty" }
                        putString("install_referrer_error", intallRerrerValue.run {
                            if (length >= 95) substring(0, 95) else this
                        })
                    }
                })
            } else {
                getMainHandler().post(FirstOpenReporter(self))
            }
        }

        /**
         * On the main thread the bar is set only while the dialog is showing. Other threads post a
         * ProgressUpdateRunnable to the main handler, because the dialog's views may only be
         * touched from the main thread.
         */
        fun setDownloadProgress(self: WebViewPresenter, progress: Int) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                getMainHandler().post(ProgressUpdateRunnable(self, progress))
            } else {
                val dialog = self.progressDialog
                if (dialog != null && dialog.isShowing) dialog.binding.progressBar.progress =
                    progress
            }
        }

        /**
         * Same thread rule as setDownloadProgress, but for the video dialog; a missing dialog
         * ignores the update.
         */
        fun setVideoDownloadProgress(self: WebViewPresenter, progress: Int) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                getMainHandler().post(ProgressDispatchRunnable(self, progress))
            } else {
                self.downloadVideoDialog?.updateProgress(progress)
            }
        }

        /**
         * Writes the image files to the gallery on the IO dispatcher, closes the progress dialog,
         * and then either routes to the share screen or reports the failure. It succeeds only if
         * every file got a URI.
         */
        suspend fun handleImageSaveResult(
            self: WebViewPresenter,
            ar: Array<File>,
            desc: String,
            position: String?,
            productId: String?,
            shareType: String?,
            fromPage: String,
        ) {
            val context = AppContextHolder.getAppContext()
            val albumName = ShopCache.instance.cachedPath
            val insertResult = withContext(Dispatchers.IO) {
                insertToGallery(ar, context, albumName ?: "")
            }
            val error = insertResult.error
            // When insertToGallery returns no value, an all-null array of the same size sends the
            // code into the failure branch. An empty input array goes there too, because uis is
            // then empty.
            val uis = insertResult.value ?: arrayOfNulls(ar.size)
            self.dismissProgressDialog()
            if (uis.isNotEmpty() && !uis.contains(null)) {
                val shareUriList = ArrayList(uis.filterNotNull())
                var shareUri: Uri? = null
                try {
                    // position selects the highlighted URI, defaulting to 0. A non-numeric or
                    // out-of-range position is swallowed, and the share screen gets a null
                    // index_ui.
                    val index = Integer.parseInt(position ?: "0")
                    shareUri = uis[index]
                        ?: shareUriList[index]
                } catch (_: Throwable) {
                }
                // Navigation errors are swallowed, so a missing route never reaches the caller.
                try {
                    RouteNavigator.buildPostcard("/share/share")
                        .withParcelableArrayList("file_uris", shareUriList)
                        .withParcelable("index_ui", shareUri).withString("product_desc", desc)
                        .withString("product_id", productId).withString("image_type", shareType)
                        .withString("from_page", fromPage).navigation()
                } catch (_: Throwable) {
                }
            } else {
                FileResults.instance.showDownloadError(
                    error, StringRes.web_save_failed_try_again
                )
                // Example: an IOException with message "disk full" becomes "pftg_IOException: disk
                // full"; with no error the reason is "puzzle_fail_to_gallery". The result is then
                // cut to 90 characters.
                var errorReason =
                    error?.run { "pftg_${this::class.java.simpleName}: $message" } ?: "puzzle_fail_to_gallery"
                if (errorReason.length >= 90) {
                    errorReason = errorReason.substring(0, 90)
                }
                WebJsBridge.reportDownloadFailure(position, productId, errorReason, shareType ?: "puzzle", "")
            }
        }

        /**
         * Starts a dedicated looper thread whose handler is backed by MessageHandlerCallback. It
         * queues message 1111 for one hour later (3,600,000 ms) and message 1001, carrying 2000L
         * as its obj, for 2000 ms later. releaseFirstOpenHandler is what stops both.
         */
        fun startFirstOpenThread(self: WebViewPresenter) {
            val thread = HandlerThread("first_open_thread")
            thread.start()
            val handler = Handler(thread.looper, MessageHandlerCallback(self))
            handler.sendEmptyMessageDelayed(1111, 3600000L)
            handler.sendMessageDelayed(Message.obtain(handler, 1001, 2000L), 2000L)
            self.firstOpenHandler = handler
            self.firstOpenThread = thread
        }


    }


    /**
     * Closes the video dialog and, once the file is in the gallery, opens the share route with the
     * video URI. A null file or a failed insert reports a share-download failure, shows a toast
     * and, for a failed insert, sends a reason to the web bridge.
     */
    suspend fun handleVideoSaveResult(
        self: WebViewPresenter,
        videoFile: File?,
        desc: String?,
        shareId: String?,
        productId: String?,
        shareType: String?,
        fromPage: String?,
    ) {
        if (videoFile != null) {
            // Passes isHandle=false, so a video already in the gallery is reused rather than
            // inserted again.
            val retvalue = insertVideoToGallery(
                AppContextHolder.getAppContext(), videoFile, ShopCache.instance.cachedPath, false
            )
            val videoUri = retvalue.value
            val e = retvalue.error
            self.dismissDownloadVideoDialog()
            if (videoUri == null) {
                (self.view as WebViewActivity).reportShareDownloadFail(
                    fromPage, productId, "video"
                )
                ToastUtils.s(
                    AppContextHolder.getAppContext(),
                    AppContextHolder.getAppContext().getString(StringRes.web_download_video_failed_msg)
                )
                // Built the same way as the image reason, with "video_fail_to_gallery" when no
                // error is known, then cut to 90 characters.
                var errorReason =
                    e?.run { "pftg_${this::class.java.simpleName}: $message" } ?: "video_fail_to_gallery"
                if (errorReason.length >= 90) {
                    errorReason = errorReason.substring(0, 90)
                }
                WebJsBridge.reportDownloadFailure(shareId, productId, errorReason, shareType ?: "video", "")
            } else {
                WebJsBridge.showToast(StringRes.web_download_video_success)
                //  分享所需的视频
                try {
                    RouteNavigator.buildPostcard("/share/share")
                        .withParcelable("index_ui", videoUri).withString("from_page", fromPage)
                        .withString("product_desc", desc).withString("product_id", productId)
                        .withString(
                            "video_type", shareType
                        )
                        .withString("share_type", "video").navigation()
                } catch (_: Throwable) {
                }
            }
        } else {
            (self.view as WebViewActivity).reportShareDownloadFail(
                fromPage, productId, "video"
            )
            self.dismissDownloadVideoDialog()
            ToastUtils.s(
                AppContextHolder.getAppContext(),
                AppContextHolder.getAppContext().getString(StringRes.web_download_video_failed_msg)
            )
        }
    }

    /**
     * Gallery path for videos handled locally. It reports the outcome through reportDownloadEnd
     * instead of the share route. Only success sends the real file size; failures keep the -1
     * default.
     */
    suspend fun handleLocalVideoResult(
        self: WebViewPresenter,
        videoFile: File?,
        desc: String?,
        shareId: String?,
        productId: String?,
        shareType: String?,
        isCache: Boolean,
        cacheSize: Long,
        duration: Long
    ) {
        if (videoFile != null) {
            // Passes isHandle=true, which makes insertVideoToGallery add a fresh gallery entry
            // even when a matching video already exists.
            val retvalue = insertVideoToGallery(AppContextHolder.getAppContext(), videoFile, ShopCache.instance.cachedPath, true)
            val videoUri = retvalue.value
            self.dismissDownloadVideoDialog()
            if (videoUri == null) {
                WebJsBridge.showToast(StringRes.web_download_video_failed_msg)
                reportDownloadEnd(
                    productId,
                    "fail",
                    isCache,
                    cacheSize,
                    duration,
                    "insert_into_photoalbums_fail"
                )
            } else {
                reportDownloadEnd(
                    productId,
                    "success",
                    isCache,
                    cacheSize,
                    duration,
                    "",
                    videoFile.length()
                )
                WebJsBridge.showToast(StringRes.web_download_video_success)
            }
        } else {
            reportDownloadEnd(
                productId,
                "fail",
                isCache,
                cacheSize,
                duration,
                "download_fail"
            )
            self.dismissDownloadVideoDialog()
            WebJsBridge.showToast(StringRes.web_download_video_failed_msg)
        }
    }

    /**
     * Sends one video_download_end event with every value as a string. fileSize defaults to -1
     * when no size is known, and time is the elapsed milliseconds given by the caller.
     */
    fun reportDownloadEnd(
        productId: String?,
        result: String?,
        isCache: Boolean,
        cacheSize: Long,
        time: Long,
        failReason: String?,
        fileSize: Long = -1L,
    ) {
        // The code treats network type 2 as "wifi"; every other value is reported as "flow".
        val downloadType = if (NetworkInfoProvider.getNetworkType() == 2) "wifi" else "flow"
        StatisticsReporter.logFirebaseEvent("video_download_end", Bundle().apply {
            putString("page_path", "/detail?m=detail_banner")
            putString("product_id", productId)
            putString("result", result)
            putString("is_cache", "$isCache")
            putString("cache_size", "$cacheSize")
            putString("time", "$time")
            putString("download_type", downloadType)
            putString("fail_reason", failReason)
            putString("file_size", "$fileSize")
        })
    }


    /**
     * Runs on the IO dispatcher and returns a URI or an error, never both set by a failure. An
     * existing gallery video is looked up by "<name>.mp4" first and then by the bare name.
     */
    private suspend fun insertVideoToGallery(
        context: Context,
        sourceFile: File,
        albumName: String?,
        isHandle: Boolean?
    ): FileResults.FileResult<Uri> = withContext(Dispatchers.IO) {
        var uri: Uri? = null
        var resultError: Throwable? = null
        try {
            uri = MediaFileHelper.instance.queryVideoUri(context, "${sourceFile.name}.mp4").value
            if (uri == null) {//兼容之前下载的以mp4无后缀的
                uri = MediaFileHelper.instance.queryVideoUri(context, sourceFile.name).value
            }
            // A new entry is inserted when nothing matched, or when isHandle is true or null. Only
            // isHandle=false with a match returns the existing URI without writing anything.
            if (uri == null || isHandle != false) {
                val result = if (uri == null) {
                    MediaFileHelper.instance.insertVideoToGallery(
                        context, sourceFile, "video/mp4", albumName ?: "", ""
                    )
                } else {
                    // A match already exists here, so the new entry's name gets the current time
                    // in milliseconds as a prefix.
                    MediaFileHelper.instance.insertVideoToGallery(
                        context, sourceFile, "video/mp4", albumName ?: "",
                        "${System.currentTimeMillis()}${sourceFile.name}",
                    )
                }
                uri = result.value
                        resultError = if (uri == null) result.error else null
            }
        } catch (e: Throwable) {
            // Any exception, including one from the lookups, becomes the result error with a null
            // URI.
            resultError = e
            uri = null
            e.printStackTrace()
        }
        FileResults.FileResult(uri, resultError)
    }


    /**
     * Reuses the cached dialog and does nothing if it is already showing, so repeated calls never
     * stack dialogs.
     */
    fun showProgressDialog(activity: WebViewActivity) {
        val dialog = progressDialog ?: SaveImageDialog(activity).apply {
            setOnDismissListener(DismissListener(this@WebViewPresenter))
        }.also {
            progressDialog = it
        }
        if (dialog.isShowing) return
        dialog.show()
    }

    /**
     * Swallows any error from dismiss (for example, when the window is already gone) and returns
     * Unit either way.
     */
    fun dismissProgressDialog() = try {
        progressDialog?.dismiss()
    } catch (_: Throwable) {
        Unit
    }

    /**
     * Does nothing for an activity that ActivityStateUtil reports as not alive, so no fragment
     * transaction runs on a finishing activity.
     */
    fun showDownloadVideoDialog(activity: WebViewActivity) {
        if (!ActivityStateUtil.isAlive(activity)) {
            return
        }
        val dialog = downloadVideoDialog ?: SaveVideoDialog().apply {
            dismissCallback = {
                downloadVideoDialog = null
            }
        }.also {
            downloadVideoDialog = it
        }
        if (dialog.isDialogShowing) return
        dialog.show(activity.supportFragmentManager, "download video")
    }

    fun dismissDownloadVideoDialog() = try {
        downloadVideoDialog?.dismiss()
    } catch (_: Throwable) {
        Unit
    }

    override fun createModel(): MvpModel = WebViewActionBase()

    /**
     * Closes the image dialog and stops the first-open thread so neither outlives the screen.
     */
    override fun onLifecycleDestroy(owner: LifecycleOwner) {
        super.onLifecycleDestroy(owner)
        dismissProgressDialog()
        releaseFirstOpenHandler()
    }

    /**
     * Reads web_url, new_window and destroy from the intent, with missing extras treated as empty
     * or false. With a URL: new_window opens the home page and then the /web/normal route; destroy
     * hides loading and routes to /web/main; otherwise the current view loads the URL. Without a
     * URL, the home page opens only when isActivityActive is true.
     */
    fun handleIntent(intent: Intent?, isActivityActive: Boolean) {
        val webUrl = intent?.getStringExtra("web_url") ?: ""
        val newWindow = intent?.getBooleanExtra("new_window", false) ?: false
        val destroy = intent?.getBooleanExtra("destroy", false) ?: false
        if (webUrl.isNotEmpty()) {
            if (newWindow) {
                openHomePage()
                RouteNavigator.buildPostcard("/web/normal").withString("web_url", webUrl)
                    .navigation()
            } else {
                if (destroy){
                    (getView() as SaveResultView?)?.hideLoading()
                    RouteNavigator.buildPostcard("/web/main").withString("web_url", webUrl)
                        .navigation()
                }else{
                    (getView() as SaveResultView?)?.openUrl(url = webUrl)
                }
            }
        } else if (isActivityActive) {
            openHomePage()
        }
    }

    /**
     * Returns the coroutine job on a fresh MainScope. The file name comes from an MD5 of the URL
     * plus its last five characters. A file that is already complete skips the download; otherwise
     * a resumable task starts on the IO dispatcher and its listener routes the result to the
     * matching handler.
     */
    fun launchSaveVideo(
        desc: String?,
        mUrl: String?,
        shareId: String?,
        productId: String?,
        type: String?,
        handle_video: Boolean,
        fromPage: String?
    ): Job {
        return MainScope().launch {
            // This local startTime is separate from the first-open field and measures how long
            // this download took.
            val startTime = System.currentTimeMillis()
            //加载开始
            if (TextUtils.isEmpty(mUrl)) {
                dismissDownloadVideoDialog()
                return@launch
            }
            //1、下载
            val suffix = if (mUrl != null && mUrl.length >= 5) {
                mUrl.subSequence(mUrl.length - 5, mUrl.length)
            } else ""
            // 32 lowercase hex digits, because each byte is masked to 0..255 before formatting. If
            // hashing fails the hash is empty and the name starts with "_".
            val urlMd5 = try {
                val instance = MessageDigest.getInstance("MD5")
                val digest = instance.digest((mUrl ?: "").toByteArray())
                val sb = StringBuilder()
                for (b in digest) {
                    sb.append(String.format(Locale.US, "%02x", b.toInt() and 0xff))
                }
                sb.toString()
            } catch (_: Throwable) {
                ""
            }
            val videoName = "${urlMd5}_${suffix}"
            val videoPath = "${ShopCache.instance.imageSaveCacheDir}/${videoName}"
            // Also used as the task id, so a partial download is found under the same name next
            // time.
            val tempFileName = "${videoName}_tmp"
            var isCache: Boolean
            var fileSize: Long
            FileResults.instance.also {
                // isCache is true when either the finished file or the partial _tmp file already
                // exists. fileSize takes the finished file's length first, then the partial one,
                // else 0.
                isCache = it.isValidFilePath(videoPath) || it.isValidFile(
                    File(
                        File(videoPath).parent, tempFileName
                    )
                )
                fileSize = when {
                    it.isValidFilePath(videoPath) -> File(videoPath).length()
                    it.isValidFile(File(File(videoPath).parent, tempFileName)) -> File(
                        File(videoPath).parent, tempFileName
                    ).length()

                    else -> 0L
                }
            }
            // mUrl is non-null here because the empty check above already returned for null.
            val downloadTask = DownloadTask.Builder(mUrl!!, File(videoPath)).setId(tempFileName)
                .resume(true).overwrite(true).setListener(object : DownloadListener {
                    // Handling runs in a main-thread coroutine because the dialogs and views are
                    // touched there. handle_video picks the analytics path over the share path.
                    override fun onSuccess(file: File) {
                        setVideoDownloadProgress(this@WebViewPresenter, 100)
                        GlobalScope.launch(Dispatchers.Main) {
                            //加载结束
                            if (handle_video) {
                                handleLocalVideoResult(
                                    this@WebViewPresenter,
                                    File(videoPath),
                                    desc,
                                    shareId,
                                    productId,
                                    type,
                                    isCache,
                                    fileSize,
                                    System.currentTimeMillis() - startTime
                                )
                            } else {
                                handleVideoSaveResult(
                                    this@WebViewPresenter,
                                    file,
                                    desc,
                                    shareId,
                                    productId,
                                    type,
                                    fromPage
                                )
                            }
                        }
                    }

                    override fun onProgress(progress: Int) {
                        setVideoDownloadProgress(this@WebViewPresenter, progress)
                    }

                    // Always shows a toast and closes the dialog. A WebViewActivity view that is
                    // not in handle_video mode gets a share-download failure; any other case sends
                    // a video_download_end "fail" event.
                    override fun onFailure(result: DownloadTask.DownloadResult) {
                        ToastUtils.s(
                            AppContextHolder.getAppContext(),
                            AppContextHolder.getAppContext()
                                .getString(StringRes.web_download_video_failed_msg)
                        )
                        if (getView() is WebViewActivity && !handle_video) {
                            (getView() as WebViewActivity).reportShareDownloadFail(
                                fromPage, productId, "video"
                            )
                        } else {
                            reportDownloadEnd(
                                productId,
                                "fail",
                                isCache,
                                fileSize,
                                System.currentTimeMillis() - startTime,
                                "download_fail"
                            )
                        }
                        dismissDownloadVideoDialog()
                    }
                }).build()
            // An already complete file is handled at once with progress 100, so no download
            // starts.
            if (FileResults.instance.isValidFilePath(videoPath)) {
                setVideoDownloadProgress(this@WebViewPresenter, 100)
                if (handle_video) {
                    handleLocalVideoResult(
                        this@WebViewPresenter,
                        File(videoPath),
                        desc,
                        shareId,
                        productId,
                        type,
                        isCache,
                        fileSize,
                        System.currentTimeMillis() - startTime
                    )
                } else {
                    handleVideoSaveResult(
                        this@WebViewPresenter,
                        File(videoPath),
                        desc,
                        shareId,
                        productId,
                        type,
                        fromPage
                    )
                }
            } else {
                setVideoDownloadProgress(this@WebViewPresenter, 0)
                // The task starts only in state 1; any other state is failed at once with code 5,
                // which sends control to onFailure.
                if (downloadTask.state == 1) {//1、下载
                    GlobalScope.launch(Dispatchers.IO) {
                        downloadTask.start()
                    }
                } else {
                    downloadTask.fail(
                        DownloadTask.DownloadResult(
                            false, 5, "Task can't not restart"
                        )
                    )
                }
            }
        }
    }

    /**
     * Off the main thread the report is posted to the main handler. Either way it is sent only
     * while firstOpenActive holds. The message is cut to 90 characters, and a null message is sent
     * as an empty string.
     */
    fun reportFirstOpenProcess(message: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post {
                if (firstOpenActive) {
                    val currentTime = System.currentTimeMillis()
                    val eMessage =
                        message?.run { if (length >= 90) substring(0, 90) else this } ?: ""
                    StatisticsReporter.logFirebaseEvent("first_open_process",
                        Bundle().apply {
                            putString("app_state", getAppState(this@WebViewPresenter))
                            putLong("current_time", currentTime)
                            putLong("duration", currentTime - startTime)
                            putString("message", eMessage)
                            putString("session_id", sessionId)
                        })
                }
            }
        } else {
            if (firstOpenActive) {
                val currentTime = System.currentTimeMillis()
                val eMessage = message?.run { if (length >= 90) substring(0, 90) else this } ?: ""
                StatisticsReporter.logFirebaseEvent("first_open_process",
                    Bundle().apply {
                        putString("app_state", getAppState(this@WebViewPresenter))
                        putLong("current_time", currentTime)
                        putLong("duration", currentTime - startTime)
                        putString("message", eMessage)
                        putString("session_id", sessionId)
                    })
            }
        }
    }



    /**
     * Opens nothing unless the view is a SaveResultView and a model exists. The URL comes from
     * remote config, with a built-in default when that value is empty.
     */
    private fun openHomePage() = (view as SaveResultView?)?.let { resultView ->
        (model as WebViewActionBase?)?.let {
            val url = RemoteConfigHelper.getString(RemoteConfigHelper.StringConfigKey.FirstWebUrl)
            resultView.openUrl(url.ifEmpty { "https://shop.example/webapp/shop" })
        }
    }


    /**
     * Ends first-open tracking with "client_error" only when a failure repeats the URL stored in
     * lastErrorUrl while tracking is active. Blank URLs are ignored.
     */
    fun onWebError(failUrl: String?, message: String?) {
        if (failUrl == null || failUrl.isBlank()) return
        if (!TextUtils.isEmpty(lastErrorUrl) && firstOpenActive && TextUtils.equals(failUrl, lastErrorUrl)) {
            reportFirstOpenFinished("client_error", message)
            releaseFirstOpenHandler()
        }
    }
    /**
     * Same thread rule as reportFirstOpenProcess. It adds the result and the same install_referrer
     * fields as reportFirstOpenStart, with the same 95-character split.
     */
    fun reportFirstOpenFinished(result: String?, message: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post {
                if (firstOpenActive) {
                    val currentTime = System.currentTimeMillis()
                    val eMessage = message?.run { if (length >= 90) substring(0, 90) else this } ?: ""
                    StatisticsReporter.logFirebaseEvent("first_open_finished", Bundle().apply {
                        putString("app_state", getAppState(this@WebViewPresenter))
                        putLong("current_time", currentTime)
                        putLong("duration", currentTime - startTime)
                        putString("message", eMessage)
                        putString("result", result)
                        putString("session_id", sessionId)
                        ShopCache.instance.lastImageDir.let {
                            var intallRerrerValue =it ?: "is_null"
                            intallRerrerValue = intallRerrerValue.ifEmpty { "is_empty" }
                            // 按 95 字符拆分，最多 10 段
                            val sb = StringBuilder(intallRerrerValue)
                            var i = 0
                            // Same split as in reportFirstOpenStart: up to ten 95-character
                            // pieces, and a trailing empty piece when the length is an exact
                            // multiple of 95.
                            while (i < 10) {
                                if (sb.length < 95) {
                                    putString("install_referrer_$i", sb.toString())
                                    break
                                } else {
                                    putString("install_referrer_$i", sb.substring(0, 95))
                                    sb.delete(0, 95)
                                    i++
                                }
                            }
                        }
                        ShopCache.instance.lastShopDir.let {
                            var intallRerrerValue =it ?: "is_null"
                            intallRerrerValue = intallRerrerValue.ifEmpty { "is_empty" }
                            putString("install_referrer_error", intallRerrerValue.run {
                                if (length >= 95) substring(0, 95) else this
                            })
                        }
                    })
                }
            }
        } else {
            // Main-thread copy of the posted branch above, so any change to the event must be made
            // in both.
            if (firstOpenActive) {
                val currentTime = System.currentTimeMillis()
                val eMessage = message?.run { if (length >= 90) substring(0, 90) else this } ?: ""
                StatisticsReporter.logFirebaseEvent("first_open_finished", Bundle().apply {
                    putString("app_state", getAppState(this@WebViewPresenter))
                    putLong("current_time", currentTime)
                    putLong("duration", currentTime - startTime)
                    putString("message", eMessage)
                    putString("result", result)
                    putString("session_id", sessionId)
                    ShopCache.instance.lastImageDir.let {
                        var intallRerrerValue =it ?: "is_null"
                        intallRerrerValue = intallRerrerValue.ifEmpty { "is_empty" }
                        // 按 95 字符拆分，最多 10 段
                        val sb = StringBuilder(intallRerrerValue)
                        var i = 0
                        while (i < 10) {
                            if (sb.length < 95) {
                                putString("install_referrer_$i", sb.toString())
                                break
                            } else {
                                putString("install_referrer_$i", sb.substring(0, 95))
                                sb.delete(0, 95)
                                i++
                            }
                        }
                    }
                    ShopCache.instance.lastShopDir.let {
                        var intallRerrerValue =it ?: "is_null"
                        intallRerrerValue = intallRerrerValue.ifEmpty { "is_empty" }
                        putString("install_referrer_error", intallRerrerValue.run {
                            if (length >= 95) substring(0, 95) else this
                        })
                    }
                })
            }
        }
    }

    /**
     * Always runs on the main thread. The flag is cleared first so reports already queued there
     * are dropped. removeCallbacksAndMessages(null) drops every pending message, and quitSafely
     * lets messages already due finish before the thread ends.
     */
    fun releaseFirstOpenHandler() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post {
                firstOpenActive = false
                runCatching {
                    firstOpenHandler?.removeCallbacksAndMessages(null)
                    firstOpenHandler = null
                    firstOpenThread?.quitSafely()
                    firstOpenThread = null
                }
            }
        } else {
            firstOpenActive = false
            // runCatching swallows any error, so tearing down twice, or before the thread was ever
            // started, is harmless.
            runCatching {
                firstOpenHandler?.removeCallbacksAndMessages(null)
                firstOpenHandler = null
                firstOpenThread?.quitSafely()
                firstOpenThread = null
            }
        }
    }

}
