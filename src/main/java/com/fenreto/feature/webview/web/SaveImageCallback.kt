/*
 * Handles the permission result for saving one image that arrives as encoded data rather than a
 * URL. The popup is logged with no index or product. On a grant, it checks the storage of the
 * cache directory, reports a storage error to the page if that fails, and otherwise logs a
 * download_image event, shows the progress dialog and runs saveEncodingImage in a main-thread
 * coroutine.
 */
package com.fenreto.feature.webview.web

import android.os.Bundle
import app.resources3.ShopCache
import app.download.FileResults
import app.webview.actions.saveEncodingImage
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.event2.SaveSingleEncodingImageEvent
import app.statistics.StatisticsReporter
import app.webbridge.WebJsBridge

class SaveImageCallback(
    val activity: WebViewActivity,
    val event: SaveSingleEncodingImageEvent
) : (Boolean, Int) -> Unit {
    override fun invoke(granted: Boolean, policy: Int){
        activity.logAccessPopup(policy, null, null)
        if (granted) {
            val cacheDir = ShopCache.instance.getImageSaveCacheDir()
            if (!FileResults.ensureStorage(cacheDir)) {
                // This event carries no index or product, so the failure report uses "0" and an
                // empty product id.
                WebJsBridge.reportDownloadFailure("0", "", "storage not enough", event.imageType, "")
            } else {
                val bundle = Bundle()
                bundle.putString("type", event.type)
                bundle.putString("about", "save_click")
                bundle.putString("from", "app")
                // A single save records an empty picture count.
                bundle.putString("picture_num", "")
                bundle.putString("image_type", event.imageType)
                StatisticsReporter.logFirebaseEvent("download_image", bundle)
                (activity.presenter as WebViewPresenter).showProgressDialog(activity)
                val presenter = activity.presenter
                MainScope().launch { saveEncodingImage(presenter, event.imageCoding, event.imageType) }
            }
        }
    }
}
