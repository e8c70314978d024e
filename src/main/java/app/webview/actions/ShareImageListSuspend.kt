/*
 * Downloads a list of images with progress, inserts them into the gallery, hands the resulting URI
 * array to the caller and then dismisses the progress dialog. No error is shown or reported here;
 * failures appear only as null entries in the array.
 */
package app.webview.actions

import android.net.Uri
import com.fenreto.feature.webview.web.WebViewPresenter
import appcontext.AppContextHolder
import app.download.FileResults
import app.resources3.ShopCache
import java.io.File

/**
 * shareImageList 的协程实现：
 *   ① FileResults.downloadFiles（带进度）
 *   ② 写入相册（IO）
 * 不论成功与否，都经由 [uriCallback] 交回 URI 数组，然后隐藏加载。
 */
suspend fun shareImageList(imagePaths: List<String>?, presenter: WebViewPresenter, uriCallback: (Array<Uri?>) -> Unit) {
    val paths = imagePaths ?: emptyList()

    // 步骤 ① 带进度的 FileResults.downloadFiles；无结果时用等长的空数组
    val files = FileResults.downloadFile(paths) { p -> WebViewPresenter.setDownloadProgress(presenter, p) }.let { it.value ?: arrayOfNulls<File>(paths.size) }

    // 步骤 ② 保存到相册；无结果时用等长的空数组
    val uris = insertToGalleryCanRepeat(files, AppContextHolder.getContext(), ShopCache.getCachedPath() ?: "")
        .let { it.value ?: arrayOfNulls<Uri>(files.size) }

    // The callback runs before the dialog is dismissed, and since any entry may be null, it must
    // check each URI.
    uriCallback(uris)
    presenter.dismissProgressDialog()
}
