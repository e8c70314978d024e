/*
 * Resends a chat message by building a fresh sending-state copy, swapping it for the original in
 * the ticket's stored metadata, restarting presenter polling, and routing the copy to the
 * presenter send call that fits its type. FAQ-style types use sendFaqAnswer, while text and own
 * attachments use sendNewMetaDataWithOldMetaData. FAQ lookups read the presenter's tickets map by
 * the message flow; with no entry, the copy is saved as failed, passed to showRating on the view
 * and reported as a send failure.
 */
package support.ui

import app.chat.Message2
import app.chat.TextTriple
import appcontext.AppContextHolder
import app.resources.R.string as StringRes
import app.support.SupportUtil
import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.ManualCustomerService
import com.fenreto.feature.support.util.ManualTicketType
import com.fenreto.feature.support.util.TicketAction
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * immediate is passed to every send call; for FaqAskType it also chooses between sending the ask
 * text directly and the full FAQ path.
 */
suspend fun resendMessageCoroutine(message: Message2, presenter: SupportPresenter, immediate: Boolean) {
    val flow = message.flow
    val time: Long = System.currentTimeMillis()
    val newMessage: Message2
    // A guess question is resent as a GuessAskOtherType message with a dashless random UUID as id,
    // keeping flow, user, input hint, next id and the guess; requireNotNull throws if the original
    // had no guess.
    newMessage = if (message.isType(Message2.MessageType.GuessAskType)) {
        val guess = requireNotNull(message.guess)
        val msgId = UUID.randomUUID().toString().replace("-", "")
        val message2 = Message2(
            msgId,
            time,
            Message2.MessageType.GuessAskOtherType,
            flow,
            message.user,
            Message2.MessageState.SendingState,
            message.inputHint,
            message.nextId
        )
        message2.guess = guess
        message2
    } else {
        Message2.Factory.copy(
            message,
            Message2.Factory.randomId(),
            time,
            Message2.MessageState.SendingState
        )
    }
    // The original's metadata is removed before the copy is saved under the ticket id, so the
    // store keeps the sending copy in its place.
    SupportUtil.deleteMetaData(message)
    SupportUtil.saveMetaDataToDatabase(presenter.ticketId, newMessage)
    presenter.restartPolling()
    val isMySelf = newMessage.user.isMySelf()
    // Each sendFaqAnswer branch differs only in its fourth argument: a fixed tag for the auto-sent
    // types, or the guess id, logistics name, FAQ id or reply parent id from the matching payload,
    // which must be non-null.
    when (newMessage.type) {
        Message2.MessageType.ProductType,
        Message2.MessageType.RealPicType,
        Message2.MessageType.OrderType,
        Message2.MessageType.RateType,
        Message2.MessageType.AutoSendType
        -> presenter.sendFaqAnswer(newMessage, flow, isMySelf, "auto_resend", immediate)

        Message2.MessageType.FaqEmptyType -> {
            val resellerByKey = presenter.tickets
            val faqHelper = resellerByKey[flow]
            if (faqHelper != null) {
                val faqEmpty = requireNotNull(newMessage.faqEmpty)
                val manualType = newMessage.manualType
                val ticketAction: TicketAction?
                if (manualType != null && !manualType.isBlank()) {
                    val instance = TicketAction.values().firstOrNull {
                        it.label == manualType
                    }
                    ticketAction = instance
                } else {
                    ticketAction = null
                }

                presenter.sendFaq(
                    faqHelper,
                    faqEmpty.title,
                    ticketAction,
                    isMySelf,
                    newMessage,
                    faqEmpty.content,
                    immediate
                )
            } else {
                // With no FAQ helper for this flow, the copy is saved again as failed rather than
                // left in the sending state.
                newMessage.state = Message2.MessageState.FailState
                SupportUtil.saveMetaDataToDatabase(presenter.ticketId, newMessage)
                val supportView = presenter.view as SupportView?
                supportView?.showRating(newMessage)
                presenter.reportSendFailure(
                    "faq_fail:flow=$flow,faq_helper is null",
                    "reseller"
                )
            }
        }
        Message2.MessageType.GuessAskOtherType -> {
            presenter.sendFaqAnswer(newMessage, flow, isMySelf, requireNotNull(newMessage.guess).id, immediate)
        }
        Message2.MessageType.LogisticsType -> {
            presenter.sendFaqAnswer(newMessage, flow, isMySelf, requireNotNull(newMessage.logistics).name, immediate)
        }
        Message2.MessageType.FaqAnswerType -> {
            presenter.sendFaqAnswer(newMessage, flow, isMySelf, requireNotNull(newMessage.faqAnswer).faqId, immediate)
        }
        Message2.MessageType.FaqReplyType -> {
            presenter.sendFaqAnswer(newMessage, flow, isMySelf, requireNotNull(newMessage.faqReply).parentId, immediate)
        }
        Message2.MessageType.TextType -> {
            val text = requireNotNull(newMessage.text)
            presenter.sendNewMetaDataWithOldMetaData(immediate, newMessage, text.key)
        }
        Message2.MessageType.FaqAskType -> {
            val faqAsk = requireNotNull(newMessage.faqAsk)
            if (immediate) {
                // Immediate mode sends the ask text as a plain text message reusing this message's
                // id; a blank askText makes requireNotNull throw IllegalArgumentException.
                val key = faqAsk.askText
                val triple = requireNotNull(if (key.isBlank()) null else TextTriple(key, key, null))
                val faqMessage = Message2.Factory.newText(triple, newMessage.msgId)
                presenter.sendNewMetaDataWithOldMetaData(immediate, faqMessage, triple.key)
            } else {
                val resellerByKey = presenter.tickets
                val faqHelper2 = resellerByKey[flow]
                if (faqHelper2 != null) {
                    val chat = SupportUtil.buildFaqAutomatText(isMySelf, faqAsk.faqId, newMessage)
                    val sent = presenter.sendNewMetaDataWithOldMetaData(immediate, newMessage, chat)
                    // If the automated FAQ text was not sent, no ticket action is resolved and
                    // sendFaq is skipped.
                    if (!sent) return
                    // askType is matched against ManualTicketType labels; no match leaves
                    // initiatedType null.
                    val ticketType = ManualTicketType.values().firstOrNull {
                        it.label == faqAsk.askType
                    }
                    val initiatedType = if (ticketType == null) {
                        null
                    } else {
                        // The checks run on the IO dispatcher. For example, a FaqQuestion ask with
                        // checkShowManualButton true gives SendManualText, a Useless ask under the
                        // same check gives None, and every other case defers to
                        // resolveTicketAction.
                        withContext(Dispatchers.IO) {
                            //移到线程中
                            return@withContext if (ticketType == ManualTicketType.FaqQuestion && ManualCustomerService.checkShowManualButton(
                                    presenter.ticketId
                                )
                            ) {
                                TicketAction.SendManualText
                            } else if (ticketType == ManualTicketType.Useless &&
                                ManualCustomerService.checkShowManualButton(presenter.ticketId)
                            ) {
                                TicketAction.None
                            } else {
                                ManualCustomerService.resolveTicketAction(
                                    presenter.ticketId,
                                    ticketType
                                )
                            }
                        }
                    }
                    presenter.sendFaq(faqHelper2, faqAsk.faqId, initiatedType)
                } else {
                    presenter.reportSendFailure(
                        "faq_fail:flow=$flow,faq_helper is null",
                        "reseller"
                    )
                    newMessage.state = Message2.MessageState.FailState
                    SupportUtil.saveMetaDataToDatabase(presenter.ticketId, newMessage)
                    val supportView = presenter.view as SupportView?
                    supportView?.showRating(newMessage)
                }
            }
        }
        Message2.MessageType.DocumentType, Message2.MessageType.MediaType -> {
            // The user's own attachment is sent with a localized placeholder: picture or video by
            // isImage for media, file for documents; others' attachments go through sendFaqAnswer
            // with the resend tag.
            if (isMySelf) {
                val text = if (newMessage.isType(Message2.MessageType.MediaType)) {
                    val media = requireNotNull(newMessage.media)
                    val resId = if (media.isImage()) StringRes.support_attachment_picture else StringRes.support_attachment_video
                    AppContextHolder.getAppContext().getString(resId)
                } else {
                    AppContextHolder.getAppContext().getString(StringRes.support_attachment_file)
                }
                presenter.sendNewMetaDataWithOldMetaData(immediate, newMessage, text)
            } else {
                presenter.sendFaqAnswer(newMessage, flow, isMySelf, "resend", immediate)
            }
        }
        else -> {

        }
    }
}
