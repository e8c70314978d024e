/*
 * Turns the two outcomes of a ShareSelectDialog into share requests on EventBus. Choosing the
 * option reports share_video_click and posts a ShareVideoWebEvent. Dismissing the dialog reports
 * share_image_click and posts a ShareImageWebEvent. Both events copy key, product, WhatsApp, price
 * and page fields from the ShareSelectEvent given at construction.
 */
package app.webview.actions

import app.event2.ShareImageWebEvent
import app.event2.ShareSelectEvent
import app.event2.ShareVideoWebEvent
import app.picker.ShareSelectDialog
import app.download.EventBus
import com.fenreto.feature.webview.web.WebViewActivity

class ShareClickListener(
    private val activity: WebViewActivity,
    private val shareData: ShareSelectEvent
) : ShareSelectDialog.ShareSelectListener {

    override fun onOptionSelected() {
        activity.reportShareClick(shareData.productId, "share_video_click", shareData.fromPage)
        // The video event takes the literal "false" in the position after videoType.
        val e = ShareVideoWebEvent(shareData.key, shareData.productText, shareData.videoUrl, shareData.indexStr, shareData.productId, shareData.whatsAppStr, shareData.productPrice, shareData.videoType, "false",shareData.fromPage)
        EventBus.post(ShareVideoWebEvent::class.java, e)
    }

    override fun onDismissed() {
        // Dismissing the dialog, rather than picking a second option, is what leads to the image
        // share.
        activity.reportShareClick(shareData.productId, "share_image_click", shareData.fromPage)
        val e = ShareImageWebEvent(shareData.key, shareData.productText, shareData.imageUrlArray, shareData.indexStr, shareData.productId, shareData.whatsAppStr, shareData.productPrice, shareData.imageType, shareData.fromPage)
        EventBus.post(ShareImageWebEvent::class.java, e)
    }
}
