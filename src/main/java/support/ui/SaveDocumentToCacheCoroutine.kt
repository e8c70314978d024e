package support.ui

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import app.chat.Message2
import app.solraren.FMainHandler
import app.core.Dispatchers as CoreDispatchers
import app.resources.R.string as StringRes
import app.support.SupportUtil
import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.Dispatchers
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
     * The loading dialog is opened before the copy starts, and nothing here closes it on any of
     * the exit paths below.
     */
    suspend operator fun invoke() {
        showLoadingDialog()
        // The copy must run on IO, because ResolveDocumentCoroutine refuses to copy on the main
        // looper and returns a failed box.
        val (record, resultBox) = withContext(Dispatchers.IO) {
            ResolveDocumentCoroutine(
                resolver, uri, appContext, fileSize, mimeType
            )()
        }

        // This 500 ms wait runs before the result is checked, so every outcome pays it, including
        // the null-record exit.
        CoreDispatchers.mainDelay(FMainHandler, 500L)

        when {
            // A null record means the path was blank or fileSize was not positive, so nothing is
            // stored even if the copy succeeded.
            record == null -> return
            // A false or null copy result falls through to the else branch and sends nothing.
            resultBox.value == true -> {
                val message = Message2.document(record, Message2.newId())

                // With polling off, the message is only saved locally as already sent, and the
                // return skips the upload.
                if (!presenter.isLoading.get()) {
                    message.sendState = Message2.SendState.SuccessState
                    SupportUtil.saveMetaDataToDatabase(
                        presenter.ticketId,
                        message
                    )
                    presenter.restartPolling()
                    return
                }

                val attraget = appContext.getString(StringRes.support_attachment_file)
                val err = withContext(Dispatchers.IO) {
                    buildAttachmentMetaData(
                        presenter.ticketId,
                        message,
                        true,
                        attraget,
                        presenter.source,
                        false,
                        null,
                        presenter.getTicketSubject(),
                        null
                    )
                }
                when {
                    // Only a value of exactly true counts as success; false or null reports a
                    // failure carrying the error message.
                    err.value == true -> {
                        presenter.sendRealpicMessageEvent()
                        presenter.startAutoSession()
                    }
                    else ->
                        presenter.reportSendFailure(
                            "zendesk_fail:error=${err.message}",
                            "reseller"
                        )
                }
            }
            else -> Unit
        }
    }

    private fun showLoadingDialog() {
        val txt = appContext.getString(StringRes.support_waiting_loading)
        val card = RouteNavigator.buildPostcard("/common/loading")
        // An empty string is not passed, so the route gets no loading_text extra.
        if (txt.isNotEmpty()) card.withString("loading_text", txt)
        card.navigation()
    }
}
