/*
 * Runs one FAQ helper round for a support ticket. It optionally saves a placeholder flow message,
 * fetches an FAQ item through FaqFetchTask, converts it into message metadata and either sends it
 * with SendMessageCoroutine or stores it locally. All steps share state held by the presenter:
 * pollingRunning, isLoading, the ticket id and the polling refresh. Each failure path marks the
 * placeholder as failed, reports the failure and returns false. A successful round may chain into
 * presenter.sendFaq, whose result is then returned.
 */
package support.ui

import app.chat.HelpMessage
import app.chat.Message2
import app.chat.Tip
import app.solraren.executeNetwork
import app.support.toSupportMessage
import app.support.SupportUtil
import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.ManualCustomerService
import com.fenreto.feature.support.util.TicketAction
import faq.FaqFetchTask
import faq.FaqRequest
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.faq.FaqItem

internal class RunFaqHelperCoroutine(
    private val presenter: SupportPresenter,
    private val flow: Message2?,
    private val createFlow: Boolean,
    private val faqId: String?,
    private val question: String?,
    private val ticketQueue: FaqRequest,
    private val isAutoAsk: Boolean,
    private val source: TicketAction?,
    private val silent: Boolean,
    private val allowRetry: Boolean,
) {

    suspend operator fun invoke(): Boolean {
        // Each path that ends the round here resets this to false; the sendFaq path at the end
        // leaves it set.
        presenter.pollingRunning.set(true)

        // msg holds the passed flow only when createFlow is true; otherwise no placeholder is
        // saved, and none is marked failed later.
        var msg: Message2? = if (createFlow) flow else null
        // A new id is a random UUID with its hyphens removed, so 32 hex characters; the same id is
        // later given to toSupportMessage.
        val localMsgId = flow?.msgId ?: UUID.randomUUID().toString().replace("-", "")

        // Step 1: Create a new flow message if needed
        if (createFlow && flow == null) {
            // Blank strings become null so the Tip never holds an empty faqId or question.
            val safeFaqId = if (faqId.isNullOrBlank()) null else faqId
            val safeQuestion = if (question.isNullOrBlank()) null else question

            val tip = Tip(safeFaqId, safeQuestion)
            // An auto-ask is shown as sent by the user; any other request is shown as sent by the
            // FAQ auto sender.
            val sender = if (isAutoAsk) {
                HelpMessage.SenderType.MySelfSender
            } else {
                HelpMessage.SenderType.FaqAutoSender
            }

            msg = Message2(
                localMsgId,
                System.currentTimeMillis(),
                Message2.MessageType.FaqEmptyType,
                ticketQueue.faqType,
                HelpMessage(sender, ""),
                Message2.MessageState.SendingState,
                "",
                null
            ).also { it.faqEmpty = tip }

            msg.manualType = source?.label
        }

        // Step 2: Save and refresh UI
        if (msg != null) {
            // The placeholder is stored in SendingState and polling restarts so it appears before
            // the network call.
            SupportUtil.saveMetaDataToDatabase(presenter.ticketId, msg)
            presenter.restartPolling()
        }

        // Step 3: Fetch FAQ data from network
        val result: Pair<FaqItem?, String> = suspendCoroutine { cont ->
            val onComplete = { data: FaqItem?, error: String ->
                cont.resume(Pair(data, error))
            }
            // If ticketQueue is already loading, the round fails at once with the "is doing
            // something" error instead of starting a second fetch.
            if (ticketQueue.loading) {
                onComplete(null, "is doing something")
            } else {
                // The coroutine stays suspended until FaqFetchTask invokes onComplete.
                ticketQueue.loading = true
                executeNetwork(
                    FaqFetchTask(ticketQueue, presenter.ticketId, faqId, question, onComplete)
                )
            }
        }

        // A null item is a failure. The report category is "faq_auto_ask" when isAutoAsk is true,
        // else "faq_auto_reply".
        val faqItem = result.first ?: run {
            presenter.pollingRunning.set(false)
            presenter.reportSendFailure(
                "faq_fail:flow=${ticketQueue.faqType},faqId=$faqId,msg=${result.second}",
                if (!isAutoAsk) "faq_auto_reply" else "faq_auto_ask"
            )

            if (msg != null) {
                msg.state = Message2.MessageState.FailState
                SupportUtil.saveMetaDataToDatabase(presenter.ticketId, msg)
                presenter.restartPolling()
            }

            return false
        }

        // Step 4: Handle hidden or special FAQ types
        if (faqItem.hidden) {
            // A hidden item switches the ticket to manual support, but processing continues below.
            presenter.switchToManual(null, null)
        }

        // An End item finishes the round with false and no failure report, deleting the
        // placeholder if one exists.
        if (faqItem.type == FaqItem.ContentType.End) {
            presenter.pollingRunning.set(false)

            if (msg != null) {
                SupportUtil.deleteMetaData(msg)
                presenter.restartPolling()
                return false
            }

            return false
        }

        // Step 5: Convert FAQ item to metadata
        val metaData = withContext(Dispatchers.IO) {
            faqItem.toSupportMessage(
                localMsgId,
                if (source == TicketAction.RefreshUi) 1 else 0,
                silent
            )
        }

        metaData?.manualType = source?.label

        if (metaData != null) {
            // While isLoading is set, the metadata is sent remotely; otherwise it is stored
            // locally as already succeeded.
            if (presenter.isLoading.get()) {
                val displayText = SupportUtil.buildFaqAutomatText(
                    faqItem.pinned,
                    faqItem.title,
                    metaData
                )
                val ticketSubject = presenter.getTicketSubject()

                val result = withContext(Dispatchers.IO) {
                    SendMessageCoroutine(
                        presenter.ticketId,
                        metaData,
                        createFlow,
                        displayText,
                        presenter.ticketType ?: "",
                        false,
                        null,
                        ticketSubject ?: ""
                    )()
                }

                // A null or false value counts as a failed send.
                if (result.value != true) {
                    presenter.pollingRunning.set(false)
                    presenter.reportSendFailure(
                        "zendesk_fail:type=${faqItem.type.name},flow=${ticketQueue.faqType},faqId=$faqId,error=${result.message}",
                        if (!isAutoAsk) "faq_auto_reply" else "faq_auto_ask"
                    )
                    return false
                }

                // A silent round whose metadata belongs to the user also starts an auto session.
                if (silent && metaData.user.isMySelf()) {
                    presenter.startAutoSession()
                }
            } else {
                metaData.state = Message2.MessageState.SuccessState
                SupportUtil.saveMetaDataToDatabase(presenter.ticketId, metaData)
                presenter.restartPolling()
            }
        } else {
            // A null conversion result fails the round the same way a failed fetch does.
            presenter.pollingRunning.set(false)
            presenter.reportSendFailure(
                "metadata_fail:type=${faqItem.type.name},flow=${ticketQueue.faqType},faqId=$faqId",
                if (!isAutoAsk) "faq_auto_reply" else "faq_auto_ask"
            )

            if (msg != null) {
                msg.state = Message2.MessageState.FailState
                SupportUtil.saveMetaDataToDatabase(presenter.ticketId, msg)
                presenter.restartPolling()
            }

            return false
        }

        // Step 6: Handle manual fallback after FAQ if needed
        if (source == TicketAction.SendManualText && !silent) {
            val manualCustomerService = ManualCustomerService
            val isManualConnected = manualCustomerService.isSent(presenter.ticketId)
            if (!isManualConnected) {
                manualCustomerService.markSentIfAbsent(presenter.ticketId)
            }

            val msgType = metaData.type
            val reason =
                if (msgType == Message2.MessageType.FaqAnswerType) {
                    if (isManualConnected) "after_faq_answer" else "three_faq_answer"
                } else if (msgType == Message2.MessageType.AutoSendType) {
                    "double_useless"
                } else {
                    ""
                }

            presenter.sendSwitchManualMetaData(reason)
        }

        // Step 7: Optionally crawl the next FAQ or finish
        return if (faqItem.showDivider && !silent && allowRetry) {
            presenter.sendFaq(
                ticketQueue,
                faqItem.title,
                source,
                faqItem.highlighted,
                manual = silent
            )
        } else {
            presenter.pollingRunning.set(false)
            true
        }
    }
}
