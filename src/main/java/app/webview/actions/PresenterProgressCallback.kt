/*
 * Converts the callback's numeric argument to an Int for the presenter's download progress. A null
 * or non-numeric argument throws.
 */
package app.webview.actions

import com.fenreto.feature.webview.web.WebViewPresenter

class PresenterProgressCallback(
    private val presenter: WebViewPresenter
) : (Any?) -> Unit {

    override fun invoke(downloadIndex: Any?) {
        val index = (downloadIndex as Number).toInt()
        WebViewPresenter.setDownloadProgress(presenter, index)
    }
}
