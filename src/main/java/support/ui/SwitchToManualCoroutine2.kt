/*
 * Switches a support conversation to a human agent as a chain of suspending steps. It saves a
 * sending hint, loads the manual config, and may look up order data to build an after-sales order
 * id. It then sends a hidden "switch to manual" message, runs SwitchToManualCoroutine and sends
 * the resulting reply. Each failed step calls onManualFailed with the hint, then
 * onTicketSubmitted(false, …), and returns. Blocking work runs in Dispatchers.IO, and the
 * presenter is called back between those steps.
 */
package support.ui

import app.chat.AutoMessage
import app.chat.AutoMessage.AutoMode
import app.chat.Message2
import app.chat.Message2.MessageState
import app.chat.TimedValue
import appcontext.AppContextHolder
import app.resources.R.string as StringRes
import app.support.SupportUtil
import app.support.ZendeskSupportManager
import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwitchToManualCoroutine2(
    private val presenter: SupportPresenter,
    private val type: String,
    private var orderId: String?,
    private val sessionId: String,
    private val userName: String,
    private val email: String
) {
    suspend fun run() {
        val appContext = AppContextHolder.getContext()

        // 1. Show loading hint
        val hint = appContext.getString(StringRes.support_switch_to_manual_ing_hint)
        // The hint is stored in SendingState before any network call, so it shows while loading.
        // It is deleted only after the final reply is saved. Every failure path passes it to
        // onManualFailed instead.
        val onLoading = Message2.newHint(
            TimedValue(hint, -1L),
            Message2.randomId(),
            stateType = MessageState.SendingState
        )
        SupportUtil.saveMetaDataToDatabase(presenter.ticketId, onLoading)
        presenter.restartPolling()

        // 2. Load the manual switch config
        val cfg = withContext(Dispatchers.IO) { manualWorkTimeConfigFetch() }
        // Without a config there is no failText or work-time flag, so a fixed retry text is shown and
        // the view is always closed.
        if (cfg == null) {
            val fail = appContext.getString(StringRes.support_switch_to_manual_fail_retry)
            presenter.onManualFailed(fail, onLoading)
            presenter.onTicketSubmitted(false, true)
            return
        }
        // failText is the reply shown by every later failure path and by a refused switch.
        val failText = cfg.failText

        //获取单号
        var requestType = type
        var requestOrderId = orderId

        // Order data is looked up only when type is "order" and no orderId was given. If
        // presenter.model is null, no request is made and the run fails below.
        if (type == "order" && orderId == null) {
            val response = if (presenter.model != null) {
                withContext(Dispatchers.IO) { FetchOrderDataCoroutine(sessionId)() }
            } else {
                null
            }
            val orderData = response?.value
            if (orderData != null) {
                // Status 4, or status 5 with subStatus 506, turns the request into "after_sales"
                // with an order id built from sessionId. Any other status, such as 5/505, keeps a
                // null requestOrderId.
                if (orderData.status == 4L) {
                    requestType = "after_sales"
                    requestOrderId =
                        ZendeskSupportManager.buildNotificationTitle(
                            requestType,
                            sessionId
                        )
                } else if (orderData.status == 5L && orderData.subStatus == 506L) {
                    requestType = "after_sales"
                    requestOrderId =
                        ZendeskSupportManager.buildNotificationTitle(requestType, sessionId)
                }
            }
            if (orderData == null) {
                presenter.onManualFailed(failText, onLoading)
                presenter.onTicketSubmitted(false, cfg.from)
                return
            }
        }

        //点击人工按钮
        val autoBean = requireNotNull(
            AutoMessage.create(
                text  = "user_click_switch_to_manual",
                mode   = AutoMode.HideMode
            )
        )
        val onManual = Message2.newAuto(
            autoBean,
            Message2.randomId()
        )

        val hintMsg = SupportUtil.buildFaqAutomatText(
            isAsk = true,
            faqId = "auto_hide",
            metaData = onManual
        )
        val manualTicketId = presenter.ticketId
        val manualTopicTitle = presenter.getTicketSubject()
        val manualConversationId = presenter.ticketType ?: ""
        // The ticket id goes in as conversationId2, ticketType (empty if null) as title, and the
        // ticket subject as extraInfo. The reply send below uses the same mapping.
        val sendResult = withContext(Dispatchers.IO) {
            SendZendeskMessageCoroutine(
                text2           = hintMsg,
                params2         = onManual,
                conversationId2 = manualTicketId,
                title           = manualConversationId,
                extraInfo       = manualTopicTitle
            ).send()
        }
        // Only a non-null value counts as sent. A failure is also reported as
        // "zendesk_fail:error=<message>" with the tag "reseller".
        val sendSuccess = sendResult.value != null
        if (!sendSuccess) {
            presenter.onManualFailed(failText, onLoading)
            presenter.onTicketSubmitted(false, cfg.from)
            presenter.reportSendFailure(
                "zendesk_fail:error=${sendResult.message}",
                "reseller"
            )
            return
        }

        // 3. Send a message to switch to the manual customer service
        val ticketRequests = presenter.model as SupportTicketRequests?
        val result = if (ticketRequests != null) {
            val submitTicketId = presenter.ticketId
            withContext(Dispatchers.IO) {
                SwitchToManualCoroutine(
                    submitTicketId,
                    sessionId,
                    requestOrderId,
                    userName,
                    email,
                    ticketRequests
                ).invoke(this)
            }
        } else {
            null
        }
        // A result code of -99999 is handled the same as having no result.
        if (result == null || result.code == -99999) {
            presenter.onManualFailed(failText, onLoading)
            presenter.onTicketSubmitted(false, cfg.from)
            return
        }

        // Only a value of true counts as success. False or null still sends a reply, using
        // failText in DefaultMode.
        val isSuccess = result.value == true
        val replyText = if (isSuccess) cfg.successText else cfg.failText
        val replyMode = if (isSuccess) AutoMode.ManualSuccessMode else AutoMode.DefaultMode
        // If no AutoMessage can be built, run stops here with no further presenter calls.
        val autoMessage = AutoMessage.create(replyText, replyMode) ?: return
        val autoMsg = Message2.newAuto(autoMessage, Message2.randomId())
        val displayText = SupportUtil.buildFaqAutomatText(
            isAsk          = false,
            faqId          = "auto_send",
            metaData       = autoMsg
        )

        val replyTicketId = presenter.ticketId
        val replyTopicTitle = presenter.getTicketSubject()
        val replyConversationId = presenter.ticketType ?: ""
        val replyResult = withContext(Dispatchers.IO) {
            SendZendeskMessageCoroutine(
                text2           = displayText,
                params2         = autoMsg,
                conversationId2 = replyTicketId,
                title           = replyConversationId,
                extraInfo       = replyTopicTitle
            ).send()
        }
        // A failed reply send is handled like a failed first send, including the failure report.
        val supportMsg = replyResult.value
        if (supportMsg == null) {
            // Callback fail
            presenter.onManualFailed(failText, onLoading)
            presenter.onTicketSubmitted(false, cfg.from)
            presenter.reportSendFailure("zendesk_fail:error=${replyResult.message}","reseller")
            return
        }
        // Loading delete
        SupportUtil.deleteMetaData(onLoading)
        // Save AutoMsg
        val serviceId = (supportMsg.id ?: 0L).toString()
        autoMsg.state = MessageState.SuccessState
        SupportUtil.updateMetaDataServiceId(presenter.ticketId, autoMsg, serviceId)

        // polling restarts first, then checkShowCloseBtn gets requestOrderId (null or the
        // after-sales id), and onTicketSubmitted(true, …) is called last.
        presenter.restartPolling()
        presenter.checkShowCloseBtn(requestOrderId)
        presenter.getView()?.scrollToEnd()
        presenter.onTicketSubmitted(true, cfg.from)
    }
}
