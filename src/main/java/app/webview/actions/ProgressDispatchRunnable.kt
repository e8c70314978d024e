/*
 * Runnable that forwards a captured progress value to the presenter's video download dialog, doing
 * nothing when that dialog is absent.
 */
package app.webview.actions

import com.fenreto.feature.webview.web.WebViewPresenter

/**
 * 把进度转交给保存视频对话框（存在时）。
 */
class ProgressDispatchRunnable(
    val presenter: WebViewPresenter,
    val progress: Int,
) : Runnable {
    override fun run() {
        val dlg = presenter.downloadVideoDialog
        if (dlg != null) dlg.updateProgress(progress)
    }
}
