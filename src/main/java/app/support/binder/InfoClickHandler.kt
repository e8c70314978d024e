/*
 * Opens the targetUrl of the holder's current message's realPic on click; requireNotNull throws if
 * no realPic is set.
 */
package app.support.binder

import android.view.View
import app.chat.Message2
import app.support.ExternalLinkHandler

internal class InfoClickHandler(private val holder: RealPicDelegate.RealPicHolder) :
    Function1<View, Unit> {
    override operator fun invoke(view: View) {
        val message = holder.item as Message2
        val realPic = requireNotNull(message.realPic)
        ExternalLinkHandler.openUrl(realPic.targetUrl)
    }
}
