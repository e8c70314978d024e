/*
 * Reads the ticket's stored messages and, if they form a ticket, redraws the view with them on the
 * main thread. Only while the presenter's loading flag is set does it go to the network: it
 * fetches the ticket detail, and for tickets with fewer than two stored messages it also fetches
 * the remote message list. It returns a summary built from the database, or null when a network
 * step yields nothing.
 */
package support.ui

import android.os.Looper
import app.chat.QuestionSession
import app.solraren.mainHandler
import app.support.SupportUtil
import app.support.database.SupportDao
import com.fenreto.feature.support.support.SupportPresenter

// Shows the locally stored messages first, then syncs the ticket with the server.
suspend fun fetchMessageListForInit(presenter: SupportPresenter, showIntroMessage: Boolean): QuestionSession? {
    val dbMessages = SupportDao.fetchByTicketId(presenter.ticketId)
    val localMessages = SupportUtil.buildTicketSummary(dbMessages, showIntroMessage)
    if (localMessages.ticket != null) {
        // The view is touched from the main thread only: off it, the clear-and-show pair is
        // posted; on it, the pair runs at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                (presenter.view as SupportView?)?.clearMessages()
                (presenter.view as SupportView?)?.showMessages(localMessages, true)
            }
        } else {
            (presenter.view as SupportView?)?.clearMessages()
            (presenter.view as SupportView?)?.showMessages(localMessages, true)
        }
    }

    if (!presenter.isLoading.get()) {
        // Not loading means no network sync, so a summary of the stored rows is returned right
        // away.
        return SupportUtil.buildTicketSummary(dbMessages, showIntroMessage)
    }

    // A missing model or an empty detail ends the sync with null, before checkTicketState runs.
    val ticketDetail = (presenter.model as SupportTicketRequests?)?.fetchTicketDetail(presenter.ticketId)?.value
        ?: return null
    presenter.checkTicketState(true, ticketDetail)

    // Two or more stored messages are taken as enough. For example, one stored message triggers
    // the remote fetch.
    if (dbMessages.size < 2) {
        val remoteMessages = (presenter.model as SupportTicketRequests?)?.fetchMessages(presenter.ticketId)?.value
        if (remoteMessages.isNullOrEmpty()) {
            return null
        }

        val isSaved = SupportUtil.isAttachmentSaved(presenter.ticketId, remoteMessages)
        if (!isSaved) {
            return SupportUtil.buildTicketSummary(dbMessages, showIntroMessage)
        }

        // The rows are read again so that the summary reflects whatever is stored after the save
        // check.
        val refreshedDbMessages = SupportDao.fetchByTicketId(presenter.ticketId)
        return SupportUtil.buildTicketSummary(refreshedDbMessages, showIntroMessage)
    }

    return SupportUtil.buildTicketSummary(dbMessages, showIntroMessage)
}
