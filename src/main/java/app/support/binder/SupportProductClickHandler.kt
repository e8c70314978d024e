/*
 * Handles taps on a product card and tells the copy and view buttons apart by view id. Copy puts
 * the product ID on the clipboard, reports DefaultState to the holder's card callback, and shows a
 * confirmation toast only if the copy worked. View reports AlternateState, opens the product's
 * target URL and adds the product ID to ZendeskSupportManager.requestIdSet. A tap on any other
 * view id does nothing.
 */
package app.support.binder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import appcontext.AppContextHolder as NipAppContext
import popup.PopupDialog
import app.chat.Message2
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import app.support.ExternalLinkHandler
import app.support.ZendeskSupportManager
import support.ui.SupportState

class SupportProductClickHandler(private val holder: ProductBinder.ProductViewHolder) :
    (View) -> Unit {

    override fun invoke(view: View) {
        val message = holder.item as Message2
        val product = requireNotNull(message.product)
        when (view.id) {
            ResourceIds.support_support_product_copy -> {
                val context = NipAppContext.getAppContext()
                val productId = product.productId
                // ok stays true only when the ID is non-empty and nothing in the clipboard steps
                // throws. An empty ID skips both the clipboard and the toast.
                var ok = true
                try {
                    if (productId.isEmpty()) {
                        ok = false
                    } else {
                        val clipboard = context
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip: ClipData = ClipData.newPlainText("Label", productId)
                        clipboard.setPrimaryClip(clip)
                    }
                } catch (e: Throwable) {
                    ok = false
                }
                // Runs whether or not the copy succeeded.
                holder.myCardBtnClickCallback(message, SupportState.DefaultState)
                if (ok) {
                    val viewContext = view.context
                    val popup = PopupDialog.makeText(
                        viewContext,
                        viewContext.getString(StringRes.support_copy_success),
                        0
                    )
                    // Any failure while showing the toast is caught and ignored, so it does not
                    // escape the click handler.
                    try {
                        popup.toast.show()
                    } catch (t: Throwable) {
                    }
                }
            }
            ResourceIds.support_support_product_view -> {
                holder.myCardBtnClickCallback(message, SupportState.AlternateState)
                ExternalLinkHandler.openUrl(product.targetUrl)
                // Records the ID even when it is empty, because no check is made on this branch.
                ZendeskSupportManager.requestIdSet.add(product.productId)
            }
        }
    }
}
