/*
 * When run, passes visible and enabled to setInputEnabled on the presenter's SupportView, if any,
 * then clears running and sets ticketSubmitted.
 */
package support.ui

import com.fenreto.feature.support.support.SupportPresenter

class PresenterUpdateTask(
    private val presenter: SupportPresenter,
    private val visible: Boolean,
    private val enabled: Boolean
) : Runnable {
    override fun run() {
        val supportView = presenter.view as SupportView?
        supportView?.setInputEnabled(visible, enabled)
        presenter.running = false
        presenter.ticketSubmitted = true
    }
}
