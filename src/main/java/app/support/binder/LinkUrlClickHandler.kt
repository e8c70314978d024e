/*
 * Forwards a tapped link's URL and view to the delegate's link callback, adding the row's adapter
 * position, which is read when the tap happens.
 */
package app.support.binder

import android.view.View

class LinkUrlClickHandler(
    private val delegate: SupportLinkDelegate,
    private val viewHolder: SupportLinkDelegate.LinkViewHolder
) : (String, View) -> Unit {

    override fun invoke(url: String, view: View) {
        delegate.myLinkUrlClickCallback(viewHolder.adapterPosition, url, view)
    }
}
