/*
 * Callable that forwards received image URIs with the event's WhatsApp number and message to the
 * activity.
 */
package com.fenreto.feature.webview.web

import android.net.Uri
import app.event2.SaveImageListAndShareToWhatsAppEvent

class FileChooserCallback(
    val activity: WebViewActivity,
    val event: SaveImageListAndShareToWhatsAppEvent
) : (Array<Uri?>) -> Unit {
    override fun invoke(it: Array<Uri?>){
        // Null entries are dropped first.
        activity.shareToWhatsApp(it.filterNotNull(), event.whatsAppNumber, event.message)
    }
}
