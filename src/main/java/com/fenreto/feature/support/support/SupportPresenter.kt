/*
 * Drives a support ticket chat screen: it loads the ticket page, keeps its messages and status
 * fresh, walks the ticket's FAQ entries as automatic replies, and hands the ticket to a person on
 * request or when remote config lists the user or shop. onLifecycleCreate starts a five second
 * loop of syncMessages and checkTicketState and subscribes to ticket fetch events. That loop and
 * restartPolling stay idle until onTicketLoaded sets ticketLoaded. Every send path follows one
 * rule: while isLoading is true the message goes to Zendesk on the IO dispatcher, otherwise it is
 * only stored locally as successful and the list refreshed. Many public methods repost themselves
 * to the main thread before touching flags, timed steps run as what codes 11000 to 11004 on the
 * main-looper handler, and the companion fields are shared by every presenter instance.
 */
package com.fenreto.feature.support.support

import support.ui.MessageHandlerCallback
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.solraren.LaunchPickerTask
import app.solraren.PickerFragment
import support.ui.SupportUploadListener
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import appcontext.AppContextHolder as NipAppContext
import com.fenreto.feature.support.R
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.support.util.TicketAction as AutoCommand
import com.fenreto.feature.support.util.EmbeddedEventType as EmbeddingEvent
import com.fenreto.feature.support.util.ManualCustomerService
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.download.EventBus
import app.ticket.TicketFetchEvent
import faq.FaqRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.chat.AutoMessage as TextMessage
import app.chat.EmbeddingConfig
import app.chat.Message2
import app.chat.Message2.MessageState
import app.chat.Message2.MessageType
import app.chat.OrderInfo
import app.chat.ProductInfo
import app.chat.TicketInfo as TicketConfig
import app.chat.QuestionSession as TicketPageData
import mvp.MvpModel as IModel
import mvp.MvpView
import app.permission.PermissionFallback
import faq.config.RemoteConfigHelper as RemoteConfig
import app.statistics.StatisticsReporter
import app.support.SupportUtil
import app.support.ZendeskSupportManager
import support.faq.OrderSummary
import support.faq.SkuCard as ProductCard
import support.ui.FetchOrderDataCoroutine
import support.ui.FetchResellerInfoCoroutine
import account.auth.AppExecutors
import app.help.HelpConfigLoader
import support.ui.PresenterUpdateTask
import support.ui.RefreshContinuation
import support.ui.FaqQuestionClickContinuation
import support.ui.PickImageAction
import support.ui.PickVideoAction
import support.ui.changeTicketState
import support.ui.resendMessageCoroutine
import support.ui.usefulOrLessClick
import base.AppActivity
import com.fenreto.feature.support.util.ManualTicketType
import userinfo.UserInfo
import support.ui.RateTicketCoroutine
import support.ui.RunFaqHelperCoroutine
import support.ui.SendZendeskMessageCoroutine
import support.ui.SwitchToManualCoroutine2
import support.ui.embeddingResult
import support.ui.faqHelperCoroutine
import support.ui.SendMessageCoroutine as MessageSendTask
import support.ui.SupportTicketRequests
import support.ui.SupportView
import support.ui.StartSupportRunnable
import app.solraren.NumberFormatter as PriceFormatter
import app.solraren.getMainHandler
import support.model.SupportTicketDetail as TicketRequest
import zendesk.support.RequestStatus
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Coordinates the Zendesk ticket lifecycle: state polling, FAQ fetching,
 * message sending and manual/auto-mode switching. Follows the package's
 * [PresenterAdapter] convention and runs background work on coroutines.
 */
class SupportPresenter(val ticketId: String) : PresenterAdapter<SupportView, IModel>() {

    /**
     * Companion fields outlive any one presenter; sessionTicketId is how a new presenter learns
     * which ticket the presenter before it showed.
     */
    companion object {
        @JvmStatic
        var sessionSticky = false

        /**
         * Written in each presenter's init with its ticketId; isNewTicket reads it just before
         * that write, so at that moment it still holds the previous presenter's id.
         */
        @JvmStatic
        var sessionTicketId: String? = null

        /** The last manual-service result texts the screen worked with; cleared when it is left. */
        @JvmStatic
        var cachedResult: MessageResult? = null

        /**
         * Fetches the ticket's comments from the service and stores them with their attachments;
         * false when there are none or storing failed.
         */
        @JvmStatic
        suspend fun fetchTicketRemoteMessages(presenter: SupportPresenter): Boolean {
            // The model is cast to SupportTicketRequests; a null model, a null result or a null
            // value all give a null list, which the next line turns into false.
            val remote = (presenter.model as SupportTicketRequests?)?.fetchMessages(presenter.ticketId)?.value
            // An empty comment list also returns false without touching storage.
            if (remote.isNullOrEmpty()) return false
            return SupportUtil.isAttachmentSaved(presenter.ticketId, remote)
        }

        /**
         * The document picker in selectFile is limited to these types: zip, rar and the Excel
         * formats.
         */
        @JvmStatic
        val MIME_TYPES: Array<String> = arrayOf(
            "application/zip",
            "application/x-rar-compressed",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/x-excel",
        )
    }

    /**
     * Pairs the texts for a successful and a failed manual request with the from flag; kept in
     * cachedResult.
     */
    class MessageResult(val successText: String, val failText: String, val from: Boolean)

    /** True when the same ticket as in the previous presenter session is opened again. */
    val isNewTicket = ticketId == sessionTicketId

    /**
     * Property initializers and init blocks run in source order, so isNewTicket has already
     * compared against the old value. Example: the first presenter for ticket A reads null and
     * gets false, then stores A; a second presenter for A reads A and gets true.
     */
    init {
        sessionTicketId = ticketId
    }

    /**
     * Created on the first getHandler call; its messages go to MessageHandlerCallback with this
     * presenter and are handled on the main thread, as it is bound to the main looper.
     */
    val mainHandler: Lazy<Handler> = lazy { Handler(Looper.getMainLooper(), MessageHandlerCallback(this)) }

    /**
     * The presenter's timed steps: 11000 entering the ticket, 11001 a question change and 11002 a
     * question classification (msg.obj its name) recorded for the embedding, 11003 the manual
     * entry offered after a pause, 11004 the ticket's enter action.
     */
    fun handleMainMessage(msg: android.os.Message) {
        // Codes not listed fall into the empty else and are dropped.
        when (msg.what) {
            11001 -> recordEmbedding(EmbeddingEvent.EmbeddedChangeQuestion, "faq_question_change")
            // msg.obj must be a String here; any other object makes the cast throw.
            11002 -> recordEmbedding(EmbeddingEvent.EmbeddedQuestionClassification, msg.obj as String)
            // The custom param value is the embedded time from HelpConfigLoader's help config.
            11000 -> recordEmbeddingCustomParams("enter_ticket", HelpConfigLoader.buildHelpConfig().embeddedConfig.embeddedTime)
            // Fires only if the delayed message armed in showRatingOnMain was not removed first by
            // a later showRating call or by onLifecycleDestroy.
            11003 -> {
                (getView() as SupportView?)?.showEmptyState()
                // CustomerServiceStartAction runs on the common executor after the view has
                // switched to its empty state.
                AppExecutors.runOnCommon(CustomerServiceStartAction(this))
            }
            // Queued by showRatingOnMain when auto is false, as resetIdleTimer passes.
            11004 -> AppExecutors.runOnCommon(EnterTicketAction(this))
            else -> {}
        }
    }
    /**
     * Starts true and keeps the five second loop in onLifecycleCreate running; each send path
     * checks it, sending to the service while true and only storing the message locally as
     * successful when false. startAutoSession also needs it true.
     */
    val isLoading = AtomicBoolean(true)
    /**
     * Latest ticket detail, stored by checkTicketState; null until the first fetch, when
     * getTicketStatus falls back to Open and getTicketSubject returns null.
     */
    val subjectRef = AtomicReference<TicketRequest?>(null)
    /**
     * Ticket type value, set from the parsed subject in checkShowCloseBtn and from the FAQ key in
     * onTicketLoaded, where it also serves as the fallback type when the page carries no ticket
     * config.
     */
    val observerRef = AtomicReference<String?>(null)
    /**
     * Kept in one field so onLifecycleDestroy removes the same instance that onLifecycleCreate
     * added. Events of other classes, or for other ticket ids, fail the safe cast or the id check
     * and are ignored.
     */
    val ticketListener: (Any?) -> Unit = { event ->
        if ((event as? TicketFetchEvent)?.myTicketId == this.ticketId) restartPolling()
    }
    /**
     * Cleared together with tickets each time onTicketLoaded applies a page.
     */
    val productIds = HashMap<String, HashSet<String>>()
    /**
     * FAQ requests by key, rebuilt in onTicketLoaded from the main key and the sub list;
     * fetchFaqs, syncMessages, sendFaqAnswer and forEachFaqHelper look entries up here and do
     * nothing for a missing key.
     */
    val tickets = HashMap<String, FaqRequest>()
    /**
     * While true, syncMessages still merges and refreshes but does not continue the FAQ flow of
     * the last message.
     */
    val pollingRunning = AtomicBoolean(false)
    /**
     * One-shot guard: startAutoSession clears it before launching, so only the first call that
     * passes the checks starts the auto-reply flow.
     */
    var ticketReady = true
    /**
     * Loaded on the first getUserInfo call; its enabled, maxScore and minScore values drive the
     * idle timer and the ticket timeout check.
     */
    val config: Lazy<EmbeddingConfig> = lazy { EmbeddingConfig.load() }

    /**
     * Once true, showRatingOnMain arms no idle timer, switchToManual does nothing, syncMessages
     * continues FAQ flows in manual mode, and failure reports carry it as is_manual.
     */
    var switched = false
    /**
     * Cleared in onTicketSubmitted on the main thread.
     */
    var running = false
    /**
     * Holds the current refresh job; restartPolling cancels it before launching the next.
     */
    var fetchJob: Job? = null
    /**
     * Set once a manual submission has finished; from then on startAutoSession starts nothing.
     */
    var ticketSubmitted = false
    /**
     * Set by onTicketLoaded after the messages are shown; restartPolling, syncMessages and
     * unforced checkTicketState return early until then.
     */
    var ticketLoaded = false
    /**
     * Used in reports and in switchToManual; like taskId, it falls back to an empty string
     * wherever a non-null value is needed.
     */
    var ticketType: String? = null
    var taskId: String? = null

    /**
     * Every cast of model to SupportTicketRequests below relies on this type.
     */
    override fun createModel(): IModel = SupportTicketRequests()

    /** Ticket's status, [RequestStatus.Open] when unknown. */
    fun getTicketStatus(): RequestStatus = subjectRef.get()?.request?.status ?: RequestStatus.Open

    /** Ticket's subject. */
    fun getTicketSubject(): String? = subjectRef.get()?.request?.subject

    /** Embedding configuration. */
    fun getUserInfo(): EmbeddingConfig = config.value

    /** Main handler used for posting UI commands. */
    fun getHandler(): Handler = mainHandler.value

    /** Shows the rating view. */
    fun showRating(auto: Boolean = false) {
        // Callable from any thread; off the main thread the work is posted, so handler and timer
        // state are only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post { showRatingOnMain(auto) }
        } else {
            showRatingOnMain(auto)
        }
    }

    private fun showRatingOnMain(auto: Boolean) {
        // Ticket types within three days get neither the timed message nor the idle timer.
        if (!TicketConfig.TicketType.fromValue(ticketType).isWithinThreeDays()) {
            // With auto true, the first show from onTicketLoaded, 11000 is queued to record
            // entering the ticket; with auto false, 11004 is queued.
            getHandler().sendEmptyMessage(if (auto) 11000 else 11004)
            if (getUserInfo().enabled) {
                // maxScore is given in hours
                val delayMillis = (getUserInfo().maxScore * 3600 * 1000).toLong()
                // A zero or negative maxScore arms no timer.
                if (delayMillis > 0L) {
                    try {
                        // Removing the pending 11003 first makes each call restart the countdown
                        // rather than queue a second one.
                        getHandler().removeMessages(11003)
                        if (!switched) getHandler().sendEmptyMessageDelayed(11003, delayMillis)
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }
    }

    /** Restarts the ticket refresh job. */
    fun restartPolling(force: Boolean = true) {
        // fetchJob is only read and replaced on the main thread; calls from other threads are
        // posted there first.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post {
                // Before the page is loaded the call is dropped, not queued.
                if (ticketLoaded) {
                    // A refresh still in progress is cancelled and replaced by a fresh one; force
                    // is passed through, and syncMessages passes false.
                    fetchJob?.cancel()
                    fetchJob = null
                    // The job runs in a fresh MainScope rather than the lifecycle scope.
                    fetchJob = MainScope().launch { localDatabaseQueryCoroutine(this@SupportPresenter, force) }
                }
            }
        } else if (ticketLoaded) {
            // Same replacement as the posted branch, done directly when already on the main
            // thread.
            fetchJob?.cancel()
            fetchJob = null
            fetchJob = MainScope().launch { localDatabaseQueryCoroutine(this@SupportPresenter, force) }
        }
    }

    /** Handles an incoming intent. */
    fun handleIntent(intent: Intent): Job = MainScope().launch { startInitData(intent) }

    /** Kicks off the bot auto-message sequence. */
    fun startAutoSession() {
        // Off the main thread the call reposts itself and checks the guards again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post { startAutoSession() }
        } else if (isLoading.get() && !isNewTicket && !ticketSubmitted && ticketReady) {
            // Reached only while loading, for a ticket where isNewTicket is false, with no manual
            // submission yet; clearing the flag first keeps a second call from starting the flow
            // again.
            ticketReady = false
            // faqAutoReplyCoroutine runs in a new MainScope with this presenter.
            MainScope().launch { faqAutoReplyCoroutine(this@SupportPresenter) }
        }
    }

    /** Launches the FAQ fetch for the ticket type. */
    fun fetchFaqs(ticketType: String): Job = MainScope().launch {
        // A type with no FAQ entry in tickets sends nothing; otherwise the entry is sent with
        // every sendFaq default.
        tickets[ticketType]?.let { sendFaq(it) }
    }

    /** Submits a manual service request for the ticket. */
    fun submitTicket(
        ticketType: String,
        realpicTaskId: String,
        description: String? = null,
        userId: String? = null,
        shopId: String? = null,
    ) {
        // The request starts on the main thread, once: StartSupportRunnable checks the session,
        // the type and whether a request is already running.
        val start = StartSupportRunnable(this, ticketType, realpicTaskId, userId ?: "", description, shopId)
        // The null userId has already become an empty string; description and shopId pass through
        // as given.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(start)
        } else {
            start.run()
        }
    }

    /** Called once a manual request submission has finished. */
    fun onTicketSubmitted(success: Boolean, manual: Boolean) {
        // Off the main thread the same update runs as PresenterUpdateTask; on it, the view and
        // flags are updated directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(PresenterUpdateTask(this, success, manual))
        } else {
            (getView() as SupportView?)?.setInputEnabled(success, manual)
            // ticketSubmitted now keeps startAutoSession from starting the auto-reply flow again.
            running = false
            ticketSubmitted = true
        }
    }

    /** Switches the ticket to manual service unless it already is. */
    fun switchToManual(userId: String?, shopId: String?) {
        // Reposts itself so switched is read on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post { switchToManual(userId, shopId) }
        } else if (!switched) {
            // Uses the stored ticketType and taskId, empty strings when unset, and sends no
            // description.
            submitTicket(ticketType ?: "", taskId ?: "", userId = userId, shopId = shopId)
        }
    }

    /** Reports a send failure to statistics. */
    fun reportSendFailure(reason: String, from: String) {
        // Runs on the main thread only; from elsewhere it posts itself and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post { reportSendFailure(reason, from) }
            return
        }
        val type = TicketConfig.TicketType.fromValue(ticketType)
        var woType = type.value
        // A blank type value is reported as "none".
        if (woType.isBlank()) woType = "none"
        val paramMap = Bundle()
        paramMap.putString("type", "faq")
        paramMap.putString("about", "send_msg_fail")
        // the reason is split into chunks of 95 chars, at most 10 of them
        val sb = StringBuilder(reason)
        // Example: a 200 char reason gives fail_reason_0 (chars 0 to 94), fail_reason_1 (95 to
        // 189) and fail_reason_2 (the last 10), then breaks.
        var i = 0
        do {
            // A reason of exactly 95 chars yields all of it in fail_reason_0 and an empty
            // fail_reason_1; an empty reason yields an empty fail_reason_0.
            if (sb.length < 95) {
                paramMap.putString("fail_reason_$i", sb.toString())
                break
            }
            paramMap.putString("fail_reason_$i", sb.substring(0, 95))
            // After ten full chunks, 950 chars, the loop ends and any text left over is not
            // reported.
            sb.delete(0, 95)
        } while (++i < 10)
        paramMap.putString("msg_from", from)
        paramMap.putString("wo_type", woType)
        paramMap.putString("wo_id", ticketId)
        // is_manual is only sent for types outside the three-day range.
        if (type.isWithinThreeDays()) {
            paramMap.putString("is_newbie", "true")
        } else {
            paramMap.putString("is_newbie", "false")
            paramMap.putString("is_manual", switched.toString())
        }
        // Sent as the "fail_event" event.
        StatisticsReporter.trackFirebase("fail_event", paramMap)
    }

    /** Sends the "switched to manual" notice into the ticket. */
    suspend fun sendSwitchManualMetaData(type: String?) {
        // The notice text comes from app resources and is colored with fixed text and link colors.
        val string = NipAppContext.getAppContext().getString(R.string.support_switch_to_manual_send_text)
        // When create returns null, nothing is sent or stored.
        val text = TextMessage.create(
            string,
            TextMessage.AutoMode.DefaultMode,
            type ?: "",
            textColor = "#FF9300",
            linkColor = "#F2354E",
        ) ?: return
        val message = Message2.newAuto(text, Message2.randomId())
        // When not loading, the notice is only stored locally as successful and the list
        // refreshed.
        if (!isLoading.get()) {
            message.state = MessageState.SuccessState
            ZendeskSupportManager.saveMessage(ticketId, message)
            restartPolling()
            return
        }
        // Metadata is built with false and the "auto_send" source; the send runs on IO with the
        // ticket type and subject, empty when unknown.
        val meta = ZendeskSupportManager.buildMetaData(false, "auto_send", message)
        val result = withContext(Dispatchers.IO) {
            MessageSendTask(ticketId, message, true, meta, ticketType ?: "", false, null, getTicketSubject() ?: "")()
        }
        // Anything but true, null included, counts as failure and is reported with source
        // "faq_auto_reply"; the message state is not changed here.
        if (result.value != true) {
            reportSendFailure("zendesk_fail:error=${result.message}", "faq_auto_reply")
        }
    }

    /** Sends a message to Zendesk together with its metadata and stores the outcome. */
    suspend fun sendNewMetaDataWithOldMetaData(
        manual: Boolean,
        currentMessage: Message2,
        lastSendMsg: String?,
    ): Boolean {
        // When not loading, the message is stored as successful and true returned without
        // contacting the service.
        if (!isLoading.get()) {
            currentMessage.state = MessageState.SuccessState
            ZendeskSupportManager.saveMessage(ticketId, currentMessage)
            restartPolling()
            return true
        }
        // lastSendMsg carries the metadata string built by the caller, empty when null.
        val result = withContext(Dispatchers.IO) {
            SendZendeskMessageCoroutine(lastSendMsg ?: "", currentMessage, ticketId, ticketType ?: "", getTicketSubject()).send()
        }
        val comment = result.value
        // A null comment marks the message failed, stores and refreshes it, reports the failure
        // and returns false.
        if (comment == null) {
            currentMessage.state = MessageState.FailState
            ZendeskSupportManager.saveMessage(ticketId, currentMessage)
            restartPolling()
            reportSendFailure("zendesk_fail:error=${result.message}", "reseller")
            return false
        }
        // The created comment's id is stored with the message; a null id is stored as "0".
        val commentId = (comment.id ?: 0L).toString()
        currentMessage.state = MessageState.SuccessState
        ZendeskSupportManager.saveSentMessage(ticketId, currentMessage, commentId)
        restartPolling()
        // Only for the user's own messages in manual mode: text, media and document sends are
        // reported for RealPic tickets, and the auto session is started in each such case.
        if (manual && currentMessage.user.isMySelf()) {
            val type = currentMessage.type
            if (type == MessageType.TextType || type == MessageType.MediaType || type == MessageType.DocumentType) {
                sendRealpicMessageEvent()
            }
            startAutoSession()
        }
        return true
    }

    /** Reports "send_message" for Realpic tickets. */
    fun sendRealpicMessageEvent() {
        // Posting keeps reads of ticketType and taskId on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post { doSendRealpicMessageEvent() }
        } else {
            doSendRealpicMessageEvent()
        }
    }

    private fun doSendRealpicMessageEvent() {
        // Only RealPic tickets are reported; others return at once.
        if (TicketConfig.TicketType.fromValue(ticketType) != TicketConfig.TicketType.RealPic) return
        val paramMap = Bundle()
        paramMap.putString("type", "realpic")
        paramMap.putString("about", "realpic_send_message")
        paramMap.putString("page", "realpic_support_page")
        // The task id is left out when unset.
        taskId?.let { paramMap.putString("realpic_task_id", it) }
        paramMap.putString("ticket_id", ticketId)
        StatisticsReporter.trackFirebase("send_message", paramMap)
    }

    /** Records an embedding event and refreshes the messages when it changed something. */
    fun recordEmbedding(event: EmbeddingEvent?, extra: String?): Job = MainScope().launch {
        // Both event and extra must be non-null, or nothing is recorded; the record runs on
        // Default, and the list is refreshed only when it returns true.
        if (event != null && extra != null && withContext(Dispatchers.Default) { embeddingRecordCoroutine(this@SupportPresenter, event, extra) }) {
            restartPolling()
        }
    }

    /** Records a custom embedding parameter and refreshes the messages when it changed something. */
    fun recordEmbeddingCustomParams(key: String, value: Long? = -1L): Job = MainScope().launch {
        // A null result from load counts as false, so no refresh.
        if (app.support.CustomParamsLoader(ticketId, key, value).load() == true) {
            restartPolling()
        }
    }

    /** Asks for the storage permission that fits the SDK level. */
    fun requestStoragePermission(activity: AppCompatActivity, callback: (Boolean, Int) -> Unit) {
        // From API level 29 the read permission is requested; below it, the write permission.
        val permission = if (Build.VERSION.SDK_INT >= 29) {
            "android.permission.READ_EXTERNAL_STORAGE"
        } else {
            "android.permission.WRITE_EXTERNAL_STORAGE"
        }
        // AlbumPermissionCallback gets the permission name along with the caller's callback.
        PermissionFallback.requestPermission(AlbumPermissionCallback(permission, callback), activity, permission)
    }

    /** Registers listeners and starts ticket state + FAQ polling. */
    override fun onLifecycleCreate(owner: LifecycleOwner) {
        super.onLifecycleCreate(owner)
        // The loop is tied to the lifecycle scope, so it stops with the owner, or at the next
        // check once isLoading is false; both calls return early until ticketLoaded is set.
        owner.lifecycleScope.launchWhenCreated {
            while (isLoading.get()) {
                syncMessages()
                checkTicketState(false, null)
                // Five seconds between rounds; a slow round adds to that.
                delay(5000L)
            }
        }
        // The listener set is only changed on the main thread.
        val listener = ticketListener
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post {
                val name = TicketFetchEvent::class.java.name
                // Gets or creates the set for TicketFetchEvent; a new set is empty and is
                // therefore put in the map before the add.
                var set = EventBus.listeners[name]
                if (set == null) set = LinkedHashSet()
                if (set.isEmpty()) EventBus.listeners[name] = set
                // Adding the same lambda to a set that already holds it changes nothing.
                set.add(listener)
            }
        } else {
            val name = TicketFetchEvent::class.java.name
            var set = EventBus.listeners[name]
            if (set == null) set = LinkedHashSet()
            if (set.isEmpty()) EventBus.listeners[name] = set
            set.add(listener)
        }
    }

    /** Unregisters listeners and cancels timers. */
    override fun onLifecycleDestroy(owner: LifecycleOwner) {
        super.onLifecycleDestroy(owner)
        // Drops every pending timed step, a delayed 11003 included, so none fires after the screen
        // is gone.
        getHandler().removeCallbacksAndMessages(null)
        val listener = ticketListener
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post {
                // Removal matches the same lambda instance that was added; a missing set is
                // ignored.
                EventBus.listeners[TicketFetchEvent::class.java.name]?.remove(listener)
            }
        } else {
            EventBus.listeners[TicketFetchEvent::class.java.name]?.remove(listener)
        }
    }

    fun containsAny(a: Set<String>, b: Set<String>): Boolean {
        // Returns on the first string of b found in a; an empty b gives false.
        for (s in b) {
            if (a.contains(s)) return true
        }
        return false
    }

    /** Whether [id] is one of the comma separated entries of [source]. */
    fun matchesId(source: String, id: String): Boolean {
        // A blank source or id gives false. Entries are compared exactly, without trimming:
        // "12,34" matches "34", but "12, 34" does not, as its entry is " 34".
        if (!source.isBlank() && !id.isBlank()) {
            try {
                for (s in source.split(",")) {
                    if (s == id) return true
                }
            } catch (ignored: Throwable) {
            }
        }
        return false
    }

    /** Updates the close button; it is hidden for the ticket types listed in the app config. */
    suspend fun checkShowCloseBtn(subject: String?) {
        // A null or blank subject leaves the button and observerRef untouched.
        if (subject == null || subject.isBlank()) return
        var showClose = true
        val type = ZendeskSupportManager.parseTicketType(subject)
        // observerRef takes the type parsed from the subject.
        observerRef.set(type.value)
        val hiddenTypes = RemoteConfig.getString(RemoteConfig.StringConfigKey.CLOSE_TICKET_BT_HIDDEN)
        try {
            // Same exact comma split as matchesId; one match hides the button.
            for (item in hiddenTypes.split(",")) {
                if (item == type.value) {
                    showClose = false
                    break
                }
            }
        } catch (ignored: Throwable) {
        }
        // The view update runs on the main dispatcher with the current subject.
        withContext(Dispatchers.Main) {
            (getView() as SupportView?)?.showOrderStatus(showClose, type, getTicketSubject() ?: "")
        }
    }

    /** Merges fresh messages and resends the pending FAQ answer of the last message. */
    suspend fun syncMessages() {
        // Nothing is fetched until the page is loaded.
        if (!ticketLoaded) return
        val list = (model as SupportTicketRequests?)?.fetchMessages(ticketId)?.value
        if (list == null || list.isEmpty()) return
        // When mergeMessages returns false, nothing further happens.
        if (!ZendeskSupportManager.mergeMessages(ticketId, list)) return
        // The refresh is started unforced.
        restartPolling(false)
        if (pollingRunning.get()) return
        val message = ZendeskSupportManager.getLastMessage(ticketId) ?: return
        // A successful last message with a nextId is continued from that id using the FAQ of its
        // flow, in manual mode once switched; a missing FAQ for the flow stops here.
        if (message.isState(MessageState.SuccessState) && message.nextId != null) {
            val faq = tickets[message.flow] ?: return
            sendFaq(faq, message.nextId, manual = switched)
        }
    }

    /** Loads the ticket state and, once the ticket has expired, hands over to the expiry blocks. */
    suspend fun checkTicketState(force: Boolean, ticket: TicketRequest?) {
        // The polling loop calls this unforced, so before the page is loaded it does nothing; a
        // ticket passed in skips the fetch.
        if (!ticketLoaded && !force) return
        val current = ticket ?: (model as SupportTicketRequests?)?.fetchTicketDetail(ticketId)?.value ?: return
        // Stored first, so the status and subject getters see it even when a check below returns
        // early.
        subjectRef.set(current)
        val subject = current.request.subject
        if (subject != null) checkShowCloseBtn(subject)
        val status = current.request.status ?: RequestStatus.Open
        // Closed or solved tickets get no timeout handling, and neither does a disabled config.
        if (status == RequestStatus.Closed || status == RequestStatus.Solved) return
        if (!getUserInfo().enabled) return
        // timeoutHours is given in hours
        val timeout = (getUserInfo().minScore * 3600 * 1000).toLong()
        // Example: minScore 24 gives 86400000 ms; zero or less disables the check.
        if (timeout <= 0L) return
        val createdAt = current.request.createdAt?.time ?: return
        // Goes on only once createdAt plus the timeout lies in the past: with 24 hours, a ticket
        // created 25 hours ago passes and one created 23 hours ago returns. While the fetched
        // status stays open, each later poll round repeats the steps below.
        if (createdAt + timeout > System.currentTimeMillis()) return
        // The state check runs on Default, then the view update on Main, in that order.
        withContext(Dispatchers.Default) { ticketStateCheckCoroutine(this@SupportPresenter) }
        withContext(Dispatchers.Main) { ticketStateViewUpdate(this@SupportPresenter) }
    }

    /** Fetches order data. */
    suspend fun fetchOrderData(id: String?): OrderData? {
        // With no model, no request is made; a null id is sent as an empty string.
        if (model == null) return null
        val result = withContext(Dispatchers.IO) { FetchOrderDataCoroutine(id ?: "")() }
        return result.value
    }

    /** Sends a FAQ entry into the ticket. */
    suspend fun sendFaq(
        faq: FaqRequest,
        replyKey: String? = null,
        command: AutoCommand? = null,
        fromUser: Boolean = false,
        message: Message2? = null,
        source: String? = null,
        manual: Boolean = false,
        showLoading: Boolean = true,
        persist: Boolean = true,
    ): Boolean = withContext(Dispatchers.Default) {
        // The whole FAQ step runs on Default; its Boolean is what forEachFaqHelper uses to decide
        // whether to go on.
        RunFaqHelperCoroutine(this@SupportPresenter, message, showLoading, replyKey, source, faq, fromUser, command, manual, persist)()
    }

    /** Applies the loaded ticket page and starts the automatic FAQ flow. */
    suspend fun onTicketLoaded(data: TicketPageData) {
        // Fallback type from the last parsed subject, used only when the page has no ticket
        // config.
        val savedType = observerRef.get() ?: ""
        var faqKey = ""
        var ticketConfig = data.ticket
        // faqKey is the type value of the page's config, empty without one.
        ticketConfig?.ticketType?.value?.let { faqKey = it }
        if (ticketConfig == null) {
            ticketConfig = TicketConfig("", "", TicketConfig.TicketType.fromValue(savedType), emptyList(), "")
        }
        // Both maps are rebuilt for every applied page.
        productIds.clear()
        tickets.clear()
        if (!faqKey.isBlank()) {
            observerRef.set(faqKey)
        } else {
            observerRef.set(ticketConfig.ticketType.value)
        }
        val faqSource = ticketConfig.paramsJson
        val faqKeys = ArrayList<String>()
        // The main key comes first, then the sub list; blank keys are skipped and a repeated key
        // maps to one entry.
        faqKeys.add(faqKey)
        faqKeys.addAll(ticketConfig.subList)
        for (key in faqKeys) {
            if (!key.isBlank()) tickets[key] = FaqRequest(key, faqSource)
        }
        var isReseller = false
        var level = 0
        // Reseller info is only fetched while loading; otherwise the order info shows as
        // non-reseller with level 0.
        if (isLoading.get()) {
            val result = if (model == null) null else withContext(Dispatchers.IO) { FetchResellerInfoCoroutine()() }
            // A null result, also when there is no model, shows loading and returns before
            // ticketLoaded is set, so polling and refreshes stay off.
            if (result == null) {
                (getView() as SupportView?)?.showLoading()
                return
            }
            // A result with a null value falls back to false and 0.
            isReseller = result.value?.has_related_products ?: false
            level = result.value?.related_order_count ?: 0
        }
        (getView() as SupportView?)?.showOrderInfo(ticketConfig, isReseller, level, getTicketSubject() ?: "")
        // Ticket types within three days skip the embedding step.
        if (!ticketConfig.ticketType.isWithinThreeDays()) {
            if (withContext(Dispatchers.Default) { embeddingResult() }) {
                restartPolling()
            }
        }
        checkShowCloseBtn(getTicketSubject())
        // faqHelperCoroutine runs only for pages marked multiple.
        if (data.multiple) {
            withContext(Dispatchers.Default) { faqHelperCoroutine() }
        }
        (getView() as SupportView?)?.showMessages(data, true)
        // From here on, the polling loop and restartPolling do their work.
        ticketLoaded = true
        val status = getTicketStatus()
        // Required pages, closed or solved tickets and tickets where isNewTicket is true get no
        // automatic flow and no idle timer.
        if (data.required || status == RequestStatus.Closed || status == RequestStatus.Solved || isNewTicket) return
        // Only a ticket with no meta entries, and with the config enabled, is checked against the
        // remote lists.
        if (data.metaList.isEmpty() && getUserInfo().enabled) {
            val userId = AccountManager.currentUser().userId
            val vipUserIds = RemoteConfig.getString(RemoteConfig.StringConfigKey.VIPUserIdList)
            val shopId = ticketConfig.productShopId
            // A listed user goes to manual service with the user id; failing that, a product
            // ticket whose shop is listed goes with only the shop id.
            if (matchesId(vipUserIds, userId)) {
                switchToManual(userId, shopId)
                return
            }
            if (ticketConfig.ticketType.isProduct() &&
                matchesId(RemoteConfig.getString(RemoteConfig.StringConfigKey.ManualShopIdList), shopId)
            ) {
                switchToManual(null, shopId)
                return
            }
        }
        // For types outside three days this queues 11000 and arms the idle timer before the FAQ
        // walk.
        showRating(true)
        val last = ZendeskSupportManager.getLastMessage(ticketId)
        // A trailing hint message counts as no last message, so the main FAQ entry is sent again.
        val lastMessage = if (last?.type == MessageType.HintType) null else last
        forEachFaqHelper(faqKey, lastMessage, faqKeys, data.usedSubSet)
    }

    /** Sends the FAQ answer of [message] and, if asked for, the switch-to-manual notice. */
    suspend fun sendFaqAnswer(message: Message2, faqId: String, isAuto: Boolean, source: String?, isManual: Boolean) {
        // The metadata built here is what sendNewMetaDataWithOldMetaData receives as lastSendMsg.
        val meta = ZendeskSupportManager.buildMetaData(isAuto, source, message)
        val sent = sendNewMetaDataWithOldMetaData(isManual, message, meta)
        val commandKey = message.manualType
        var command: AutoCommand? = null
        // manualType is matched against the command labels; a blank or unknown label gives no
        // command.
        if (commandKey != null && !commandKey.isBlank()) {
            command = AutoCommand.values().firstOrNull { it.label == commandKey }
        }
        // Only a sent message carrying SendManualText, outside manual mode, adds the switch
        // notice; its type depends on the message type and is empty for other types.
        if (sent && command == AutoCommand.SendManualText && !isManual) {
            val switchType = when (message.type) {
                MessageType.FaqAnswerType -> "three_faq_answer"
                MessageType.AutoSendType -> "double_useless"
                else -> ""
            }
            sendSwitchManualMetaData(switchType)
        }
        // A sent message with a nextId continues the flow from the FAQ of faqId; a missing FAQ
        // returns.
        if (sent && message.nextId != null) {
            val faq = tickets[faqId] ?: return
            sendFaq(faq, message.nextId, manual = isManual)
        }
    }

    /** Replaces [message] with a failure notice after a manual request failed. */
    suspend fun onManualFailed(failText: String, message: Message2) {
        // The failed message is removed before the notice takes its place.
        ZendeskSupportManager.removeMessage(message)
        // requireNotNull throws IllegalArgumentException when create returns null, so nothing is
        // stored in that case.
        val text = requireNotNull(TextMessage.create(failText))
        // The notice is only stored, already successful; it is not sent to the service.
        val failMessage = Message2.newAuto(text, Message2.randomId(), stateType = MessageState.SuccessState)
        ZendeskSupportManager.saveMessage(ticketId, failMessage)
        restartPolling()
        val bundle = Bundle()
        bundle.putString("ticket_id", ticketId)
        bundle.putString("fail_text", failText)
        // Reported as "manual_result_fail" with the ticket id and the text.
        StatisticsReporter.trackFirebase("manual_result_fail", bundle)
    }

    /** Sends an order card into the ticket. */
    suspend fun sendOrderCard(order: OrderSummary) {
        val skus = ArrayList<OrderInfo.OrderSku>()
        // A null sku list gives an empty list on the card.
        for (sku in order.skus.orEmpty()) {
            skus.add(OrderInfo.OrderSku(sku.orderId, sku.name, sku.variants, sku.quantity))
        }
        val orderPrice = order.link
        // The price part exists only when the order has a link; its url and label both go through
        // formatNumber.
        val price = if (orderPrice != null) {
            OrderInfo.PriceCode(PriceFormatter.formatNumber(orderPrice.url), PriceFormatter.formatNumber(orderPrice.label))
        } else {
            null
        }
        // A null OrderInfo returns here and nothing is sent.
        val orderInfo = OrderInfo.create(
            order.detailUrl,
            order.url,
            order.orderId,
            order.createdAt,
            order.statusText,
            skus,
            price,
        ) ?: return
        val message = Message2.newOrder(orderInfo, Message2.randomId())
        sendCard(message)
    }

    /** Sends a product card into the ticket. */
    suspend fun sendProductCard(product: ProductCard) {
        // A product with a blank code sends nothing.
        if (product.code.isBlank()) return
        // The ninth argument is the negation of selected; a null ProductInfo sends nothing.
        val productInfo = ProductInfo.create(
            product.adminUrl,
            product.detailUrl,
            product.name,
            product.code,
            product.codeLabel,
            product.price,
            product.currency,
            product.skuUrl,
            !product.selected,
            product.copyLabel,
            product.viewLabel,
        ) ?: return
        val message = Message2.newProduct(productInfo, Message2.randomId())
        sendCard(message)
    }

    /**
     * Shared by order and product cards: stored locally when not loading, otherwise sent; success
     * triggers the RealPic report and the auto session, and failure is reported with source
     * "reseller".
     */
    private suspend fun sendCard(message: Message2) {
        if (!isLoading.get()) {
            message.state = MessageState.SuccessState
            ZendeskSupportManager.saveMessage(ticketId, message)
            restartPolling()
            return
        }
        // Card metadata is built with true and the "auto_send" source.
        val meta = ZendeskSupportManager.buildMetaData(true, "auto_send", message)
        val result = withContext(Dispatchers.IO) {
            MessageSendTask(ticketId, message, true, meta, ticketType ?: "", false, null, getTicketSubject() ?: "")()
        }
        // null counts as failure.
        if (result.value == true) {
            sendRealpicMessageEvent()
            startAutoSession()
        } else {
            reportSendFailure("zendesk_fail:error=${result.message}", "reseller")
        }
    }

    /** Sends the FAQ entries of the ticket in order, following each entry's rule. */
    suspend fun forEachFaqHelper(
        faqKey: String,
        lastMessage: Message2?,
        faqKeys: List<String>,
        answeredIds: Set<String>,
    ) {
        // mainKey starts as the page's FAQ key and becomes the last message's flow when there is
        // one.
        var mainKey = faqKey
        // Rules per key are built on Default from the same key list.
        val rules = withContext(Dispatchers.Default) { faqModeMapBuilder(faqKeys) }
        lastMessage?.flow?.let { mainKey = it }
        // the main entry is sent again when there is no last message or its reply failed
        val resendMain = if (lastMessage != null) {
            // Example: a last message that failed with nextId "q2" has its flow's FAQ sent again
            // from "q2"; a successful last message means no resend.
            lastMessage.isState(MessageState.FailState) && !lastMessage.nextId.isNullOrBlank()
        } else {
            true
        }
        // Keys sent in this run; a rule skips its entry when one of its keywords is already here.
        val sentKeys = HashSet<String>()
        if (resendMain) {
            val faq = tickets[mainKey]
            if (faq != null) {
                // With no last message, the send counts as from the user.
                val fromUser = lastMessage?.user?.isMySelf() ?: true
                // A failed main send ends the whole walk.
                if (!sendFaq(faq, lastMessage?.nextId, fromUser = fromUser)) return
                sentKeys.add(mainKey)
            }
        }
        for (key in faqKeys) {
            // The main key is skipped in the loop only when it was just sent above.
            if (key == mainKey && resendMain) continue
            // Keys without a FAQ or a rule are skipped and the walk goes on.
            val faq = tickets[key] ?: continue
            val rule = rules[key] ?: continue
            val excluded = rule.keywords
            // Mode ordinal 0 sends unless an excluded key was sent in this run; ordinal 1 also
            // skips keys in answeredIds; any other mode stops the walk. Skipping counts as going
            // on, a failed send stops. Example: keys [A, B, C] with A sent as main, B in mode 0
            // with keywords {A}, and C in mode 1, unanswered, with none: B is skipped and C is
            // sent.
            val goOn = when (rule.mode.ordinal) {
                0 -> if (!containsAny(excluded, sentKeys)) {
                    val sent = sendFaq(faq)
                    if (sent) sentKeys.add(key)
                    sent
                } else {
                    true
                }
                1 -> if (!answeredIds.contains(key) && !containsAny(excluded, sentKeys)) {
                    val sent = sendFaq(faq)
                    if (sent) sentKeys.add(key)
                    sent
                } else {
                    true
                }
                else -> false
            }
            if (!goOn) break
        }
    }

    /** Submits the rating link of the ticket and stores the rated message. */
    suspend fun rateTicket(linkUrl: String, currentMessage: Message2?): Boolean {
        // A blank link returns false without any request.
        if (linkUrl.isBlank()) return false
        // position is "list_" plus the message id, or "dialog_" plus a UUID without dashes, 32 hex
        // chars, when no message is given.
        val position = if (currentMessage != null) {
            "list_" + currentMessage.msgId
        } else {
            "dialog_" + UUID.randomUUID().toString().replace("-", "")
        }
        // The link is percent-decoded first, so encoded braces become the placeholders replaced
        // next. Example: ticket 42 and message m1 turn "...{ticket.id}...{position}" into
        // "...42...list_m1".
        val decoded = Uri.decode(linkUrl)
        val url = decoded.replace("{ticket.id}", ticketId).replace("{position}", position)
        // With no model, no request is made and the rating fails.
        val success = if (model == null) {
            false
        } else {
            // Only a true value counts as success.
            withContext(Dispatchers.IO) { RateTicketCoroutine(url)() }.value == true
        }
        // The message is stored only after a successful rating.
        if (success && currentMessage != null) {
            ZendeskSupportManager.saveMessage(ticketId, currentMessage)
        }
        return success
    }

    /** Restarts the no-operation timer (see showRating); every user action on the screen calls it. */
    fun resetIdleTimer() = showRating(false)

    /** Asks for a person on this ticket, with the ticket type and the target id the screen shows. */
    fun transferToManual(type: String, productId: String, customFields: String? = null) =
        submitTicket(type, productId, customFields)

    /** Sends a failed message again. */
    fun retry(item: Message2, manual: Boolean): Job = MainScope().launch { resendMessageCoroutine(item, this@SupportPresenter, manual) }

    /** Offers another batch of questions in place of the ones [item] shows. */
    fun changeQuestion(item: Message2, askMap: HashMap<String, HashSet<String>>?): Job =
        MainScope().launch { RefreshContinuation(item, this@SupportPresenter, askMap).invokeSuspend() }

    /** Sends text the user typed, or a question tapped in manual mode. */
    fun sendText(text: String): Job = MainScope().launch { manualMessageSendCoroutine(text, this@SupportPresenter) }

    /** Picks pictures, after the storage permission, and sends them. */
    fun selectImage(activity: AppActivity) = requestStoragePermission(activity, PickImageAction(activity, this))

    /** Picks a video, after the storage permission, and sends it. */
    fun selectVideo(activity: AppActivity) = requestStoragePermission(activity, PickVideoAction(activity, this))

    /** Picks a document (zip, rar or spreadsheet) and sends it. */
    fun selectFile(activity: FragmentActivity) =
        LaunchPickerTask(SupportUploadListener(this), null, activity, PickerFragment.RequestType.OpenDocuments, MIME_TYPES, null).run()

    /** Sends a tapped FAQ question and follows the flow from it. */
    fun clickFaq(type: ManualTicketType, faqId: String, text: String, flowType: String, config: TicketConfig.TicketType): Job =
        MainScope().launch { FaqQuestionClickContinuation(type, faqId, text, this@SupportPresenter, flowType, config).invokeSuspend() }

    /** Records a useful/useless choice on a FAQ answer and follows the flow from it. */
    fun rateFaq(
        request: Message2,
        embedded: Boolean,
        useful: Boolean,
        contextInfo: TicketConfig.TicketType,
        optionInfo: app.chat.FaqAnswer.FeedbackOption,
    ): Job = MainScope().launch { usefulOrLessClick(request, this@SupportPresenter, useful, embedded, contextInfo, optionInfo) }

    /** Loads the order card for [orderId] and sends it. */
    fun loadOrderCard(orderId: String): Job = MainScope().launch {
        // The order is fetched on IO; a null order sends nothing.
        val order = withContext(Dispatchers.IO) { faq.FaqFlowResolver.instance.fetchOrderData(orderId) } ?: return@launch
        sendOrderCard(order)
    }

    /** Loads the product card for [productId] and sends it. */
    fun loadProductCard(productId: String): Job = MainScope().launch { support.ui.generateProductCard(this@SupportPresenter, productId) }

    /** Sends the card of another product the user picked into this ticket. */
    fun switchProduct(product: UserInfo): Job = MainScope().launch {
        // A null card from the resolver sends nothing.
        val card = withContext(Dispatchers.IO) { faq.FaqFlowResolver.getInstance().getProductIntent(product) } ?: return@launch
        sendProductCard(card)
    }

    /** Sets the ticket's state on the service, e.g. "closed". */
    suspend fun changeTicketStatus(ticketId: String, state: String) = withContext(Dispatchers.IO) { changeTicketState(ticketId, state) }

    /** Events reported and not yet cleared; each is reported once until cleared. */
    private val pendingEvents = HashSet<String>()

    /** Reports a user choice on this ticket, e.g. closing or picking abandoned. */
    fun reportEvent(event: String, extra: String? = null) {
        // add returns false for an event already pending, so each is reported once until
        // clearPendingEvent removes it.
        if (!pendingEvents.add(event)) return
        val type = TicketConfig.TicketType.fromValue(ticketType)
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", event)
        // A blank type value is reported as "none".
        bundle.putString("wo_type", if (type.value.isBlank()) "none" else type.value)
        bundle.putString("wo_id", ticketId)
        if (extra != null) bundle.putString("extra", extra)
        // Reported as "button_click".
        StatisticsReporter.trackFirebase("button_click", bundle)
    }

    /** Clears a reported event once the user went on with the choice after all. */
    fun clearPendingEvent(event: String) {
        // After removal, the same event can be reported again.
        pendingEvents.remove(event)
    }

    /** Whether [shopId] is one of the comma separated shop ids. */
    fun containsShop(shopIds: String, shopId: String): Boolean = matchesId(shopIds, shopId)
}
