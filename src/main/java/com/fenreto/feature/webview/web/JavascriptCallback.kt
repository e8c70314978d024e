/*
 * Forwards each volume change to the page by calling the JavaScript function named in the event,
 * with the progress as a quoted string argument.
 */
package com.fenreto.feature.webview.web

import app.event2.VolumeReceiverEvent

/**
 * Webview音量监听接口实现
 */
class JavascriptCallback(private val activity: WebViewActivity, private val jsInfo: VolumeReceiverEvent) :
    WebViewActivity.VolumeListener {
    override fun onVolumeChanged(progress: Int) {
        activity.binding.webView.loadUrl("javascript:" + jsInfo.registerMethodName + "('" + progress + "')")
    }
}
