/*
 * Handles the result of a download popup for a web image share. The popup access is always logged
 * first. Only when the popup was displayed does it check storage in the shop cache's image save
 * directory, then either start the save-and-share action on the main scope or report a failure.
 */
package com.fenreto.feature.webview.web

import app.event2.ShareImageWebEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.resources3.ShopCache
import app.download.FileResults
import app.webbridge.WebJsBridge.Companion as ShareHelper
import app.webview.actions.saveAndPuzzleAndShare

/**
 * 图片下载回调
 */
class ImageDownloadCallback(
    private val activity: WebViewActivity,
    private val downloadInfo: ShareImageWebEvent,
) : Function2<Boolean, Int, Unit> {

    override fun invoke(isPopupDisplayed: Boolean, statusCode: Int) {
        activity.logAccessPopup(statusCode, downloadInfo.indexStr, downloadInfo.productId)

        // When the popup was not displayed, nothing else happens: there is no save and no failure
        // report.
        if (isPopupDisplayed) {
            val isSpaceAvailable =
                FileResults.ensureStorage(ShopCache.instance.imageSaveCacheDir)
            if (isSpaceAvailable) {
                activity.presenter.showProgressDialog(activity)
                val presenter = activity.presenter
                // The progress dialog is shown before the coroutine starts. A null index, product
                // id, text or page from the event is passed on as an empty string.
                MainScope().launch {
                    saveAndPuzzleAndShare(
                        downloadInfo.imageUrlArray,
                        downloadInfo.indexStr ?: "",
                        downloadInfo.productId ?: "",
                        downloadInfo.imageType,
                        presenter,
                        downloadInfo.whatsAppStr,
                        downloadInfo.productPrice,
                        downloadInfo.productText ?: "",
                        downloadInfo.fromPage ?: ""
                    )
                }
            } else {
                // The image type falls back to "puzzle" when the event carries none.
                ShareHelper.reportDownloadFailure(
                    downloadInfo.indexStr,
                    downloadInfo.productId,
                    "storage not enough",
                    downloadInfo.imageType ?: "puzzle",
                    ""
                )
            }
        }
    }
}
