/*
 * Downloads the image urls and reports progress to the presenter, then takes one of three paths.
 * If any file is missing, it shows a failure message, reports the failure through WebJsBridge and
 * dismisses the progress dialog. If a WhatsApp string or a price is given, it opens the puzzle
 * route with the files that were saved. Otherwise it shows a success toast and passes the files to
 * the presenter's save handler.
 */
package app.webview.actions

import app.download.FileResults
import app.webbridge.R.string as StringRes
import app.webbridge.WebJsBridge
import com.fenreto.feature.webview.web.WebViewPresenter
import nav.routes.RouteNavigator

suspend fun saveAndPuzzleAndShare(
    fetchImgs: List<String>?,
    indexStr: String,
    product_id: String,
    imageType: String?,
    presenter: WebViewPresenter,
    whatsAppStr: String?,
    productPrice: String?,
    productText: String,
    fromPage: String,
) {
    val imgFiles = FileResults.downloadFile(
        fetchImgs ?: emptyList(),
        PresenterProgressCallback(presenter)
    )
    val error = imgFiles.error
    // With no downloaded value, an all-null array of the requested length is used, so the check
    // below counts it as a failure. A null url list gives length 0, which also fails.
    val imgFilesArray = imgFiles.value ?: arrayOfNulls(fetchImgs?.size ?: 0)
    if (imgFilesArray.isEmpty() || imgFilesArray.contains(null)) {
        FileResults.showDownloadError(error, StringRes.web_save_failed_try_again)
        // For example, an IOException with the message "timeout" becomes "pfd_IOException:
        // timeout". It is then cut to 90 characters when reported.
        val eventDesc = error?.let { "pfd_" + it.javaClass.simpleName + ": " + it.message }
            ?: "puzzle_fail_download"

        WebJsBridge.Companion.reportDownloadFailure(
            indexStr,
            product_id,
            eventDesc.take(90),
            imageType ?: "puzzle",
            fetchImgs?.getOrNull(0) ?: ""
        )
        presenter.dismissProgressDialog()
    } else {
        if (whatsAppStr != null || productPrice != null) {
            val imagePaths = arrayListOf<String>()
            imgFilesArray.forEach { file ->
                val isValidFile = file != null && try {
                    file.exists() && file.isFile && file.length() > 0L
                } catch (e: Throwable) {
                    false
                }
                if (isValidFile) {
                    imagePaths.add(file!!.absolutePath)
                }
            }
            presenter.dismissProgressDialog()
            // Any navigation failure is swallowed, and the progress dialog has already been
            // dismissed by this point.
            runCatching {
                RouteNavigator.buildPostcard("/puzzle/puzzle")
                    .withStringArrayList("file_paths", imagePaths)
                    .withString("from_page", fromPage)
                    .withString("index_str", indexStr)
                    .withString("product_desc", productText)
                    .withString("product_id", product_id)
                    .withString("whats_app_Str", whatsAppStr)
                    .withString("product_price", productPrice)
                    .withString("image_type", imageType)
                    .navigation()
            }
        } else {
            WebJsBridge.showToast(StringRes.web_pictures_save_success)
            // requireNoNulls cannot throw here, because any array containing null went to the
            // failure branch above.
            WebViewPresenter.handleImageSaveResult(
                presenter,
                imgFilesArray.requireNoNulls(),
                productText,
                indexStr,
                product_id,
                imageType,
                fromPage
            )
        }
    }
}
