package com.fenreto.feature.webview.web

import app.event2.SaveImageListAndShareToWhatsAppEvent

class PermissionResultCallback(
    val activity: WebViewActivity,
    val event: SaveImageListAndShareToWhatsAppEvent
) : (Boolean, Int) -> Unit {
    override fun invoke(granted: Boolean, policy: Int) {
        if (granted) {
            (activity.getPresenter() as WebViewPresenter).showLoading(activity)
            (activity.getPresenter() as WebViewPresenter).shareImageListSuspend(FileChooserCallback(activity, event))
        } else {
            WebViewActivity.shareToWhatsApp(activity, null, null, null)
        }
    }
}
