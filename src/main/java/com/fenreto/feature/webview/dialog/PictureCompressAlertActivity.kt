/*
 * Takes a picked image and a search URL from the intent and runs the image through a 384 by 384
 * request on the IO dispatcher, which writes a file into an img_compress folder. It then logs a
 * "button_click" statistics event with the result and the time taken. On success it rebuilds the
 * search URL with a fresh id and the file name and opens it on the "/web/normal" route. On any
 * failure it only finishes.
 */
package com.fenreto.feature.webview.dialog

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBindings
import app.statistics.StatisticsReporter
import app.resources3.ResourceLayouts as LayoutIds
import app.webbridge.ResourceIds
import base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils
import compress.FileStreamOpener
import compress.GetRequestTask
import compress.InputStreamSource2
import compress.RequestListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import nav.routes.RouteNavigator
import databinding.FaqReplyItemBinding
import java.io.File
import java.util.UUID

@Route(path = "/web/compress")
class PictureCompressAlertActivity : BaseActivity() {

    /**
     * Since super is never called, the screen can only close through the finish calls in
     * initViews.
     */
    override fun onBackPressed() {
        //阻断掉回退响应
    }

    /**
     * If the progress bar id is missing, this throws at once, naming the missing resource, so a
     * broken layout fails here and not later.
     */
    override fun createContentView(): View {
        val view = layoutInflater.inflate(LayoutIds.activity_compress_pic, null, false)
        val progressId = ResourceIds.pro_cache_circle
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, progressId)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(progressId))
        return FaqReplyItemBinding(view as FrameLayout, progressBar).rootView
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val localMedia = intent.getParcelableExtra<LocalMedia>("ex_local_media")
        val searchUrl = intent.getStringExtra("pic_search_url")
        // Both extras are required: missing media or a null or empty URL closes the screen before
        // any work starts.
        if (localMedia == null || TextUtils.isEmpty(searchUrl)) {
            finish()
            return
        }
        MainScope().launch {
            // Taken before the flow starts, so the reported duration covers path lookup, folder
            // creation and the request.
            val startTime = System.currentTimeMillis()
            flow {
                val path =
                    if (SdkVersionUtils.checkedAndroid_Q()) {
                        localMedia.androidQToPath
                    } else {
                        localMedia.path
                    }
                val compressDir =
                    File(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) dataDir else cacheDir.parentFile, "img_compress")
                if (!compressDir.exists()) {
                    compressDir.mkdirs()
                }
                val compress = InputStreamSource2(FileStreamOpener, path)
                val requestBuilder = RequestListView(this@PictureCompressAlertActivity, compress).apply {
                    outPath = compressDir.absolutePath
                    enableOriginal = false
                    targetWidth = 384
                    targetHeight = 384
                    maxFileSize = 1024 * 1024 * 0L
                }
                val file =
                    runBlocking {
                        GetRequestTask(requestBuilder).invoke()
                    } as File
                if (file.exists()) {
                    // Only the file name is passed on; the empty string is the failure signal used
                    // below.
                    this.emit(file.name)
                } else {
                    this.emit("")
                }
            }.flowOn(Dispatchers.IO)
                .catch { emit("") }
                .collect {
                    // The same 32-hex-character id goes into both the event and the URL, which
                    // ties the two together.
                    val uniqueId = UUID.randomUUID().toString().replace("-", "")
                    val duration = System.currentTimeMillis() - startTime
                    val isSuccess = it.length > 0
                    val msg = if (it.isEmpty()) "compress failed" else ""
                    val args: Bundle = android.os.Bundle().apply {
                        putString("type", "pic_search")
                        putString("about", "compress")
                    }
                    args.putString("duration", duration.toString());
                    args.putString("duration", duration.toString());
                    args.putString("result", if (isSuccess) "success" else "fail");
                    args.putString("unique_id", uniqueId);
                    args.putString("pic_from", if (localMedia.isCamraPic) "camera" else "album"); //camera //album
                    args.putString("fail_reason", msg)
                    StatisticsReporter.logFirebaseEvent("button_click", args)
                    if (it.isEmpty()) {
                        finish()
                    } else {
                        // Cannot be null here because of the check at the start of initViews.
                        val oriUri = Uri.parse(searchUrl!!)
                        val resultSearchUri = Uri.Builder()
                        resultSearchUri.scheme(oriUri.scheme)
                        resultSearchUri.authority(oriUri.authority)
                        val lastPathSegment = oriUri.lastPathSegment
                        if (lastPathSegment != null) {
                            // The id replaces the last segment text in the whole URL, and only the
                            // path is kept; for example, "/search/abc" becomes "/search/<id>".
                            resultSearchUri.path(Uri.parse(searchUrl.replace(lastPathSegment, uniqueId)).path)
                        } else {
                            // With no last segment, the id is appended as a new segment instead.
                            resultSearchUri.path(oriUri.path)
                            resultSearchUri.appendPath(uniqueId)
                        }
                        // Copies the original query; for a repeated name, only its first value is
                        // kept.
                        oriUri.queryParameterNames.forEach { queryName ->
                            resultSearchUri.appendQueryParameter(queryName, oriUri.getQueryParameter(queryName))
                        }
                        resultSearchUri.appendQueryParameter("image_url", "https://images.example/android_local_compress/$it")
                        resultSearchUri.appendQueryParameter("from", if (localMedia.isCamraPic) "camera" else "album") //camera //album
                        // Finishing after navigating keeps this screen out of the back stack.
                        RouteNavigator.buildPostcard("/web/normal").withString("web_url", resultSearchUri.build().toString()).navigation()
                        finish()
                    }
                }
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
