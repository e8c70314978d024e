/*
 * Acts on a permission result: when granted it shows a progress dialog and launches image sharing,
 * and when denied it shares with no images.
 */
package com.fenreto.feature.webview.web

import app.event2.SaveImageListAndShareToWhatsAppEvent
import app.webview.actions.shareImageList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PermissionResultCallback(
    val activity: WebViewActivity,
    val event: SaveImageListAndShareToWhatsAppEvent
) : (Boolean, Int) -> Unit {
    override fun invoke(granted: Boolean, policy: Int) {
        if (granted) {
            (activity.presenter as WebViewPresenter).showProgressDialog(activity)
            val presenter = activity.presenter
            // Launched on a new MainScope, so the work runs on the main dispatcher.
            MainScope().launch { shareImageList(event.imageUrlArray, presenter, FileChooserCallback(activity, event)) }
        } else {
            activity.shareToWhatsApp(null, event.whatsAppNumber, event.message)
        }
    }
}
