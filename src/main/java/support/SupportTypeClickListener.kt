/*
 * Acts on the choice after subtracting SupportTypeDialog.DEFAULT_INDEX, so an index of
 * DEFAULT_INDEX + 1 means product. Product and order first open the loading route on the dialog's
 * activity, then observe ticket events through their own handler. Other submits a comment at once,
 * passing the dialog's subject and urgency, with TicketSubmitHandler receiving the result. Offsets
 * outside 0 to 3 do nothing.
 */
package support

import android.view.View
import app.support.SupportUtil
import app.support.ZendeskSupportManager
import nav.routes.RouteNavigator

/**
 * A choice in the support-type dialog, by its offset from SupportTypeDialog.DEFAULT_INDEX: close 0,
 * product 1, order 2, other 3. Product and order wait on the loading page for the reseller's
 * info, and the click handlers close it again; other opens or creates the "other" ticket.
 */
class SupportTypeClickListener(private val dialog: SupportTypeDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index - SupportTypeDialog.DEFAULT_INDEX) {
            0 -> dialog.dismiss()
            1 -> {
                RouteNavigator.buildPostcard("/common/loading").navigation(dialog.activity)
                SupportUtil.observeTicketEvents(ProductClickHandler(dialog))
            }
            2 -> {
                RouteNavigator.buildPostcard("/common/loading").navigation(dialog.activity)
                SupportUtil.observeTicketEvents(OrderClickHandler(dialog))
            }
            3 -> ZendeskSupportManager.submitComment(
                false, "other", null, "other", null, dialog.subject, null, dialog.urgent, false, null,
                TicketSubmitHandler(dialog)
            )
        }
    }
}
