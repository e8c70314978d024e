package app.webview.actions

import com.fenreto.feature.webview.web.WebViewPresenter

/**
 * 标记首次打开追踪开始，上报开始事件并启动计时线程。
 */
class PresenterUpdateRunnable(val presenter: WebViewPresenter) : Runnable {
    override fun run() {
        // Order kept: tracking is flagged active, the start is reported, then the first-open thread starts.
        presenter.firstOpenActive = true
        WebViewPresenter.reportFirstOpenStart(presenter)
        WebViewPresenter.startFirstOpenThread(presenter)
    }
}
