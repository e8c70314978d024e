/*
 * Declares the screen operations for the support chat: showing or clearing a message session,
 * loading and empty states, toasts, the title, scrolling, input enabling, rating, and order status
 * and info.
 */
package support.ui

import app.chat.Message2
import app.chat.QuestionSession
import app.chat.TicketInfo
import mvp.MvpView

interface SupportView : MvpView {

    /**
     * The init fetch calls clearMessages first and then passes append as true.
     */
    fun showMessages(messages: QuestionSession, append: Boolean)

    fun showLoading()

    fun clearMessages()

    fun showToast(message: String)

    fun showTitle(title: String)

    fun scrollToEnd()

    fun setInputEnabled(enabled: Boolean, waiting: Boolean)

    fun showRating(message: Message2)

    fun showOrderStatus(isShow: Boolean, subjectType: TicketInfo.TicketType, status: String)

    fun showOrderInfo(orderInfo: TicketInfo, isShow: Boolean, toggleButtonVisibility: Int, extra: String)

    fun showEmptyState()
}
