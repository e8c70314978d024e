/*
 * Sets WebViewPresenter.progressDialog to null whenever that dialog is dismissed.
 */
package listener

import android.content.DialogInterface
import com.fenreto.feature.webview.web.WebViewPresenter

/**
 * Drops the web presenter's reference to its save-progress dialog once the dialog is gone, so the
 * next save makes a new one.
 */
class DismissListener(private val presenter: WebViewPresenter) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        presenter.progressDialog = null
    }
}
