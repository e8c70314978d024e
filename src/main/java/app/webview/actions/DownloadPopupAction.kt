/*
 * Logs a button_click analytics event tagged with the share event's product id, then shows the
 * presenter's download dialog and starts saving the video that the event describes. All of the
 * video's details come from the ShareVideoWebEvent given at construction.
 */
package app.webview.actions

import android.os.Bundle
import app.event2.ShareVideoWebEvent
import app.statistics.StatisticsReporter
import com.fenreto.feature.webview.web.WebViewActivity

class DownloadPopupAction(
    private val activity: WebViewActivity,
    private val shareData: ShareVideoWebEvent
) : () -> Unit {

    override fun invoke() {
        val bundle = Bundle().apply {
            putString("page_path", "/detail?m=detail_banner")
            putString("event_desc", "video_download_popup")
            putString("product_id", shareData.productId)
        }
        StatisticsReporter.logFirebaseEvent("button_click", bundle)

        activity.presenter.showDownloadVideoDialog(activity)
        // The dialog is shown before the save starts, and the call passes the literal true in the
        // position after videoType.
        activity.presenter.launchSaveVideo(
            shareData.productText,
            shareData.videoUrl,
            shareData.indexStr,
            shareData.productId,
            shareData.videoType,
            true,
            shareData.fromPage
        )
    }
}
