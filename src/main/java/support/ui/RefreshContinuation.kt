/*
 * Refreshes the recommended questions shown under an existing chat message. It marks the source
 * message's extras status as 1, then fetches new questions for that message's flow through a
 * callback turned into a suspend call. It then either saves the questions as a new fresh-questions
 * message, or shows a failure toast and reports the failure. Both outcomes reset the status to 0
 * and restart polling, and on success outside the isWithinThreeDays window a delayed handler
 * message 11001 follows.
 */
package support.ui

import appcontext.AppContextHolder
import app.chat.FreshQuestions
import app.chat.HelpMessage
import app.chat.HelpMessage.SenderType as Sender
import app.chat.Message2
import app.chat.Message2.MessageState
import app.chat.Message2.MessageType
import app.chat.QuestionItem
import app.chat.TicketInfo
import com.fenreto.feature.support.support.SupportPresenter
import faq.FaqRequest
import faq.QuestionQueryTask
import support.faq.QuestionItem as RecommendedQuestion
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import app.resources.R.string as StringRes
import app.support.SupportUtil
import app.solraren.executeNetwork

class RefreshContinuation(
    private var sourceMessage: Message2,
    private val presenter: SupportPresenter,
    private val askMap: HashMap<String, HashSet<String>>?
) {
    suspend fun invokeSuspend() {
        val flow = sourceMessage.flow
        val req: FaqRequest = presenter.tickets[flow] ?: return
        SupportUtil.putMetaDataExtrasStatus(sourceMessage.msgId, 1)
        val view = presenter.getView()
        if (view != null) {
            sourceMessage.sortOrder = 1
            view.showRating(sourceMessage)
        }
        // Ids already asked in this flow are sent with the query; for example, a set of two ids
        // gives a query list of two.
        val askSet = askMap?.get(flow) ?: HashSet<String>()

        val questions = suspendCoroutine<List<RecommendedQuestion>> { cont ->
            val list = ArrayList(askSet)
            val callback = RefreshCallback(cont)
            // A query already in progress resolves at once with no questions
            if (req.loading) {
                callback(null)
            } else {
                // The flag is set before the query starts, so a second refresh in the meantime
                // takes the branch above and ends as a failure.
                req.loading = true
                executeNetwork(QuestionQueryTask(req, list, callback))
            }
        }

        val questionList = ArrayList<QuestionItem>()
        for (question in questions) {
            // Questions with blank text are dropped, and if all of them are dropped the empty list
            // leads to the failure branch.
            if (question.text.isBlank()) continue
            questionList.add(
                QuestionItem(
                    question.id,
                    question.questionId, question.text, ""
                )
            )
        }
        delay(500L)
        val msgId = sourceMessage.msgId
        // Success needs both a non-blank source id, which FreshQuestions links back to, and at
        // least one question.
        if (!msgId.isBlank() && questionList.isNotEmpty()) {
            val freshQuestions = FreshQuestions(msgId, questionList)
            val newMsgId = UUID.randomUUID().toString().replace("-", "")
            val helpMessage = HelpMessage(
                Sender.FaqAutoSender,
                "",
            )
            val sendingState = MessageState.SendingState
            val currentTimeMillis = System.currentTimeMillis()
            val message = Message2(
                newMsgId, currentTimeMillis, MessageType.GuessAskFreshType,
                flow, helpMessage, sendingState, "", null,
            )
            message.fresh = freshQuestions
            SupportUtil.putMetaDataExtrasStatus(msgId, 0)
            message.state = MessageState.SuccessState
            SupportUtil.saveMetaDataToDatabase(presenter.ticketId, message)
        } else {
            SupportUtil.putMetaDataExtrasStatus(msgId, 0)
            presenter.restartPolling(
                false
            )
            val toastView = presenter.getView()
            if (toastView != null) {
                val string = AppContextHolder.getAppContext().getString(
                    StringRes.support_support_refresh_failed
                )
                toastView.showToast(
                    string
                )
            }
            // The report includes the FAQ type and the asked set as HashSet prints it, such as [a,
            // b].
            presenter.reportSendFailure(
                "metadata_fail:recommended_question,flow=" + req.faqType + ",hasAskSet=" + askSet,
                "faq_auto_reply"
            )
            return
        }
        presenter.restartPolling(
            false
        )
        // A later FAQ tap that is not a classification removes this 11001 message in
        // FaqQuestionClickContinuation before it fires.
        if (!TicketInfo.TicketType.fromValue(
                presenter.ticketType,
            ).isWithinThreeDays()
        ) {
            presenter.getHandler().sendEmptyMessageDelayed(
                11001,
                1500L
            )
        }
    }
}
