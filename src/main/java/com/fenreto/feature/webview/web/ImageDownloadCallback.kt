package com.fenreto.feature.webview.web

import app.event2.ShareImageWebEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.resources3.ShopCache
import storage.FileResults
import app.webbridge.ShareHelper

/**
 * 图片下载回调
 */
class ImageDownloadCallback(
    private val activity: WebViewActivity,
    private val downloadInfo: ShareImageWebEvent,
) : Function2<Boolean, Int, Unit> {

    /**
     * The access popup is logged on every call. Nothing else happens when isPopupDisplayed is
     * false.
     */
    override fun invoke(isPopupDisplayed: Boolean, statusCode: Int) {
        activity.logAccessPopup(statusCode, downloadInfo.indexStr, downloadInfo.productId)

        if (isPopupDisplayed) {
            val isSpaceAvailable =
                FileResults.hasEnoughSpace(ShopCache.instance.imageSaveCacheDir)
            if (isSpaceAvailable) {
                activity.presenter.prepareImageSave(activity)
                // The coroutine uses the presenter read here, the one prepareImageSave was called
                // on.
                val presenter = activity.presenter
                MainScope().launch {
                    presenter.saveAndPuzzleAndShare(
                        downloadInfo.imageUrlArray,
                        downloadInfo.indexStr,
                        downloadInfo.productId,
                        downloadInfo.imageType,
                        downloadInfo.whatsAppStr,
                        downloadInfo.productPrice,
                        downloadInfo.productText,
                        downloadInfo.fromPage
                    )
                }
            } else {
                // No save is tried. A null imageType is reported as "puzzle".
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
