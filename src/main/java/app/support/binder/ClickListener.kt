/*
 * Forwards a tap on a guess-ask item to the holder's myRefreshCallback with the holder's current
 * item, skipping items whose sortOrder is 1.
 */
package app.support.binder

import android.view.View
import app.chat.Message2

class ClickListener(private val holder: GuessAskBinder.GuessAskHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        val item = holder.item
        if ((item as Message2).sortOrder != 1) {
            holder.myRefreshCallback.invoke(item)
        }
    }
}
