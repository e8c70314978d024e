package com.fenreto.feature.webview.web

import android.os.Bundle
import app.resources3.ShopCache
import app.core.FileResults
import app.event2.SaveSingleEncodingImageEvent
import app.statistics.StatisticsReporter
import app.webbridge.WebJsBridge

class SaveImageCallback(
    val activity: WebViewActivity,
    val event: SaveSingleEncodingImageEvent
) : (Boolean, Int) -> Unit {
    override fun invoke(granted: Boolean, policy: Int){
        WebViewActivity.logAccessPopup(activity, policy, null, null)
        if (granted) {
            val cacheDir = ShopCache.instance.getImageSaveCacheDir()
            if (!FileResults.hasEnoughSpace(cacheDir)) {
                WebJsBridge.reportDownloadFailure("0", "", "storage not enough", event.imageType, "")
            } else {
                val bundle = Bundle()
                bundle.putString("type", event.type)
                bundle.putString("about", "save_click")
                bundle.putString("from", "app")
                bundle.putString("picture_num", "")
                bundle.putString("image_type", event.imageType)
                StatisticsReporter.logFirebaseEvent("download_image", bundle)
                (activity.getPresenter() as WebViewPresenter).showLoading(activity)
                (activity.getPresenter() as WebViewPresenter).saveEncodingImageSuspend(event.imageCoding, event.imageType)
            }
        }
    }
}
