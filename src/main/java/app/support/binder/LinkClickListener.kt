/*
 * Forwards a tapped link's url and view, with the holder's current adapter position, to the
 * delegate callback.
 */
package app.support.binder

import android.view.View

internal class LinkClickListener(private val delegate: LinkTextDelegate, private val holder: LinkTextDelegate.LinkTextHolder) : (String, View) -> Unit {
    override fun invoke(url: String, view: View) = delegate.linkUrlClickCallback(holder.adapterPosition, url, view)
}
