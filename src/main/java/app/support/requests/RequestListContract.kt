/*
 * Lists the ticket list screen operations. The loading calls default to the refresh indicator, so
 * a screen with one spinner implements only showRefreshing and hideRefreshing.
 */
package app.support.requests

import app.support.ticket.TicketRequestComment
import mvp.MvpView

/** The ticket list screen as its presenter and callbacks see it. */
interface RequestListContract : MvpView {
    /**
     * Mirrors isViewActive unless overridden.
     */
    val isReady: Boolean get() = isViewActive()

    fun isViewActive(): Boolean

    fun showLoading() = showRefreshing()

    fun hideLoading() = hideRefreshing()

    fun showRefreshing()

    fun hideRefreshing()

    fun showRequests(requests: MutableList<TicketRequestComment>)

    fun showEmpty()

    fun showEmptyErrorState()

    fun showLoadError()

    fun isErrorStateShown(): Boolean

    fun checkNotificationPermission(requestCount: Int)

    fun onLoadResult(success: Boolean)
}
