/*
 * Link span whose clicks go to an optional callback, falling back to ExternalLinkHandler.openUrl
 * when none is set.
 */
package app.support

import android.text.style.URLSpan
import android.view.View

class ClickableUrlSpan(
    private val url: String,
    private val onClick: ((url: String, view: View) -> Unit)?
) : URLSpan(url) {
    override fun onClick(widget: View) { onClick?.invoke(url, widget) ?: ExternalLinkHandler.openUrl(url) }
}
