/*
 * Runnable that writes a captured progress value into the presenter's progress dialog bar, skipped
 * unless the dialog exists and is currently showing.
 */
package app.webview.actions

import com.fenreto.feature.webview.web.WebViewPresenter

/**
 * 保存图片对话框正在显示时，把进度写入它的进度条。
 */
class ProgressUpdateRunnable(
    val presenter: WebViewPresenter,
    val progress: Int,
) : Runnable {
    override fun run() {
        val dlg = presenter.progressDialog
        if (dlg != null && dlg.isShowing()) {
            dlg.binding.progressBar.setProgress(progress)
        }
    }
}
