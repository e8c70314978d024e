/*
 * Downloads several images with progress forwarded to the presenter, then inserts them all into
 * the gallery under the shop cache path. Either stage counts as failed when its result array is
 * empty or holds any null entry. A failure shows an error, reports a capped, prefixed fail code
 * with screen id "0" and the first path, then dismisses the dialog. A success dismisses the
 * dialog, shows a toast and logs an analytics event with the list image-type label and any ids
 * that parse.
 */
package app.webview.actions

import android.net.Uri
import android.os.Bundle
import com.fenreto.feature.webview.web.WebViewPresenter
import common.R
import app.webbridge.WebJsBridge.Companion as ShareHelper
import appcontext.AppContextHolder
import app.download.FileResults
import app.resources3.ShopCache
import app.statistics.StatisticsReporter
import java.io.File

/**
 * saveImageList 的协程实现。
 *   ① 带进度下载全部文件
 *   ② 将所有文件批量写入相册（在 IO 上）
 *   ③ 成功：隐藏加载、吐司并上报 download_image_success
 */
suspend fun saveImageList(imagePaths: List<String>?, productId: String?, fileType: String, presenter: WebViewPresenter, screenId: String?) {
    // A null list is treated as empty, which later lands in the failure branch because the files
    // array is empty.
    val paths = imagePaths ?: emptyList()

    // 步骤 ① FileResults.downloadFiles（进度）
    val dlResult = FileResults.downloadFile(paths) { p -> WebViewPresenter.setDownloadProgress(presenter, p) }
    val dlError = dlResult.error
    // A missing value becomes an all-null array of the input size, so the null check below treats
    // it as a failure.
    val files = dlResult.value ?: arrayOfNulls<File>(paths.size)

    when {
        // All-or-nothing: one missing file fails the whole batch, and no gallery insert is
        // attempted.
        files.isEmpty() || files.contains(null) -> {
            // 失败：记录错误 → 构建 fail_code（截断至 90 字符）→ 上报
            FileResults.showDownloadError(dlError, R.string.web_save_failed_try_again)
            var failCode: String? = dlError?.let { "silfd_" + it.javaClass.simpleName + ": " + it.message } ?: "save_image_list_fail_download"
            if ((failCode?.length ?: 0) >= 90) {
                failCode = failCode?.substring(0, 90)
            }
            // The first path is used as the reported URL, or "" when the list is empty.
            ShareHelper.reportDownloadFailure("0", productId, failCode, ShareHelper.imageTypeLabel(true, fileType), paths.getOrNull(0) ?: "")
            presenter.dismissProgressDialog()
        }
        else -> {
            // 步骤 ② 将所有图片保存到相册（在 IO 上）
            val saveResult = insertToGalleryCanRepeat(files, AppContextHolder.getContext(), ShopCache.getCachedPath() ?: "")
            val saveError = saveResult.error
            // As with the download, a missing value becomes an all-null array so the check below
            // catches it.
            val uris = saveResult.value ?: arrayOfNulls<Uri>(files.size)

            when {
                // A single null URI reports the whole batch as failed, even if other images were
                // already inserted.
                uris.isEmpty() || uris.contains(null) -> {
                    // 失败：记录错误（silftg_）→ 上报 → 隐藏加载
                    FileResults.showDownloadError(saveError, R.string.web_save_failed_try_again)
                    var failCode: String? = saveError?.let { "silftg_" + it.javaClass.simpleName + ": " + it.message } ?: "save_image_list_fail_to_gallery"
                    if ((failCode?.length ?: 0) >= 90) {
                        failCode = failCode?.substring(0, 90)
                    }
                    ShareHelper.reportDownloadFailure("0", productId, failCode, ShareHelper.imageTypeLabel(true, fileType), paths.getOrNull(0) ?: "")
                    presenter.dismissProgressDialog()
                }
                else -> {
                    // 成功：隐藏加载 → 吐司 → 上报（screenId、productId 非空时附带）
                    presenter.dismissProgressDialog()
                    ShareHelper.showToast(R.string.web_pictures_save_success)
                    StatisticsReporter.logFirebaseEvent("download_image_success", Bundle().apply {
                        // runCatching keeps the event logged even when an id is not numeric; for
                        // example, screenId "abc" throws in toInt, so productId is never added,
                        // while image_type is already set.
                        runCatching {
                            putString("image_type", ShareHelper.imageTypeLabel(true, fileType))
                            if (screenId != null) putInt("picture_id", screenId.toInt())
                            if (productId != null) putLong("productId", productId.toLong())
                        }
                    })
                }
            }
        }
    }
}
