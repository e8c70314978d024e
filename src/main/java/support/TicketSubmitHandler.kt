/*
 * Runs after a ticket submission. It reports the outcome, the dialog's category and subject, and
 * the selected order count to ZendeskSupportManager, then finishes the activity on success.
 */
package support

import app.support.ZendeskSupportManager

class TicketSubmitHandler(private val dialog: SupportTypeDialog) :
    (Boolean, Boolean, String) -> Unit {
    override fun invoke(success: Boolean, isCreateNewTicketRequest: Boolean, ticketId: String) {
        // A null selectedItem reports an order count of -1.
        dialog.selectedItem.let {
            ZendeskSupportManager.trackCreateWorkOrder(
                it?.orderCount ?: -1,
                dialog.category,
                dialog.subject,
                success,
                isCreateNewTicketRequest,
                "other",
                ticketId,
                null,
                null
            )

        }
        if(success){
            dialog.activity.finish()
        }
    }
}
