/*
 * Handles a tap on an FAQ question by building a question notice, recording it as a chat message,
 * working out the follow-up ticket action and passing it to presenter.sendFaq. The message takes
 * one of two paths depending on presenter.isLoading. When that flag is false, the message is saved
 * locally as already sent and polling restarts. When it is true, the message is sent on the IO
 * dispatcher, and a failed send ends the flow early. Outside the isWithinThreeDays window, the
 * flow also schedules or cancels delayed handler messages and resolves the action through
 * ManualTypeContinuation.
 */
package support.ui

import android.os.Message
import app.chat.HelpMessage
import app.chat.HelpMessage.SenderType as Sender
import app.chat.Message2
import app.chat.Message2.MessageState
import app.chat.Message2.MessageType
import app.chat.Notice
import app.chat.TicketInfo
import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.EmbeddedEventType
import com.fenreto.feature.support.util.ManualTicketType
import com.fenreto.feature.support.util.TicketAction
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.support.SupportUtil

internal class FaqQuestionClickContinuation(
    private val type: ManualTicketType,
    private val faqId: String,
    private val text: String,
    private val presenter: SupportPresenter,
    private val flowType: String,
    private val config: TicketInfo.TicketType,
) {
    suspend fun invokeSuspend() {

        val questionType = type.label
        val questionId = faqId
        val questionText = text
        // The notice exists only when label, id and text are all non-blank; a single blank value
        // ends the call with no message and no handler work.
        val notice = if (!questionType.isBlank() && !questionId.isBlank() && !questionText.isBlank()
        ) {
            Notice(questionType, questionId, questionText, null)
        } else null
        if (notice == null) return
        // Without a session for this flowType nothing is recorded, since the final sendFaq call
        // needs it.
        val chatSession = presenter.tickets[flowType] ?: return
        // A random UUID with its four dashes removed, so 36 characters become a 32-character id.
        val msgId = UUID.randomUUID().toString().replace("-", "")
        val helpMessage = HelpMessage(
            Sender.MySelfSender, "",
        )
        val sendingState = MessageState.SendingState
        val currentTimeMillis = System.currentTimeMillis()
        val faqMessage = Message2(
            msgId, currentTimeMillis, MessageType.FaqAskType,
            flowType, helpMessage, sendingState, "",null,
        )
        faqMessage.faqAsk = notice
        if (!presenter.isLoading.get()) {
            faqMessage.state = MessageState.SuccessState
            SupportUtil.saveMetaDataToDatabase(presenter.ticketId, faqMessage)
            presenter.restartPolling()
        } else {
            val autoText = SupportUtil.buildFaqAutomatText(
                true, faqId, faqMessage
            )
            val ticketId = presenter.ticketId
            val subject = presenter.getTicketSubject()
            val orderNo = presenter.ticketType
            val wResult = withContext(Dispatchers.IO) {
                SendMessageCoroutine(
                    ticketId, faqMessage, true,
                    autoText, orderNo ?: "", false, null, subject ?: "",
                )()
            }
            // A null value counts as failure just like false, and the early return skips both the
            // handler steps and sendFaq.
            if (wResult.value!=true) {
                presenter.reportSendFailure(
                    "zendesk_fail:error=" + wResult.message,
                    "reseller"
                )
                return
            }
        }
        if (!config.isWithinThreeDays()) {
            // Classification taps queue message 11002 carrying the question id for 1.5 seconds
            // later. Other types cancel any pending 11001 and 11002, including the 11001 that
            // RefreshContinuation schedules, and record two embedding events.
            if (type == ManualTicketType.QuestionClassification) {
                val message = Message()
                message.what = 11002
                message.obj = questionId
                presenter.getHandler().sendMessageDelayed(message, 1500L)
            } else {
                presenter.getHandler().removeMessages(11001)
                presenter.getHandler().removeMessages(11002)
                presenter.recordEmbedding(EmbeddedEventType.EmbeddedSameQuestionClick, questionId)
                presenter.recordEmbedding(
                    EmbeddedEventType.EmbeddedQuestionClick, questionId
                )
            }
        }
        // Inside the window the action is always None; otherwise it is worked out on the IO
        // dispatcher.
        val action = if (config.isWithinThreeDays()) TicketAction.None
        else withContext(Dispatchers.IO) {
            ManualTypeContinuation(
                type, presenter,
            ).invokeSuspend()
        }
        presenter.sendFaq(
            chatSession, questionId, action,
        )
    }
}
