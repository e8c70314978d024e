package support.ui

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import app.chat.Message2
import app.solraren.mainHandler
import common.LoadingPage
import app.resources.R.string as StringRes
import app.support.SupportUtil
import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import nav.routes.RouteNavigator

/**
 * Copies a solraren result into the support document cache and turns it
 * into a document message.
 *
 * When polling is off the message is stored locally as sent; otherwise it
 * is sent to the support chat as an attachment.
 *
 * Pairs with [ResolveDocumentCoroutine] which is responsible for
 * turning the picker `uri + mime` into a `FeedbackRecord` +
 * `ResultBox`. This coroutine owns the loading dialog + send chain.
 */
internal class SaveDocumentToCacheCoroutine(
    private val appContext: Context,
    private val presenter: SupportPresenter,
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val fileSize: Long,
    private val mimeType: String
) {
    /**
     * The loading page shows while the document is copied, and closes once the copy is done (a
     * short wait first, so it does not flash).
     */
    suspend operator fun invoke() {
        showLoadingDialog()
        // The copy must run on IO, because ResolveDocumentCoroutine refuses to copy on the main
        // looper and returns a failed box.
        val (record, resultBox) = withContext(Dispatchers.IO) {
            ResolveDocumentCoroutine(resolver, uri, appContext, fileSize, mimeType)()
        }
        delay(500L)
        LoadingPage.close(mainHandler, 0L)
        // A null record means the path was blank or fileSize was not positive; a failed copy sends
        // nothing either.
        if (record == null || resultBox.value != true) return
        val message = Message2.newDocument(record, Message2.randomId())
        // With polling off, the message is only saved locally as already sent.
        if (!presenter.isLoading.get()) {
            message.state = Message2.MessageState.SuccessState
            SupportUtil.saveMetaDataToDatabase(presenter.ticketId, message)
            presenter.restartPolling()
            return
        }
        // Saved before the upload starts, so the list shows it as being sent.
        SupportUtil.saveMetaDataToDatabase(presenter.ticketId, message)
        presenter.restartPolling()
        val label = appContext.getString(StringRes.support_attachment_file)
        val response = withContext(Dispatchers.IO) {
            SendZendeskMessageCoroutine(label, message, presenter.ticketId, presenter.ticketType ?: "", presenter.getTicketSubject()).send()
        }
        val sent = response.value
        if (sent != null) {
            message.state = Message2.MessageState.SuccessState
            presenter.sendRealpicMessageEvent()
            presenter.startAutoSession()
            // A missing server id is stored as "0".
            SupportUtil.updateMetaDataServiceId(presenter.ticketId, message, (sent.id ?: 0L).toString())
        } else {
            message.state = Message2.MessageState.FailState
            SupportUtil.saveMetaDataToDatabase(presenter.ticketId, message)
            presenter.reportSendFailure("zendesk_fail:error=" + response.message, "reseller")
        }
        (presenter.getView() as SupportView?)?.showRating(message)
        presenter.restartPolling()
    }

    private fun showLoadingDialog() {
        val txt = appContext.getString(StringRes.support_waiting_loading)
        val card = RouteNavigator.buildPostcard("/common/loading")
        // An empty string is not passed, so the route gets no loading_text extra.
        if (txt.isNotEmpty()) card.withString("loading_text", txt)
        card.navigation()
    }
}
