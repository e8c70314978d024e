/*
 * When the message is not null, shows it as a toast, but only if the presenter's view is a
 * SaveResultView.
 */
package app.webview.actions

import com.fenreto.feature.webview.web.WebViewPresenter

class PresenterNotifyAction(
    private val message: String?,
    private val presenter: WebViewPresenter
) : () -> Unit {

    override fun invoke() {
        message?.let { msg ->
            (presenter.view as? SaveResultView)?.showToast(msg)
        }
    }
}
