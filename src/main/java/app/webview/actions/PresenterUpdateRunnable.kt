package app.webview.actions

import com.fenreto.feature.webview.web.WebViewPresenter

/**
 * 标记待更新，然后依次通知更新并刷新视图。
 */
class PresenterUpdateRunnable(val presenter: WebViewPresenter) : Runnable {
    override fun run() {
        // Order kept: the flag is set before notifyUpdate runs, then the views are refreshed.
        presenter.pendingUpdate = true
        presenter.notifyUpdate()
        presenter.refreshViews()
    }
}
