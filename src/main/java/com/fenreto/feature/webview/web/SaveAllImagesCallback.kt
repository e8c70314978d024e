/*
 * Handles the permission result for saving every image of a product. The popup outcome is always
 * logged. When permission is granted, it checks that the image cache directory has storage. On
 * failure it reports a storage error to the page. Otherwise it logs a download_image analytics
 * event, shows the progress dialog and starts saveImageList in a main-thread coroutine. A denial
 * does nothing beyond the log.
 */
package com.fenreto.feature.webview.web

import android.os.Bundle
import app.resources3.ShopCache
import app.download.FileResults
import app.webview.actions.saveImageList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.event2.SaveImageListEvent
import app.statistics.StatisticsReporter
import app.webbridge.WebJsBridge

class SaveAllImagesCallback(
    val activity: WebViewActivity,
    val event: SaveImageListEvent
) : (Boolean, Int) -> Unit {
    override fun invoke(granted: Boolean, policy: Int){
        activity.logAccessPopup(policy, event.indexStr, event.productId)
        if (granted) {
            val cacheDir = ShopCache.instance.getImageSaveCacheDir()
            if (!FileResults.ensureStorage(cacheDir)) {
                WebJsBridge.reportDownloadFailure(
                    event.indexStr,
                    event.productId,
                    "storage not enough",
                    WebJsBridge.imageTypeLabel(true, event.imageType),
                    "")
            } else {
                val bundle = Bundle()
                bundle.putString("type", event.type)
                bundle.putString("about", "save_all_click")
                bundle.putString("from", "app")
                // A non-numeric id throws and is swallowed. Because putInt comes first, index
                // "abc" skips both ids, while index "3" with product "abc" records only picture_id
                // 3.
                try {
                    event.indexStr?.let{
                        bundle.putInt("picture_id", it.toInt())
                    }
                    event.productId?.let{
                        bundle.putLong("product_id", it.toLong())
                    }
                } catch (t: Throwable) {}
                val urlArray = event.imageUrlArray
                // A null URL array is recorded as the text "null".
                bundle.putString("picture_num", "${urlArray?.size}")
                bundle.putString("image_type", event.imageType)
                StatisticsReporter.logFirebaseEvent("download_image", bundle)
                (activity.presenter as WebViewPresenter).showProgressDialog(activity)
                val presenter = activity.presenter
                MainScope().launch { saveImageList(urlArray, event.productId, event.imageType ?: "", presenter, event.indexStr) }
            }
        }
    }
}
