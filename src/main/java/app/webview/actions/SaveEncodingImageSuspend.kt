/*
 * Downloads one encoded image, forwarding progress to the presenter, then inserts the file into
 * the gallery as JPEG under the shop cache path. A download failure and a gallery failure take the
 * same steps: show an error, report a prefixed fail code capped at 90 chars, then dismiss the
 * progress dialog. On success the dialog is dismissed first, then a toast is shown and an
 * analytics event is logged. This is a suspend function, so it must be called from a coroutine,
 * and the gallery insert runs on whatever dispatcher the caller uses.
 */
package app.webview.actions

import android.os.Bundle
import com.fenreto.feature.webview.web.WebViewPresenter
import common.R
import app.webbridge.WebJsBridge.Companion as ShareHelper
import appcontext.AppContextHolder
import app.solraren.MediaFileHelper
import app.download.FileResults
import app.download.downloadEncodingFile
import app.resources3.ShopCache
import app.statistics.StatisticsReporter

/**
 * saveEncodingImage 协程实现。
 *
 * 步骤：
 * ① FileResults.downloadFile —— 带进度回调下载，失败码前缀 "sefd_"
 * ② MediaFileHelper.insertImageToGallery —— 写入相册，失败码前缀 "seftg_"
 */
suspend fun saveEncodingImage(presenter: WebViewPresenter, src: String, fileType: String) {
    // 步骤 ① 带进度下载图片
    val dlResult = downloadEncodingFile(src) { progress -> WebViewPresenter.setDownloadProgress(presenter, progress) }
    // Only a null value selects the failure branch, even when error is also null; a set error
    // alongside a non-null file is ignored.
    val file = dlResult.value
    val dlError = dlResult.error
    when {
        file != null -> {
            // 步骤 ② 写入相册（在当前调度器上直接调用）
            val saveResult = MediaFileHelper.insertImageToGallery(
                AppContextHolder.getContext(),
                file,
                "image/jpeg",
                ShopCache.getCachedPath() ?: "",
                "" + System.currentTimeMillis() + file.name,
            )
            // The display name is the current millis followed by the file name, so saving the same
            // file twice yields different names unless both saves happen in the same millisecond.
            val saveError = saveResult.error
            when {
                saveResult.value != null -> {
                    // 成功：隐藏加载 → 吐司 → 上报事件
                    presenter.dismissProgressDialog()
                    ShareHelper.showToast(R.string.web_pictures_save_success)
                    StatisticsReporter.logFirebaseEvent("download_image_success", Bundle().apply { runCatching { putString("image_type", fileType) } })
                }
                else -> {
                    // 失败：报错 → 构建 fail_code（截断至 90 字符）→ 上报 → 隐藏加载
                    FileResults.showDownloadError(saveError, R.string.web_save_failed_try_again)
                    // With a null error the fixed code is used; otherwise an IOException with
                    // message "x" gives "seftg_IOException: x".
                    var failCode: String? = saveError?.let { "seftg_" + it.javaClass.simpleName + ": " + it.message } ?: "save_encoding_fail_to_gallery"
                    // Caps the code at 90 chars: a 120-char code keeps its first 90, and a code of
                    // exactly 90 chars is unchanged.
                    if ((failCode?.length ?: 0) >= 90) {
                        failCode = failCode?.substring(0, 90)
                    }
                    // fileType is passed as given, not through imageTypeLabel, and no screen id,
                    // product id or URL is sent.
                    ShareHelper.reportDownloadFailure(null, null, failCode, fileType, "")
                    presenter.dismissProgressDialog()
                }
            }
        }
        else -> {
            // 失败：记录错误 → 构建 fail_code（截断至 90 字符）→ 上报
            FileResults.showDownloadError(dlError, R.string.web_save_failed_try_again)
            var failCode: String? = dlError?.let { "sefd_" + it.javaClass.simpleName + ": " + it.message } ?: "save_encoding_fail_download"
            if ((failCode?.length ?: 0) >= 90) {
                failCode = failCode?.substring(0, 90)
            }
            ShareHelper.reportDownloadFailure(null, null, failCode, fileType, "")
            presenter.dismissProgressDialog()
        }
    }
}
