/*
 * Sets the activity's sharedDialog to null each time it is invoked.
 */
package app.webview.actions

import com.fenreto.feature.webview.web.WebViewActivity

class ClearPendingAction(
    private val activity: WebViewActivity
) : () -> Unit {

    override fun invoke() {
        activity.sharedDialog = null
    }

}
