/*
 * Sets the activity's pendingData to null each time it is invoked.
 */
package app.webview.actions

import com.fenreto.feature.webview.web.WebViewActivity

class ClearBannerAction(
    private val activity: WebViewActivity
) : () -> Unit {

    override fun invoke() {
        activity.pendingData = null
    }

}
