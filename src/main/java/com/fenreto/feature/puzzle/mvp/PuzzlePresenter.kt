/*
 * Saves a batch of puzzle image files into the device gallery in the background, then either
 * reports the failure or opens the share route with the resulting URIs. saveFilesAndShare starts
 * on the main scope and filters the input paths to real, non-empty files. It runs the gallery
 * insert on the IO dispatcher, then comes back to the main thread to update the view, show a toast
 * and navigate. Failures, whether returned by the insert or thrown, are logged through
 * reportDownloadFailure, which adds network and free-storage details.
 */
package com.fenreto.feature.puzzle.mvp

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.StatFs
import android.widget.Toast
import appcontext.AppContextHolder
import app.resources3.ShopCache
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.download.FileResults
import app.download.NetworkInfoProvider
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.DefaultModel as BaseModel
import mvp.MvpModel
import app.puzzle.InsertToGalleryContinuation
import app.puzzle.PuzzleView
import app.ids.StringIds
import nav.routes.RouteNavigator
import app.statistics.StatisticsReporter

class PuzzlePresenter : PresenterAdapter<PuzzleView, MvpModel>() {

    override fun createModel(): MvpModel = BaseModel(1)

    /**
     * Returns the launched Job, and the work starts at once. Input order is kept: a path that is
     * null, empty, missing, a directory or zero bytes becomes a null slot rather than being
     * dropped, so positions still line up with indexStr.
     */
    fun saveFilesAndShare(
        filePathArray: Array<String?>,
        puzzleMode: Int,
        indexStr: String,
        productText: String,
        productIdStr: String,
        imageType: String?,
        sharePrice: String? = null,
        userWhatsApp: String? = null,
        userDesc: String? = null,
        fromPage: String? = null
    ): Job = MainScope().launch {
        try {
            val filePaths = filePathArray
            val files = arrayOfNulls<File>(filePaths.size)
            for (i in filePaths.indices) {
                val path = filePaths[i]
                // If the file checks themselves throw, runCatching turns that slot into null as
                // well.
                files[i] = if (path.isNullOrEmpty()) null else runCatching {
                    File(path).takeIf { it.exists() && it.isFile && it.length() > 0 }
                }.getOrNull()
            }
            val context: Context = AppContextHolder.getContext()
            // A missing cached path becomes an empty album name rather than stopping the save.
            val albumName = ShopCache.getCachedPath() ?: ""
            // Only the gallery insert leaves the main thread. Everything after withContext runs on
            // the main dispatcher again, where the view calls and Toast run.
            val result: FileResults.FileResult<Array<Uri?>> = withContext(Dispatchers.IO) {
                InsertToGalleryContinuation(files, context, albumName).insertToGallery()
            }
            val exception = result.error
            var uris = result.value
            // A null result value is replaced by an all-null array of the input size, so the check
            // below counts it as a failure.
            if (uris == null) {
                uris = arrayOfNulls<Uri>(files.size)
            }
            // A single null URI fails the whole batch, so nothing is shared unless every slot got
            // a URI.
            if (uris.isEmpty() || uris.contains(null)) {
                getView()?.onSaveFailed()
                FileResults.showDownloadError(exception ?: Throwable("puzzle1_fail_to_gallery"), StringIds.puzzle_save_failed_try_again)
                // The logged message is capped at 90 characters: a 120-character message keeps
                // characters 0 to 89, while a 40-character one is kept whole because min returns
                // its own length.
                val msg = if (exception == null) "puzzle1_fail_to_gallery"
                else "p1ftg_" + exception.javaClass.simpleName + ": " + exception.message
                reportDownloadFailure(puzzleMode, indexStr, productIdStr,
                    msg.substring(0, min(msg.length.toLong().toDouble(), 90.0).toInt()),
                    imageType)
                return@launch
            }
            val uriArray = ArrayList(uris.filterNotNull())
            // indexStr picks the highlighted image, read against the unfiltered array and then the
            // filtered list. A non-numeric or out-of-range index falls back to the last saved URI.
            val indexUri = runCatching { uris[indexStr.toInt()] ?: uriArray[indexStr.toInt()] }.getOrNull()
                ?: runCatching { uriArray.last() }.getOrNull()
            getView()?.onSaveFailed()
            Toast.makeText(AppContextHolder.getContext(), StringIds.puzzle_pictures_save_success, Toast.LENGTH_SHORT).show()
            // The extra keys here must match the ones ShareActivity reads, including index_ui for
            // the chosen URI and file_uris for the whole list.
            RouteNavigator.buildPostcard("/share/share")
                .withParcelableArrayList("file_uris", uriArray)
                .withString("from_page", fromPage)
                .withInt("puzzle_mode", puzzleMode)
                .withParcelable("index_ui", indexUri)
                .withString("product_desc", productText)
                .withString("product_id", productIdStr)
                .withString("share_price", sharePrice)
                .withString("user_whats_app", userWhatsApp)
                .withString("user_desc", userDesc)
                .withString("image_type", imageType)
                .navigation()
            getView()?.onSaveSuccess()
        } catch (e: Throwable) {
            // Anything thrown above, including by navigation, ends up here. The message always
            // carries the exception type and is cut to 90 characters in the same way.
            e.printStackTrace()
            getView()?.onSaveFailed()
            FileResults.showDownloadError(e, StringIds.puzzle_save_failed_try_again)
            val msg = "p1ftg_" + e.javaClass.simpleName + ": " + e.message
            reportDownloadFailure(puzzleMode, indexStr, productIdStr,
                msg.substring(0, min(msg.length.toLong().toDouble(), 90.0).toInt()),
                imageType)
            getView()?.onSaveSuccess()
        }
    }

    companion object {
        /**
         * Always logs download_image_fail, even if filling the Bundle throws: the empty catch
         * keeps whatever keys were added before the throw. A non-numeric pictureId or productId
         * throws at its conversion and skips the network and storage fields. JvmStatic also
         * exposes it as a static method to Java callers.
         */
        @JvmStatic
        fun reportDownloadFailure(
            templateId: Int, pictureId: String?, productId: String?,
            about: String?, imageType: String?
        ) {
            val params = Bundle()
            try {
                params.putString("image_type", imageType ?: "puzzle")
                params.putInt("template_id", templateId)
                params.putString("about", about)
                if (pictureId != null) params.putInt("picture_id", pictureId.toInt())
                if (productId != null) params.putLong("product_id", productId.toLong())
                params.putString("dns_ip", NetworkInfoProvider.getDnsAndIpInfo())
                params.putString("net_type", NetworkInfoProvider.currentNetwork().name)
                val storagePath = ShopCache.instance.getImageSaveCacheDir()
                // If StatFs fails on the cache directory, the free space is reported as 0.
                val availSize = runCatching { StatFs(storagePath).availableBytes }.getOrElse { it.printStackTrace(); 0L }
                params.putString("storage_size", availSize.toString())
            } catch (e: Throwable) {
            }
            StatisticsReporter.logFirebaseEvent("download_image_fail", params)
        }
    }
}
