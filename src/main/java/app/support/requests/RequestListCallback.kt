/*
 * Takes a ticket load result and first ends the view's loading and refresh indicators. It then
 * shows the tickets, the empty state or the error, and finally passes success to onLoadResult.
 */
package app.support.requests

import app.support.ticket.TicketRequestComment
import com.fenreto.feature.support.request_list.RequestListPresenter

/**
 * Shows a loaded ticket list: the tickets, the empty state when there is none (the list always
 * ends with placeholder rows), or the load error. Ends the loading the presenter started.
 */
class RequestListCallback(
    private val presenter: RequestListPresenter,
    private val withLoading: Boolean? = true,
) : (Boolean, Int, String, List<TicketRequestComment>?) -> Unit {
    override fun invoke(success: Boolean, code: Int, message: String, list: List<TicketRequestComment>?) {
        // Nothing happens when the presenter has no view attached.
        val view = presenter.view as RequestListContract? ?: return
        if (withLoading != false) view.hideLoading()
        view.hideRefreshing()
        if (success) {
            // A list whose entries all have notify set to true counts as empty, for example two
            // rows that are both flagged.
            if (list == null || list.none { it.notify != true }) view.showEmpty() else view.showRequests(list.toMutableList())
        } else {
            view.showLoadError()
        }
        view.onLoadResult(success)
    }
}
