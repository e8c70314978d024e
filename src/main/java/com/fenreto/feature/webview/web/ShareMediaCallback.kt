/*
 * Handles the permission result for sharing media. When permission is granted and the cache
 * directory has storage, it shows the activity's shared share-select dialog. When storage is
 * short, it reports a failure to the page, with the image type defaulting to "puzzle". A denial
 * does nothing.
 */
package com.fenreto.feature.webview.web

import app.resources3.ShopCache
import app.download.FileResults
import app.event2.ShareSelectEvent
import app.picker.ShareSelectDialog
import app.webbridge.WebJsBridge
import app.webview.actions.ClearPendingAction
import app.webview.actions.ShareClickListener

class ShareMediaCallback(
    val event: ShareSelectEvent,
    val activity: WebViewActivity
) : (Boolean, Int) -> Unit {
    override fun invoke(granted: Boolean, policy: Int){
        if (granted) {
            val cacheDir = ShopCache.instance.getImageSaveCacheDir()
            if (!FileResults.ensureStorage(cacheDir)) {
                WebJsBridge.reportDownloadFailure(
                    event.indexStr,
                    event.productId,
                    "storage not enough",
                    event.imageType ?: "puzzle",
                    ""
                )
            } else {
                // The share dialog is created once and reused
                val dialog = activity.sharedDialog ?: ShareSelectDialog().apply {
                    // The listener and dismiss callback are set only when the dialog is first
                    // created, so a reused dialog keeps the event it was created with.
                    this.listener = ShareClickListener(this@ShareMediaCallback.activity, event)
                    this.dismissCallback = ClearPendingAction(this@ShareMediaCallback.activity)
                }
                activity.sharedDialog = dialog
                // Skipping show while the dialog is up keeps repeated grants from adding a second
                // fragment under the same tag.
                if (!dialog.isDialogShowing()) {
                    activity.sharedDialog?.show(
                        activity.supportFragmentManager,
                        "showShareVideoOrImageDialog"
                    )
                }
            }
        }

    }
}
