/*
 * Downloads one image from a URL with progress forwarded to the presenter, then inserts it into
 * the gallery as JPEG inside withContext(Dispatchers.IO). A failed download or insert shows an
 * error, reports a prefixed fail code capped at 90 chars together with the screen id, product id
 * and URL, then dismisses the progress dialog. On success the dialog is dismissed, a toast is
 * shown and download_image_success is logged. The single-image type label is used, with false
 * passed to imageTypeLabel, whereas the list variant passes true.
 */
package app.webview.actions

import android.os.Bundle
import com.fenreto.feature.webview.web.WebViewPresenter
import common.R
import app.webbridge.WebJsBridge.Companion as ShareHelper
import appcontext.AppContextHolder
import app.solraren.MediaFileHelper
import app.download.FileResults
import app.download.downloadFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.resources3.ShopCache
import app.statistics.StatisticsReporter

/**
 * saveImage 的协程实现。
 *   ① 在 IO 调度器上使用进度回调下载图片
 *   ② 在 IO 调度器上将图片保存到相册
 *   ③ 成功：隐藏加载、吐司、上报事件
 */
suspend fun saveImage(url: String, screenId: String?, productId: String?, fileType: String, presenter: WebViewPresenter) {
    // 步骤 ① 在 IO 调度器上带进度下载图片
    val dlResult = downloadFile(url) { p -> WebViewPresenter.setDownloadProgress(presenter, p) }
    val dlError = dlResult.error
    val file = dlResult.value

    when {
        // Only a null file counts as failure; the error may still be null, in which case the fixed
        // code is reported.
        file == null -> {
            // 失败：记录错误 → fail_code 截断 → 上报 → 隐藏加载
            FileResults.showDownloadError(dlError, R.string.web_save_failed_try_again)
            // For example, a SocketTimeoutException with message "timeout" yields
            // "sifd_SocketTimeoutException: timeout".
            var failCode: String? = dlError?.let { "sifd_" + it.javaClass.simpleName + ": " + it.message } ?: "save_image_fail_download"
            // Anything of 90 chars or more is cut to its first 90, so a 150-char code keeps 90.
            if ((failCode?.length ?: 0) >= 90) {
                failCode = failCode?.substring(0, 90)
            }
            ShareHelper.reportDownloadFailure(screenId, productId, failCode, ShareHelper.imageTypeLabel(false, fileType), url ?: "")
            presenter.dismissProgressDialog()
        }
        else -> {
            // 步骤 ② 将下载的文件保存到相册
            val saveResult = withContext(Dispatchers.IO) {
                MediaFileHelper.insertImageToGallery(
                    AppContextHolder.getContext(),
                    file,
                    "image/jpeg",
                    ShopCache.getCachedPath() ?: "",
                    "" + System.currentTimeMillis() + file.name,
                )
            }
            val saveError = saveResult.error

            when {
                // A null value is a failure regardless of whether an error object is present.
                saveResult.value == null -> {
                    // 失败：记录错误 → fail_code 截断 → 上报 → 隐藏加载
                    FileResults.showDownloadError(saveError, R.string.web_save_failed_try_again)
                    var failCode: String? = saveError?.let { "siftg_" + it.javaClass.simpleName + ": " + it.message } ?: "save_image_fail_to_gallery"
                    if ((failCode?.length ?: 0) >= 90) {
                        failCode = failCode?.substring(0, 90)
                    }
                    ShareHelper.reportDownloadFailure(screenId, productId, failCode, ShareHelper.imageTypeLabel(false, fileType), url ?: "")
                    presenter.dismissProgressDialog()
                }
                else -> {
                    // 成功：隐藏加载 → 吐司 → 上报（screenId、productId 非空时附带）
                    presenter.dismissProgressDialog()
                    ShareHelper.showToast(R.string.web_pictures_save_success)
                    StatisticsReporter.logFirebaseEvent("download_image_success", Bundle().apply {
                        // Any throw inside this block is swallowed, so the event is still logged
                        // with whatever keys were put before it.
                        runCatching {
                            putString("image_type", ShareHelper.imageTypeLabel(false, fileType))
                            // screenId must fit Int; a value such as "3000000000" throws, and
                            // productId is then skipped.
                            if (screenId != null) putInt("picture_id", screenId.toInt())
                            // productId is parsed as Long, so larger numeric ids are accepted here
                            // than for picture_id.
                            if (productId != null) putLong("productId", productId.toLong())
                        }
                    })
                }
            }
        }
    }
}
