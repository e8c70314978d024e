/*
 * Shows one support ticket as a chat. It starts in robot (FAQ) mode and moves to manual mode once
 * a session says it is handled by a person. SupportPresenter loads everything and calls back
 * through the SupportView methods: showOrderInfo stores the ticket's type and target, which
 * subjectType, the titles and all logging read later, and showMessages diffs each session into the
 * adapter section. The listener fields are handed to the row binders in initViews; each one logs a
 * statistics event and then passes the action on to the presenter. In robot mode a copy of the
 * "other questions" card is pinned above the list while scrolling. In manual mode the input bar is
 * inflated once and the keyboard and pane are tracked; closing goes through showCloseDialog and
 * the closeTicket coroutine.
 */
package com.fenreto.feature.support.support

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.chat.FaqAnswer
import app.chat.Message2
import app.chat.Message2.MessageState
import app.chat.Message2.MessageType
import app.chat.QuestionSession
import app.chat.TicketInfo
import app.chat.TicketInfo.TicketType
import app.dialog.CommonDialog
import app.event.RefreshRealPicListEvent
import app.extra.MessageExtra
import app.idle.IdleTimeoutActivity
import app.recycler.MutableSection
import app.recycler.SectionedAdapter
import app.resources.R
import app.solraren.DeviceInfo
import app.solraren.mainHandler
import app.statistics.StatisticsReporter
import app.support.ExternalLinkHandler
import app.support.SupportUtil
import app.support.ZendeskSupportManager
import app.support.binder.ChatTextBinder
import app.support.binder.ConsultStyle
import app.support.binder.DocumentBinder
import app.support.binder.FaqAnswerDelegate
import app.support.binder.FaqReplyBinder
import app.support.binder.GuessAskBinder
import app.support.binder.GuessOtherBinder
import app.support.binder.HintBinder
import app.support.binder.LinkTextDelegate
import app.support.binder.LogisticsBinder
import app.support.binder.MediaBinder
import app.support.binder.PlaceholderDelegate
import app.support.binder.ProductBinder
import app.support.binder.RateDelegate
import app.support.binder.RealPicDelegate
import app.support.binder.SupportLinkDelegate
import app.support.binder.SupportOrderDelegate
import app.support.binder.WebItemDelegate
import app.util.ActivityStateUtil
import app.util.KeyboardUtils
import app.view.setThrottledClick
import appcontext.AppContextHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.sharedpref.ZendeskClosedTicketIdsSharePref
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.support.util.ManualTicketType
import com.fenreto.feature.support.view.KeyboardHeightWatcher
import com.fenreto.feature.support.view.SmoothInputLayout
import common.LoadingPage
import databinding.SupportActivitySupportBinding
import databinding.SupportInputBinding
import faq.config.RemoteConfigHelper
import app.chat.ImagePreviewSpan
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mvp.MvpView
import nav.routes.RouteNavigator
import org.json.JSONObject
import popup.PopupDialog
import prefs.NotificationPrefs
import support.ui.CloseDialogHandler
import support.ui.RateDialogShownHandler
import support.ui.RecyclerDecorationObserver
import support.ui.ScrollToBottomRunnable
import support.ui.SupportCancelListener
import support.ui.SupportDismissListener
import support.ui.SupportResultCallback
import support.ui.SupportState
import support.ui.SupportView
import userinfo.UserInfo
import app.download.EventBus as EventCenter
import java.util.UUID

/**
 * The chat on one support ticket: the FAQ robot's questions and answers, and after the switch to a
 * person, text, pictures, video and documents (the input bar). Opened by the route below with the
 * ticket's id as "ticket_id".
 */
@Route(path = "/support/support")
class SupportActivity : IdleTimeoutActivity<SupportPresenter>(), SupportView {

    companion object {
        const val ZERO_INDEX = 0

        /** Request code of the product picker; its result comes back under "select_product_key". */
        const val REQUEST_SELECT_PRODUCT = 101

        /** Request code of the order picker; its result comes back under "SELECT_ORDER_KEY". */
        const val REQUEST_SELECT_ORDER = 100
    }

    /**
     * Read from the launching intent on first use. When true, a successful closeTicket also opens
     * the request list after this screen finishes.
     */
    private val needBackToList by lazy { intent?.getBooleanExtra("need_back_to_list", false) ?: false }

    /**
     * Read from the launching intent on first use. When true, onBackPressed opens the main web
     * page instead of the normal back, after it has cleared the cache and marked the ticket read.
     */
    private val needBackToHome by lazy { intent?.getBooleanExtra("need_back_to_home", false) ?: false }

    /**
     * Becomes an empty string when the intent has no "ticket_id". createPresenter builds the
     * presenter from this value, and closeTicket skips the closed-id bookkeeping for a blank id.
     */
    val ticketId: String by lazy { intent?.getStringExtra("ticket_id") ?: "" }

    /**
     * Inflated lazily. createContentView hands its root to the base class, and every view on the
     * screen is reached through it.
     */
    val binding: SupportActivitySupportBinding by lazy { SupportActivitySupportBinding.inflate(layoutInflater) }

    /** A per-instance id of 32 hex digits. It is sent only with the back_input event. */
    private val sessionId by lazy { UUID.randomUUID().toString().replace("-", "") }

    /**
     * Set by showOrderInfo. showMessages copies it into the card's MessageExtra as hasProducts,
     * and setUpInput needs it to show the other-product button.
     */
    private var showOrderEntry = false

    /**
     * Copied from showOrderInfo's toggleButtonVisibility. It goes into the card's MessageExtra,
     * and any value above 0 logs has_order as "true".
     */
    private var orderCount = 0

    /**
     * Stays null until showOrderInfo runs. While it is null or Empty, subjectType asks the
     * presenter instead.
     */
    private var currentTicketType: TicketType? = null

    /** The ticket's target: the product id or order id it is about. */
    var productId: String? = null

    /** The order of an order ticket, once loaded; read by the logging. */
    var orderData: OrderData? = null

    /**
     * The close label's width with the close view's own paint, plus 30dp: the title's end margin,
     * so the title does not run under the close button.
     */
    private val closeTextWidth: Int by lazy {
        val text = getString(R.string.support_ticket_close)
        val width = binding.supportSupportCloseTicket.paint.measureText(text, 0, text.length).toInt()
        DeviceInfo.dpToPx(30f) + width
    }

    /** The chat's messages, compared by SupportActivityMessageDiff. */
    val adapter = MutableSection<Message2>(SupportActivityMessageDiff())

    /** The pinned copy of the "other questions" card; at most one item. */
    val stickAdapter = MutableSection<Message2>(SupportActivityMessageDiff())

    /**
     * Shared by the main list, the scroll listener's position checks and every scroll call on the
     * main list. The stick list gets its own LinearLayoutManager in initStickList.
     */
    val layoutManager by lazy { LinearLayoutManager(this) }

    /**
     * Handed to MediaBinder and DocumentBinder.
     */
    private val messageClickListener = SupportResultCallback(this, 0)

    /**
     * Handed to RateDelegate.
     */
    private val ratingClickListener = SupportResultCallback(this, 1)

    /**
     * Set once by showEmptyState and never cleared. showMessages copies it into each card's
     * MessageExtra, so cards built after the switch keep the manual entry.
     */
    private var manualShown = false

    /**
     * False means robot mode. It turns true in setUpInput and showMessages and never goes back. It
     * gates the logging, the input bar handling and the pinned card.
     */
    private var manualMode = false

    /**
     * The hasAskedSet of the last session shown. It is passed unchanged to changeQuestion and is
     * null before the first result.
     */
    private var faqSelections: HashMap<String, HashSet<String>>? = null

    /**
     * Lets initStickList build the stick list's adapter only on its first call.
     */
    private var stickListInitialized = false

    /**
     * Reading this inflates the ViewStub, which can happen once only. Only touch it once manual
     * mode is reached, since even reading it adds the input bar to the screen.
     */
    private val inputBinding: SupportInputBinding by lazy { SupportInputBinding.bind(binding.supportSupportStub.inflate()) }

    /**
     * Guards the one-time part of setUpInput. The hint and the other-product button are still
     * refreshed on every call.
     */
    private var inputInitialized = false

    /**
     * Limits the scroll to the end to the first onKeyboardOpen after each onKeyboardClose.
     */
    private var keyboardScrolled = false

    /**
     * Created in setUpInput and released in onDestroy. It stays null in robot mode.
     */
    private var keyboardWatcher: KeyboardHeightWatcher? = null

    /**
     * Mirrors the icon set by setExpandIcon. It only changes in manual mode, where a back press
     * collapses the pane while it is true.
     */
    private var inputExpanded = false

    /**
     * The most recent close dialog. showCloseDialog checks it so that a second dialog is not
     * opened, and closeTicket dismisses it.
     */
    var closeDialog: CommonDialog? = null

    /**
     * closeTicket dismisses it together with closeDialog after a successful close.
     */
    var pendingDialog: CommonDialog? = null

    /** Position of the "other questions" card pinned in the stick list, -1 when none. */
    private var guideIndex = -1

    /**
     * In pixels. The scroll listener compares it with the card view's top to decide whether the
     * pinned copy shows.
     */
    private val scrollOffset by lazy { DeviceInfo.dpToPx(50f) }

    /**
     * The base class's presenter, typed as the SupportPresenter that createPresenter builds.
     */
    private val supportPresenter: SupportPresenter get() = presenter

    // ---------------------------------------------------------------------------------------------
    // Listeners handed to the binders

    private val faqExpandListener: (Int, Boolean) -> Unit = { position, expand ->
        supportPresenter.resetIdleTimer()
        try {
            // Logging comes first, and then an expanded item is brought into view. The last item
            // is aligned to the top (offset 0) so its opened body has room below it; other items
            // only scroll far enough to be visible. Any exception, such as a stale position, is
            // swallowed so a tap never crashes the screen.
            logFaqExpand(position, expand)
            if (expand) {
                if (position == adapter.itemCount() - 1) {
                    layoutManager.scrollToPositionWithOffset(position, 0)
                } else {
                    layoutManager.scrollToPosition(position)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Shared by every binder that shows links. In robot mode a link tap inside a FAQ answer is
     * logged as answer_url first. The URL then takes one of three paths: a switch-to-manual link,
     * a close-ticket link, or any other URL, which opens externally.
     */
    private val linkClickListener: (Int, String, View) -> Unit = { position, linkUrl, _ ->
        supportPresenter.resetIdleTimer()
        val item = itemAtOrNull(position)
        if (!manualMode) {
            val type = subjectType
            val answer = item?.faqAnswer
            if (answer != null) {
                val bundle = Bundle()
                bundle.putString("type", "faq")
                bundle.putString("about", "answer_url")
                bundle.putString("question_id", answer.questionId)
                bundle.putString("wo_type", ticketTypeValue)
                bundle.putString("wo_id", ticketId)
                // Always logged with manual false, since this block only runs in robot mode.
                putNewbie(bundle, type, false)
                track(bundle)
            }
        }
        if (SupportUtil.isSwitchToManualLink(linkUrl)) {
            // In manual mode a switch link does nothing, because the conversation already has a
            // person.
            if (!manualMode) {
                if (item != null) {
                    // Source label for manual_click; message types not listed are not logged.
                    val from = when (item.type) {
                        MessageType.AutoSendType -> {
                            val source = item.auto?.from
                            if (source.isNullOrBlank()) "robot_auto_send" else source
                        }
                        MessageType.TextType -> "normal_text"
                        MessageType.LogisticsType -> "robot_auto_send"
                        MessageType.FaqAskType -> "faq_ask"
                        MessageType.FaqAnswerType -> "faq_answer"
                        MessageType.FaqReplyType -> "faq_category"
                        MessageType.RateType -> "robot_rate"
                        else -> null
                    }
                    if (from != null) {
                        logManualClick(from)
                    }
                }
                // Example: an "order" ticket with productId null and a link carrying
                // ?after_sales=true gives manualType "after_sales" and custom fields built with
                // "other". transferToManual still receives "" as the product id.
                var manualType = ticketTypeValue
                var customFields: String? = null
                // A link with after_sales=true asks for the "after_sales" type with custom fields,
                // "other" standing in for a missing product id.
                try {
                    // If Uri.parse or the query lookup throws, the ticket's own type and no custom
                    // fields are used.
                    if (Uri.parse(linkUrl).getQueryParameter("after_sales") == "true") {
                        customFields = ZendeskSupportManager.buildCustomFields("after_sales", productId ?: "other")
                        manualType = "after_sales"
                    }
                } catch (e: Throwable) {
                }
                supportPresenter.transferToManual(manualType, productId ?: "", customFields)
            }
        } else if (linkUrl.contains("nipspecial://close_ticket") || linkUrl.contains("nipspecial:\\/\\/close_ticket")) {
            // Both the plain link and its JSON-escaped form close the ticket.
            logFinishConsult()
            showCloseDialog()
        } else {
            ExternalLinkHandler.openUrl(linkUrl)
        }
    }

    /**
     * AlternateState counts as a copy and any other state as a check. Example: copying an order
     * card logs "order_copy" with combined_key set to the card's orderId. requireNotNull throws if
     * an order or product message lacks its payload.
     */
    private val cardActionListener: (Message2, SupportState) -> Unit = { item, state ->
        supportPresenter.resetIdleTimer()
        val action = if (state == SupportState.AlternateState) "copy" else "check"
        when (item.type) {
            MessageType.OrderType -> logCardAction("order_$action", "combined_key", requireNotNull(item.order).orderId)
            MessageType.ProductType -> logCardAction("product_$action", "product_id", requireNotNull(item.product).productId)
            else -> {}
        }
    }

    /**
     * Only failed media or document retries are logged, and only in manual mode outside the
     * three-day window. Every retry goes to the presenter.
     */
    private val retryListener: (Int, Message2) -> Unit = { _, item ->
        supportPresenter.resetIdleTimer()
        if (manualMode) {
            val type = subjectType
            // Items outside the failed state are not logged; their retry still reaches the
            // presenter below.
            if (!type.isWithinThreeDays() && item.isState(MessageState.FailState)) {
                val fileType = when (item.type) {
                    // A media item is logged as "img" or "video" depending on isImage, and a
                    // document as "file". Other message types are not logged.
                    MessageType.MediaType -> if (requireNotNull(item.media).isImage()) "img" else "video"
                    MessageType.DocumentType -> "file"
                    else -> null
                }
                if (fileType != null) {
                    val bundle = Bundle()
                    bundle.putString("type", "faq")
                    bundle.putString("about", "failed_reload_click")
                    bundle.putString("file_type", fileType)
                    bundle.putString("wo_type", ticketTypeValue)
                    bundle.putString("wo_id", ticketId)
                    bundle.putString("is_newbie", "false")
                    bundle.putString("is_manual", "true")
                    track(bundle)
                }
            }
        }
        supportPresenter.retry(item, manualMode)
    }

    /**
     * Logged only in robot mode. Within the three-day window only is_newbie goes into the event;
     * outside it, is_manual and wo_type go in too. The presenter gets the request in both modes,
     * together with the asked set from the last session.
     */
    private val changeQuestionListener: (Message2) -> Unit = { item ->
        supportPresenter.resetIdleTimer()
        if (!manualMode) {
            val type = subjectType
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "change_question")
            if (type.isWithinThreeDays()) {
                bundle.putString("is_newbie", "true")
            } else {
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", "false")
                bundle.putString("wo_type", ticketTypeValue)
            }
            track(bundle)
        }
        supportPresenter.changeQuestion(item, faqSelections)
    }

    /** Logs only in robot mode. The choice always goes to the presenter with the ticket's type. */
    private val usefulListener = object : FaqAnswerDelegate.FaqUsefulCallback {
        override fun onUsefulClick(useful: Boolean, option: FaqAnswer.FeedbackOption, message: Message2) {
            supportPresenter.resetIdleTimer()
            // The score is "1" for useful and "0" otherwise, keyed by the answer's question id.
            if (!manualMode) {
                val type = subjectType
                val answer = message.faqAnswer
                if (answer != null) {
                    val bundle = Bundle()
                    bundle.putString("type", "faq")
                    bundle.putString("about", "question_score")
                    bundle.putString("question_id", answer.questionId)
                    bundle.putString("score", if (useful) "1" else "0")
                    bundle.putString("wo_type", ticketTypeValue)
                    bundle.putString("wo_id", ticketId)
                    putNewbie(bundle, type, false)
                    track(bundle)
                }
            }
            // subjectType is read again here, so the presenter gets the current type even in
            // manual mode.
            supportPresenter.rateFaq(message, manualMode, useful, subjectType, option)
        }
    }

    /**
     * A tap on the "other questions" card with a blank faqId is its "more" entry and opens the help
     * centre. Other taps are logged by the card's type, then follow the FAQ flow in robot mode or
     * are sent as chat text in manual mode.
     */
    private val faqClickListener: (Message2, String, String, String, ManualTicketType) -> Unit =
        { parent, faqId, questionId, faqText, handler ->
            if (parent.isType(MessageType.GuessOtherType) && faqId.isBlank()) {
                val bundle = Bundle()
                bundle.putString("type", "faq")
                bundle.putString("about", "more_faq")
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", "false")
                track(bundle)
                supportPresenter.resetIdleTimer()
                RouteNavigator.buildPostcard("/support/help_center").navigation()
            } else {
                // A GuessOther card logs a category pick. GuessAsk and FaqReply cards log a
                // question pick, with from "change" or "cate". Picks from other parent types are
                // not logged but still act below.
                val type = subjectType
                val bundle = Bundle()
                bundle.putString("wo_type", ticketTypeValue)
                bundle.putString("wo_id", ticketId)
                bundle.putString("type", "faq")
                val parentType = parent.type
                if (parentType == MessageType.GuessOtherType) {
                    bundle.putString("about", "choose_question_cate")
                    bundle.putString("question_cate_id", questionId)
                    putNewbie(bundle, type, manualMode)
                    track(bundle)
                } else if (parentType == MessageType.GuessAskType || parentType == MessageType.FaqReplyType) {
                    bundle.putString("about", "choose_question")
                    bundle.putString("question_id", questionId)
                    bundle.putString("from", if (parentType == MessageType.GuessAskType) "change" else "cate")
                    putNewbie(bundle, type, manualMode)
                    track(bundle)
                }
                // In robot mode the pick continues the FAQ flow with the parent card's flow. In
                // manual mode its text is sent to the person like typed text.
                if (!manualMode) {
                    supportPresenter.resetIdleTimer()
                    supportPresenter.clickFaq(handler, faqId, faqText, parent.flow, subjectType)
                } else {
                    supportPresenter.sendText(faqText)
                }
            }
        }

    /**
     * The product and order styles open pickers whose results come back through onActivityResult,
     * and Other opens a new "other" ticket. Manual switches with the ticket's own type, and only
     * from robot mode.
     */
    private val consultClickListener: (ConsultStyle) -> Unit = { style ->
        supportPresenter.resetIdleTimer()
        when (style) {
            ConsultStyle.ProductConsultStyle -> openProductPicker()
            ConsultStyle.OrderConsultStyle, ConsultStyle.OtherOrderConsultStyle -> openOrderPicker()
            ConsultStyle.OtherConsultStyle -> createOtherTicket()
            ConsultStyle.ManualConsultStyle -> {
                if (!manualMode) {
                    logManualClick("category_manual_btn")
                    supportPresenter.transferToManual(ticketTypeValue, productId ?: "")
                }
            }
        }
    }

    /**
     * Bound to six input-bar views in setUpInput and routed here by view id. Only the upload
     * buttons and the other-product button log first.
     */
    private val inputClickListener: (View) -> Unit = { view ->
        when (view.id) {
            R.id.support_input_expand -> onExpandClick()
            R.id.support_input_send -> {
                // Blank text is not sent, but the field is cleared either way, and that clears
                // sendEnabler's send state as well.
                val text = inputBinding.supportInputEdit.text?.toString() ?: ""
                if (text.isNotBlank()) {
                    supportPresenter.sendText(text)
                }
                inputBinding.supportInputEdit.setText("")
            }
            R.id.support_input_other_product -> {
                val bundle = Bundle()
                bundle.putString("type", "faq")
                bundle.putString("about", "other_product_click")
                bundle.putString("product_id", productId)
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", "true")
                bundle.putString("wo_id", ticketId)
                track(bundle)
                // The picked product returns through onActivityResult, where manual mode switches
                // the conversation's product.
                openProductPicker()
            }
            R.id.support_input_picture_iv -> {
                logFileUpload("img")
                // The presenter starts the picker with this activity after file_upload_click is
                // logged; logFileUpload itself skips the three-day window.
                supportPresenter.selectImage(this)
            }
            R.id.support_input_video_iv -> {
                logFileUpload("video")
                supportPresenter.selectVideo(this)
            }
            R.id.support_input_file_iv -> {
                logFileUpload("file")
                supportPresenter.selectFile(this)
            }
        }
    }

    /** Ignored unless this screen is still alive. */
    private val webActionListener: (WebItemDelegate.WebEvent) -> Unit = { event ->
        if (ActivityStateUtil.isAlive(this)) {
            supportPresenter.resetIdleTimer()
            when (event) {
                WebItemDelegate.WebEvent.SwitchManualEvent -> {
                    if (!manualMode) {
                        logManualClick("webview_manual_btn")
                        supportPresenter.transferToManual(ticketTypeValue, productId ?: "")
                    }
                }
                WebItemDelegate.WebEvent.CloseEvent -> {
                    logFinishConsult()
                    showCloseDialog()
                }
                WebItemDelegate.WebEvent.ProductEvent -> openProductPicker()
                WebItemDelegate.WebEvent.OrderEvent -> openOrderPicker()
                WebItemDelegate.WebEvent.OtherEvent -> createOtherTicket()
            }
        }
    }

    /**
     * Works only in manual mode. Opening the keyboard closes the pane, and the list scrolls to the
     * end once per opening.
     */
    private val keyboardListener = object : KeyboardHeightWatcher.OnKeyboardChangeListener {
        override fun onKeyboardOpen(height: Int) {
            // In robot mode the input bar is not inflated, so the listener does nothing there.
            if (!manualMode) return
            // The pane is hidden on every opening so the keyboard and the pane never show
            // together.
            hideInputPanel()
            if (keyboardScrolled) return
            keyboardScrolled = true
            val count = adapter.itemCount()
            if (count > 0) {
                binding.supportSupportList.scrollToPosition(count - 1)
            }
        }

        override fun onKeyboardClose() {
            keyboardScrolled = false
        }
    }

    /** Send is enabled only for non-blank text. */
    private val sendEnabler = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            inputBinding.supportInputSend.isEnabled = !editable.isNullOrBlank()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Runs on every scroll of the main list. It sets the back-to-top button first and then the
     * pinned card's visibility.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
            // Near the top, or with the whole list on screen, back-to-top stays hidden.
            if (firstCompletelyVisible <= 1 && firstVisible <= 1) {
                binding.supportSupportBackTop.visibility = View.INVISIBLE
            } else {
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition()
                val lastIndex = adapter.itemCount() - 1
                if (firstCompletelyVisible == 0 && lastVisible == lastCompletelyVisible &&
                    lastIndex == lastVisible && lastVisible != -1
                ) {
                    binding.supportSupportBackTop.visibility = View.INVISIBLE
                } else {
                    binding.supportSupportBackTop.visibility = View.VISIBLE
                }
            }
            // Pinning applies only while showMessages has found a card; manual mode sets
            // guideIndex back to -1.
            if (guideIndex == -1) return
            val first = layoutManager.findFirstVisibleItemPosition()
            // Example: with guideIndex 3, a first visible position of 5 shows the copy and a first
            // visible position of 2 hides it.
            var showStick = first >= guideIndex
            // With the card itself first on screen, the pinned copy shows only once the card's top
            // has scrolled at least scrollOffset (50dp) above the list.
            if (first == guideIndex) {
                // When no holder is found for that position, the decision based on the position
                // stands.
                val holder = recyclerView.findViewHolderForAdapterPosition(first)
                if (holder != null) {
                    // Example: with scrollOffset at 150 px (50dp at density 3), a card top of -160
                    // shows the copy and -100 hides it.
                    showStick = holder.itemView.top <= -scrollOffset
                }
            }
            binding.supportSupportStickList.visibility = if (showStick) View.VISIBLE else View.INVISIBLE
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Screen set-up

    override fun createContentView(): View = binding.root

    /**
     * The presenter is built with the id from the intent, which is empty when the extra is
     * missing.
     */
    override fun createPresenter(): SupportPresenter = SupportPresenter(ticketId)

    override fun createMvpView(): MvpView = this

    override fun getStatusBarColor(): Int = Color.WHITE

    /**
     * Builds the main list and its binders, wires the toolbar buttons, then starts loading the
     * order data and handling the intent. The results arrive through the SupportView methods.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        val list = binding.supportSupportList
        val sectionedAdapter = SectionedAdapter()
        sectionedAdapter.registerAdapterDataObserver(RecyclerDecorationObserver(this))
        // With no item animator, the diff updates that showMessages dispatches take effect without
        // animation.
        list.itemAnimator = null
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be found, the divider keeps its default drawable.
        ContextCompat.getDrawable(this, R.drawable.support_divider_tran_wh10)?.let { divider.setDrawable(it) }
        // Every binder receives its callbacks from the listener fields above, so changing a
        // listener changes each binder that shares it. linkClickListener and retryListener are
        // shared by most of them.
        sectionedAdapter.binders.addAll(
            listOf(
                HintBinder(),
                PlaceholderDelegate(retryListener),
                RealPicDelegate(retryListener),
                ChatTextBinder(linkClickListener, retryListener),
                WebItemDelegate(webActionListener, retryListener),
                LinkTextDelegate(linkClickListener, retryListener),
                SupportOrderDelegate(retryListener, cardActionListener),
                ProductBinder(retryListener, cardActionListener),
                LogisticsBinder(linkClickListener, retryListener),
                MediaBinder(messageClickListener, retryListener),
                DocumentBinder(ticketId, messageClickListener, retryListener),
                GuessAskBinder(changeQuestionListener, faqClickListener, retryListener),
                GuessOtherBinder(true, consultClickListener, faqClickListener),
                SupportLinkDelegate(linkClickListener, retryListener),
                FaqAnswerDelegate(faqExpandListener, linkClickListener, usefulListener, retryListener),
                FaqReplyBinder(faqExpandListener, linkClickListener, faqClickListener, retryListener),
                RateDelegate(linkClickListener, ratingClickListener, retryListener),
            )
        )
        // The list has this single section, which holds the chat messages that showMessages diffs
        // in.
        sectionedAdapter.addSection(adapter)
        list.setBackgroundColor(Color.parseColor("#FAFAFA"))
        list.layoutManager = layoutManager
        list.adapter = sectionedAdapter
        list.addItemDecoration(divider)
        list.addOnScrollListener(scrollListener)
        // After logging, it takes the same path as a system back, so an open input pane only
        // collapses.
        binding.supportSupportToolbarBack.setThrottledClick {
            val type = subjectType
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "left_top_back")
            if (type.isWithinThreeDays()) {
                bundle.putString("is_newbie", "true")
            } else {
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", manualMode.toString())
                bundle.putString("wo_type", ticketTypeValue)
            }
            track(bundle)
            onBackPressed()
        }
        binding.supportSupportBackTop.setThrottledClick {
            supportPresenter.resetIdleTimer()
            try {
                // Smoothly scrolls back to the first message. Any failure is swallowed.
                val scroller = LinearSmoothScroller(binding.supportSupportList.context)
                scroller.targetPosition = 0
                layoutManager.startSmoothScroll(scroller)
            } catch (e: Throwable) {
            }
        }
        binding.supportSupportOpenWa.setThrottledClick(SupportActivityContactCsClick())
        binding.supportSupportCloseTicket.setThrottledClick {
            supportPresenter.resetIdleTimer()
            logFinishConsult()
            showCloseDialog()
        }
        // The retry button runs the same intent handling as the first load.
        binding.supportSupportFailedView.setOnFailedClick(View.OnClickListener { supportPresenter.handleIntent(intent) })
        // Runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { support.ui.fetchOrderData(this@SupportActivity) }
        // The first load. Its results come back through the SupportView methods below.
        supportPresenter.handleIntent(intent)
    }

    /** The stick list gets its own adapter with the "other questions" binder only. Idempotent. */
    private fun initStickList() {
        if (stickListInitialized) return
        stickListInitialized = true
        val stickListAdapter = SectionedAdapter()
        stickListAdapter.binders.add(GuessOtherBinder(false, consultClickListener, faqClickListener))
        stickListAdapter.addSection(stickAdapter)
        binding.supportSupportStickList.layoutManager = LinearLayoutManager(this)
        binding.supportSupportStickList.adapter = stickListAdapter
    }

    // ---------------------------------------------------------------------------------------------
    // SupportView

    /**
     * Stores the ticket's type, target and order-entry state that titles and logs read later, then
     * reveals the list. [showOrderEntry] is whether the user has related products and [orderCount]
     * the number of related orders.
     */
    override fun showOrderInfo(orderInfo: TicketInfo, isShow: Boolean, toggleButtonVisibility: Int, extra: String) {
        // showMessages reads these two values when it builds the card's MessageExtra, so they only
        // affect cards built after this call.
        showOrderEntry = isShow
        orderCount = toggleButtonVisibility
        currentTicketType = orderInfo.ticketType
        productId = orderInfo.objectId
        // True here only, so the title's end margin is applied with this first ticket information.
        updateTitle(orderInfo.ticketType, extra, true)
        binding.supportSupportLoading.visibility = View.GONE
        binding.supportSupportList.visibility = View.VISIBLE
        binding.supportSupportFailedView.visibility = View.GONE
    }

    /** The failed state: loading and list hidden, the failed view shown. */
    override fun showLoading() {
        // Posted to the main thread when called from another thread, because views may only be
        // changed there.
        val show = Runnable {
            binding.supportSupportLoading.visibility = View.GONE
            binding.supportSupportList.visibility = View.GONE
            binding.supportSupportStickList.visibility = View.INVISIBLE
            binding.supportSupportFailedView.visibility = View.VISIBLE
        }
        if (Looper.myLooper() != Looper.getMainLooper()) mainHandler.post(show) else show.run()
    }

    /** Stored messages are about to be shown: the list with the loading cover, no failed view. */
    override fun clearMessages() {
        binding.supportSupportLoading.visibility = View.VISIBLE
        binding.supportSupportList.visibility = View.VISIBLE
        binding.supportSupportFailedView.visibility = View.GONE
    }

    override fun showToast(message: String) {
        try {
            // Any failure to show the toast is swallowed.
            PopupDialog.makeText(this, message, 0).toast.show()
        } catch (e: Throwable) {
        }
    }

    /**
     * A picked file was too large to send; [title] is its MIME type, e.g. "video/mp4". Logged only
     * in manual mode outside the three-day window.
     */
    override fun showTitle(title: String) {
        val type = subjectType
        if (!type.isWithinThreeDays() && manualMode) {
            // Example: "image/png" becomes "img" and "application/pdf" becomes "file". This is
            // reported under popup_show, not button_click.
            val fileType = when {
                title.startsWith("video/") -> "video"
                title.startsWith("image/") -> "img"
                else -> "file"
            }
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "upper_50m_fail")
            bundle.putString("is_newbie", "false")
            bundle.putString("is_manual", "true")
            bundle.putString("file_type", fileType)
            bundle.putString("wo_type", ticketTypeValue)
            bundle.putString("wo_id", ticketId)
            StatisticsReporter.trackFirebase("popup_show", bundle)
        }
    }

    /** After the switch to a person: sends the card of the product or order the ticket is about. */
    override fun scrollToEnd() {
        // Without a product id nothing is sent. Ticket types other than Product and Order send no
        // card either.
        val id = productId ?: return
        when (currentTicketType) {
            TicketType.Product -> supportPresenter.loadProductCard(id)
            TicketType.Order -> supportPresenter.loadOrderCard(id)
            else -> {}
        }
    }

    /** Logs the result of a switch to a person ("manual_result"); no view changes. */
    override fun setInputEnabled(enabled: Boolean, waiting: Boolean) {
        // Nothing is logged within the three-day window. waiting is logged as is_working_time and
        // enabled as the result, together with the target without delivery data.
        val type = subjectType
        if (type.isWithinThreeDays()) return
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", "manual_result")
        bundle.putString("is_working_time", waiting.toString())
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", "true")
        bundle.putString("wo_type", ticketTypeValue)
        bundle.putString("wo_id", ticketId)
        bundle.putString("result", enabled.toString())
        putTarget(bundle, type, false)
        StatisticsReporter.trackFirebase("return_result", bundle)
    }

    /** Replaces the first item with the same id in place. Nothing happens if none matches. */
    override fun showRating(message: Message2) {
        // The copy is matched by msgId, and only the first match is replaced.
        val items = adapter.items
        for (index in items.indices) {
            if (items[index].msgId == message.msgId) {
                adapter.setItem(index, message)
                break
            }
        }
    }

    /** Within the three-day window the close button stays hidden, whatever [isShow] says. */
    override fun showOrderStatus(isShow: Boolean, subjectType: TicketType, status: String) {
        // Whatever isShow says, the three-day type hides the close button, and updateTitle is then
        // called without the margin.
        val visible = if (subjectType.isWithinThreeDays()) false else isShow
        binding.supportSupportCloseTicket.visibility = if (visible) View.VISIBLE else View.GONE
        updateTitle(subjectType, status, false)
    }

    /**
     * The manual-service entry has been offered on this ticket. Once per screen, never within the
     * three-day window: in robot mode the "other questions" card is rebuilt with its manual entry
     * and mirrored into the stick list.
     */
    override fun showEmptyState() {
        // manualShown is set before the robot-mode checks, so a call in manual mode or without a
        // card still uses up the one time.
        if (manualShown || subjectType.isWithinThreeDays()) return
        manualShown = true
        if (manualMode || guideIndex == -1 || adapter.itemCount() <= guideIndex) return
        val item = try {
            adapter.itemAt(guideIndex)
        } catch (e: Throwable) {
            return
        }
        // Only a successfully loaded GuessOther card is rebuilt; a card without extra is left as
        // it is.
        if (item.type != MessageType.GuessOtherType || item.state != MessageState.SuccessState) return
        val extra = item.extra ?: return
        // A fresh MessageExtra is built from the card's own values, with manualShown now true.
        item.extra = MessageExtra(extra.ticketType, extra.hasProducts, extra.orderCount, manualShown)
        try {
            // A failure here is swallowed, but the stick list below is still updated with the
            // item.
            adapter.setItem(guideIndex, item)
            initStickList()
        } catch (e: Throwable) {
        }
        // The stick list holds at most one item, the card at index 0.
        if (stickAdapter.itemCount() != 0) {
            stickAdapter.setItem(0, item)
        } else {
            stickAdapter.addItem(item)
        }
    }

    /**
     * Shows the ticket's messages. In manual mode the input bar is set up (once); in robot mode the
     * "other questions" card at session.limit is given its entries and pinned. With [append] false
     * the list only scrolls to the end when the last message changed.
     */
    override fun showMessages(messages: QuestionSession, append: Boolean) {
        // required marks a session that is handled by a person; it switches this screen into
        // manual mode.
        val isManual = messages.required
        val presenter = supportPresenter
        // The presenter's type, target and switch flag are refreshed from the screen's current
        // state on each result.
        presenter.ticketType = ticketTypeValue
        presenter.taskId = productId
        presenter.switched = isManual
        val list = ArrayList(messages.metaList)
        val guide = messages.limit
        faqSelections = messages.hasAskedSet
        val size = list.size
        var stickItem: Message2? = null
        // The card is pinned only in robot mode, only when limit falls inside the list and only
        // when that card loaded successfully. Example: limit 4 with ten messages, item 4 being
        // such a card, sets guideIndex to 4. With limit -1 or limit at least the size, guideIndex
        // keeps its earlier value.
        if (!isManual && guide in 0 until size) {
            val item = list[guide]
            if (item.type == MessageType.GuessOtherType && item.state == MessageState.SuccessState) {
                // The card gets the current showOrderEntry, orderCount and manualShown, which
                // showOrderInfo and showEmptyState set.
                item.extra = MessageExtra(subjectType, showOrderEntry, orderCount, manualShown)
                guideIndex = guide
                initStickList()
                stickItem = item
            }
        }
        if (isManual) {
            // Manual mode drops the pinned card.
            guideIndex = -1
            binding.supportSupportStickList.visibility = View.GONE
            setUpInput(messages)
            // Never set back to false on this screen.
            manualMode = true
        }
        // The old items are taken before the new list is installed, so the diff can compare the
        // two.
        val oldList = adapter.getItems()
        // The new list is installed before the diff is dispatched, so the adapter already holds it
        // when the observer gets the change callbacks.
        adapter.items = ArrayList(list)
        val differ = adapter.differ
        // Move detection is on, and each comparison is delegated to the section's
        // SupportActivityMessageDiff.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = list.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                differ.areItemsTheSame(oldList[oldItemPosition], list[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                differ.areContentsTheSame(oldList[oldItemPosition], list[newItemPosition])

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
                differ.getChangePayload(oldList[oldItemPosition], list[newItemPosition])
        }, true).dispatchUpdatesTo(adapter.observer)
        // With append false the list scrolls only when it was empty before or its last message
        // changed, so updates of earlier messages keep the user's place.
        val scrolled = if (size > 0) {
            // Example: if the old and new lists both end with message A and append is false, the
            // list does not scroll; if the new list ends with B, it scrolls to size - 1.
            val changed = append || oldList.isEmpty() || oldList.last().msgId != list.last().msgId
            if (changed) layoutManager.scrollToPositionWithOffset(size - 1, 0)
            changed
        } else {
            false
        }
        val stick = stickItem
        if (stick != null) {
            // The stick list keeps a single item: it is replaced when present and added otherwise.
            if (stickAdapter.itemCount() != 0) stickAdapter.setItem(0, stick) else stickAdapter.addItem(stick)
        }
        binding.supportSupportLoading.visibility = View.GONE
        if (scrolled) {
            // Pictures inside the user's text change its height once loaded, so the list scrolls
            // again after they are laid out.
            for (item in list) {
                // Only the user's own text messages that have not failed and contain an
                // ImagePreviewSpan count. The first one found posts a single scroll 50 ms later
                // and ends the method.
                if (item.type == MessageType.TextType && item.user.isMySelf() && !item.isState(MessageState.FailState)) {
                    val text = item.styledText ?: continue
                    if (text.getSpans(0, text.length, ImagePreviewSpan::class.java).isNotEmpty()) {
                        mainHandler.postDelayed(ScrollToBottomRunnable(this), 50L)
                        return
                    }
                }
            }
        }
    }

    /** One-time set-up of the input bar; later results only refresh its hint and product button. */
    private fun setUpInput(messages: QuestionSession) {
        // On the first call, reading inputBinding inflates the ViewStub and adds the input bar.
        val input = inputBinding
        val isProduct = currentTicketType == TicketType.Product
        val entryVisibility = if (isProduct && showOrderEntry) View.VISIBLE else View.GONE
        // enabled and collapsed from this configuration decide whether the shop check below
        // applies.
        val config = supportPresenter.getUserInfo()
        // The other-product button needs a product ticket with related products; when the
        // embedding config limits shops, it is also hidden for the shops listed remotely.
        var otherProductVisibility = entryVisibility
        // Example: on a product ticket whose shop id is in the remote ManualShopIdList, the
        // other-product button is hidden even when the user has related products.
        if (isProduct && config.enabled && config.collapsed) {
            val shopId = messages.ticket?.productShopId ?: ""
            val shopIds = RemoteConfigHelper.getString(RemoteConfigHelper.StringConfigKey.ManualShopIdList)
            if (supportPresenter.containsShop(shopIds, shopId)) {
                otherProductVisibility = View.GONE
            }
        }
        input.supportInputOtherProduct.visibility = otherProductVisibility
        input.supportInputEdit.hint = messages.inputHint
        if (inputInitialized) return
        inputInitialized = true
        // The list ends above the input bar instead of at the bottom of the screen.
        val params = binding.supportSupportList.layoutParams as ConstraintLayout.LayoutParams
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        params.bottomToTop = input.root.id
        binding.supportSupportList.layoutParams = params
        val watcher = KeyboardHeightWatcher(binding.root)
        // Height changes smaller than the system bars plus 100 px are not taken for a keyboard.
        val minKeyboardHeight = systemBarHeight("navigation_bar_height") + systemBarHeight("status_bar_height") + 100
        watcher.threshold = minKeyboardHeight
        watcher.listeners.add(keyboardListener)
        keyboardWatcher = watcher
        val layout: SmoothInputLayout = input.supportInputLayout
        // The same threshold goes to the layout, with a pane height of 110dp and the bottom panel
        // as its pane.
        layout.setMinKeyboardHeight(minKeyboardHeight)
        layout.setPaneHeight(DeviceInfo.dpToPx(110f))
        layout.setInputPane(input.supportInputBottomCl)
        layout.setInputView(input.supportInputEdit)
        layout.setAutoSaveKeyboardHeight(false)
        // Set here, before setExpandIcon, because setExpandIcon does nothing in robot mode.
        manualMode = true
        setExpandIcon(false)
        // The watcher is added before the text is cleared, so clearing the text runs it once.
        input.supportInputEdit.addTextChangedListener(sendEnabler)
        // Empty text runs sendEnabler, so send starts disabled.
        input.supportInputEdit.setText("")
        input.supportInputOtherProduct.setThrottledClick(inputClickListener)
        input.supportInputPictureIv.setThrottledClick(inputClickListener)
        input.supportInputVideoIv.setThrottledClick(inputClickListener)
        input.supportInputFileIv.setThrottledClick(inputClickListener)
        input.supportInputSend.setThrottledClick(inputClickListener)
        input.supportInputExpand.setThrottledClick(inputClickListener)
    }

    // ---------------------------------------------------------------------------------------------
    // Input pane

    private fun onExpandClick() {
        // A tap while the pane is open collapses it; otherwise the pane is opened.
        val layout = inputBinding.supportInputLayout
        if (inputExpanded && inputBinding.supportInputBottomCl.visibility == View.VISIBLE) {
            hideInputPanel()
            return
        }
        setExpandIcon(true)
        inputBinding.supportInputBottomCl.visibility = View.VISIBLE
        if (layout.isKeyboardOpen) {
            // The pane shows once the keyboard has gone.
            layout.showPaneOnKeyboardHide = true
            (layout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(layout.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } else {
            // With the keyboard closed, the pane is sized and shown at once, and the layout's
            // visibility listener is told.
            val pane = layout.inputPane
            if (pane != null) {
                layout.adjustPaneHeight()
                pane.visibility = View.VISIBLE
                layout.onVisibilityChangeListener?.onVisibilityChange(View.VISIBLE)
            }
        }
        // Focus moves to the edit field either way.
        layout.inputView?.let {
            it.requestFocus()
            it.requestFocusFromTouch()
        }
        if (layout.isKeyboardOpen) {
            KeyboardUtils.hideKeyboard(layout)
        }
        // The list scrolls to the last message so it stays visible above the opened pane.
        val count = adapter.itemCount()
        if (count > 0) {
            binding.supportSupportList.scrollToPosition(count - 1)
        }
    }

    /**
     * The layout's listener is told only when the pane was visible, so repeated calls report the
     * change once.
     */
    private fun hideInputPanel() {
        setExpandIcon(false)
        inputBinding.supportInputBottomCl.visibility = View.GONE
        val layout = inputBinding.supportInputLayout
        val pane = layout.inputPane
        if (pane != null && pane.visibility == View.VISIBLE) {
            pane.visibility = View.GONE
            layout.onVisibilityChangeListener?.onVisibilityChange(View.GONE)
        }
    }

    private fun setExpandIcon(isExpand: Boolean) {
        // This check keeps inputBinding unread in robot mode, which would otherwise inflate the
        // input bar, and leaves inputExpanded false there.
        if (!manualMode) return
        val resId = if (isExpand) R.drawable.support_ic_input_expand else R.drawable.support_ic_input_expand_default
        inputBinding.supportInputExpand.setImageResource(resId)
        inputExpanded = isExpand
    }

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun systemBarHeight(name: String): Int {
        // getIdentifier gives 0 when there is no such dimen, and 0 px is then used, just as when
        // the lookup throws.
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id == 0) 0 else try {
            resources.getDimensionPixelSize(id)
        } catch (e: Throwable) {
            0
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Titles

    /** Appends " ID:<id>" in grey after the title; a blank id gives the title alone. */
    private fun buildTitleWithId(id: String, titleResId: Int): Spannable {
        // Example: with id 123 the text is the title followed by " ID:123", where that part is
        // grey and smaller.
        val builder = SpannableStringBuilder()
        builder.append(getString(titleResId))
        if (id.isBlank()) return builder
        val start = builder.length
        builder.append(" ID:$id")
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF666666")), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 12sp next to a 14sp title.
        builder.setSpan(RelativeSizeSpan(0.85714287f), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * The first call measures closeTextWidth.
     */
    private fun applyTitleMargin() {
        val params = binding.supportSupportToolbarTitleLl.layoutParams as FrameLayout.LayoutParams
        params.marginEnd = closeTextWidth
        binding.supportSupportToolbarTitleLl.layoutParams = params
    }

    /** [applyMargin] is true only from showOrderInfo, so later updates keep the title margin. */
    private fun updateTitle(type: TicketType?, orderInfo: String?, applyMargin: Boolean) {
        // productId is the ID shown in the title for product, order and after-sale tickets.
        val id = productId ?: ""
        val title = binding.supportSupportToolbarTitle
        val subTitle = binding.supportSupportToolbarSubTitle
        fun withSubTitle() {
            subTitle.visibility = View.VISIBLE
            subTitle.setText(R.string.support_support_title)
        }
        when (type) {
            // In the three-day window the open_wa button shows and the close button is hidden;
            // every other type hides open_wa.
            TicketType.WithinThreeDays -> {
                binding.supportSupportOpenWa.visibility = View.VISIBLE
                binding.supportSupportCloseTicket.visibility = View.GONE
                title.setText(R.string.support_support_title)
            }
            TicketType.Product -> {
                if (applyMargin) applyTitleMargin()
                binding.supportSupportOpenWa.visibility = View.GONE
                title.text = buildTitleWithId(id, R.string.support_ticket_type_product)
                withSubTitle()
            }
            TicketType.AfterSales, TicketType.Order -> {
                if (applyMargin) applyTitleMargin()
                // Order and AfterSales share this branch and differ only in the title string.
                val titleResId = if (type.isOrder()) R.string.support_ticket_type_order else R.string.support_ticket_type_after_sale
                binding.supportSupportOpenWa.visibility = View.GONE
                title.text = buildTitleWithId(id, titleResId)
                withSubTitle()
            }
            TicketType.RealPic -> {
                if (applyMargin) applyTitleMargin()
                binding.supportSupportOpenWa.visibility = View.GONE
                // The product id is kept as JSON under this ticket; none (or bad JSON) shows no ID.
                val realPicProductId = try {
                    JSONObject(ZendeskSupportManager.getRealPicMap()[ticketId]!!).optString("product_id")
                } catch (e: Throwable) {
                    ""
                }
                title.text = buildTitleWithId(realPicProductId, R.string.support_ticket_type_real_pic)
                withSubTitle()
            }
            TicketType.Other -> {
                binding.supportSupportOpenWa.visibility = View.GONE
                title.setText(R.string.support_ticket_type_other)
                withSubTitle()
            }
            TicketType.OrderConfirm -> {
                if (applyMargin) applyTitleMargin()
                binding.supportSupportOpenWa.visibility = View.GONE
                // Example: orderInfo "A123 pending" shows ID:A123. Text without a space is used
                // whole.
                title.text = buildTitleWithId(orderInfo?.substringBefore(" ") ?: "", R.string.support_ticket_type_order_confirm)
                withSubTitle()
            }
            TicketType.Announce -> {
                binding.supportSupportOpenWa.visibility = View.GONE
                title.setText(R.string.support_ticket_type_announce)
                withSubTitle()
            }
            else -> {
                binding.supportSupportOpenWa.visibility = View.GONE
                title.setText(R.string.support_support_title)
            }
        }
    }

    /** The type from showOrderInfo; before that (or when empty) the type the presenter parsed. */
    val subjectType: TicketType
        get() {
            val type = currentTicketType
            if (type != null && type != TicketType.Empty) return type
            // fromValue turns the raw value held by the presenter's observerRef into a type.
            return TicketType.fromValue(supportPresenter.observerRef.get())
        }

    /** A blank type value is reported as "none". */
    private val ticketTypeValue: String
        get() = subjectType.value.ifBlank { "none" }

    // ---------------------------------------------------------------------------------------------
    // Actions

    private fun itemAtOrNull(position: Int): Message2? = try {
        // Any failed lookup, such as a position past the end, becomes null.
        adapter.itemAt(position)
    } catch (e: Throwable) {
        null
    }

    private fun openProductPicker() {
        // The result comes back in onActivityResult under REQUEST_SELECT_PRODUCT.
        RouteNavigator.buildPostcard("/support/select_product").navigation(this, REQUEST_SELECT_PRODUCT)
    }

    private fun openOrderPicker() {
        // The result comes back in onActivityResult under REQUEST_SELECT_ORDER.
        RouteNavigator.buildPostcard("/support/select_order").navigation(this, REQUEST_SELECT_ORDER)
    }

    /** Opens (or creates) an "other" ticket; this screen finishes once it is open. */
    private fun createOtherTicket() {
        // The source is "wo_detail" joined directly to the type value, for example
        // "wo_detailorder".
        ZendeskSupportManager.createTicket(
            false, "other", null, "other", null, "wo_detail$ticketTypeValue", null, true, true, null,
            OtherTicketSubmitCallback(this)
        )
    }

    /**
     * Never opens a second dialog while one shows. While a picture, video or document is still
     * being sent, the dialog warns about it in red.
     */
    private fun showCloseDialog() {
        val oldDialog = closeDialog
        if (oldDialog != null && oldDialog.isShowing) return
        val endButton = CommonDialog.ButtonConfig(
            CommonDialog.TextStyle(getString(R.string.support_dialog_close_end), 14f),
            RateDialogShownHandler(this)
        )
        val keepButton = CommonDialog.ButtonConfig(
            CommonDialog.TextStyle(getString(R.string.support_dialog_close_keep), 14f),
            CloseDialogHandler(this)
        )
        // Uploading means that at least one media or document message is still in the sending
        // state.
        val uploading = adapter.items.any {
            (it.isType(MessageType.MediaType) || it.isType(MessageType.DocumentType)) && it.isState(MessageState.SendingState)
        }
        val titleResId = if (uploading) R.string.support_dialog_close_uploading_title else R.string.support_dialog_close_title
        val titleColor = if (uploading) Color.parseColor("#F2354E") else Color.BLACK
        val contentResId = if (uploading) R.string.support_dialog_close_uploading_desc else R.string.support_dialog_close_desc
        val dialog = CommonDialog(this)
        // Touching outside does not cancel the dialog, so the outcome comes from its buttons or a
        // cancel.
        dialog.cancelOnTouchOutside = false
        dialog.titleConfig = CommonDialog.TextStyle(
            getString(titleResId),
            textColor = titleColor,
            gravity = Gravity.START or Gravity.CENTER_VERTICAL,
            horizontalPadding = DeviceInfo.dpToPx(24f)
        )
        dialog.contentConfig = CommonDialog.TextStyle(
            getString(contentResId),
            textColor = Color.parseColor("#555555"),
            bold = false,
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        )
        dialog.buttons = listOf(endButton, keepButton)
        // Stored before show, so a second call sees it showing and returns.
        closeDialog = dialog
        dialog.setOnCancelListener(SupportCancelListener(this))
        dialog.setOnDismissListener(SupportDismissListener(this, 0))
        dialog.show()
    }

    /**
     * Closes the ticket behind the loading page: the rating [reason] first when given (a failed
     * rating stops there), then the state "closed". On success the dialogs are dismissed, the screen
     * finishes and the closed id is kept.
     */
    fun closeTicket(reason: String?): Job = lifecycleScope.launch {
        // The loading page opens first and is closed with a 100 ms delay on every exit path below.
        val loadingText = getString(R.string.support_ticket_close_loading)
        val postcard = RouteNavigator.buildPostcard("/common/loading")
        if (loadingText.isNotEmpty()) {
            postcard.withString("loading_text", loadingText)
        }
        postcard.navigation()
        if (reason != null) {
            // A rating that fails ends the coroutine before any status change, so the ticket stays
            // open.
            val rated = supportPresenter.rateTicket(reason, null)
            if (!rated) {
                LoadingPage.close(mainHandler, 100L)
                showToast(getString(R.string.support_dialog_rate_failed_toast))
                return@launch
            }
        }
        val result = supportPresenter.changeTicketStatus(supportPresenter.ticketId, "closed")
        // Only an explicit true counts as closed; false or null shows the failure toast.
        val closed = result.value == true
        LoadingPage.close(mainHandler, 100L)
        if (!closed) {
            showToast(getString(R.string.support_dialog_close_failed_toast))
            return@launch
        }
        closeDialog?.dismiss()
        pendingDialog?.dismiss()
        // finish only schedules the end of the activity, so the bookkeeping below still runs in
        // this same step.
        finish()
        if (ticketId.isNotBlank()) {
            // The id is stored under itself in the shared close map, then the whole map is saved
            // as JSON.
            val map = ZendeskSupportManager.getCloseTicketMap()
            map[ticketId] = ticketId
            ZendeskSupportManager.myCloseTicketIds = map
            // The whole closed-ticket map is stored again on each close.
            val json = JSONObject(ZendeskSupportManager.myCloseTicketIds as Map<*, *>).toString()
            NotificationPrefs.put(ZendeskClosedTicketIdsSharePref::class.java, json)
        }
        // The "close_but_not" pending event is cleared once the ticket is closed.
        supportPresenter.clearPendingEvent("close_but_not")
        if (needBackToList) {
            RouteNavigator.buildPostcard("/zendesk/request").withString("from", "support").navigation()
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Statistics

    private fun track(bundle: Bundle) = StatisticsReporter.trackFirebase("button_click", bundle)

    /** is_newbie "true" within the three-day window, else "false" with is_manual. */
    private fun putNewbie(bundle: Bundle, type: TicketType, manual: Boolean) {
        if (type.isWithinThreeDays()) {
            bundle.putString("is_newbie", "true")
        } else {
            bundle.putString("is_newbie", "false")
            bundle.putString("is_manual", manual.toString())
        }
    }

    /** The order (id, status, delivery age, COD) or product the ticket is about. */
    private fun putTarget(bundle: Bundle, type: TicketType, withExpress: Boolean) {
        // On an order ticket productId holds the order id, so it is logged as order_id; on a
        // product ticket it is logged as product_id.
        if (type.isOrder()) {
            productId?.let { bundle.putString("order_id", it) }
            orderData?.let { putOrder(bundle, it, withExpress) }
        }
        if (type.isProduct()) {
            productId?.let { bundle.putString("product_id", it) }
        }
    }

    /**
     * The order's status (its status, else its sub-status when that is 0 or missing), and with
     * [withExpress] how long ago it was picked up ("=0", "<3" or ">=3" days) and whether it has a
     * complaint; the COD flag always.
     */
    private fun putOrder(bundle: Bundle, order: OrderData, withExpress: Boolean) {
        // Example: status null becomes 0, so subStatus 5 is logged as "5"; status 2 is logged as
        // "2". If subStatus is null as well, no status is logged.
        var status: Long? = order.status ?: 0L
        if (status == 0L) status = order.subStatus
        status?.let { bundle.putString("order_status", it.toString()) }
        if (withExpress) {
            val pickup = order.orderExpressInfo?.pickupTime
            bundle.putString(
                "express_time",
                when {
                    pickup == null -> "=0"
                    // pickupTime is in seconds, and 259200 seconds is three days. Example: a
                    // pickup 100000 seconds ago gives "<3".
                    System.currentTimeMillis() / 1000 - pickup < 259200L -> "<3"
                    else -> ">=3"
                }
            )
            // Only an explicit true hasComplaint gives "yes".
            bundle.putString("has_complaint", if (order.hasComplaint == true) "yes" else "no")
        }
        bundle.putString("order_type", if (order.codPrice == null) "no_cod" else "cod")
    }

    /**
     * is_newbie is always "false" here and there is no three-day check.
     */
    private fun logCardAction(about: String, key: String, value: String?) {
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", about)
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", manualMode.toString())
        bundle.putString("wo_id", ticketId)
        bundle.putString(key, value)
        track(bundle)
    }

    fun logFinishConfirm(result: String) {
        val type = subjectType
        // Skipped within the three-day window, like most logs below.
        if (type.isWithinThreeDays()) return
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", "finish_wo_confirm_popup")
        bundle.putString("result", result)
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", manualMode.toString())
        bundle.putString("wo_type", ticketTypeValue)
        bundle.putString("wo_id", ticketId)
        track(bundle)
    }

    private fun logFaqExpand(position: Int, expand: Boolean) {
        // Only robot-mode items that carry a faqReply are logged, with the reply's parentId as the
        // category.
        if (manualMode) return
        val type = subjectType
        val item = itemAtOrNull(position) ?: return
        val category = item.faqReply ?: return
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", if (expand) "expand" else "collapse")
        bundle.putString("question_cate_id", category.parentId)
        if (type.isWithinThreeDays()) {
            bundle.putString("is_newbie", "true")
        } else {
            bundle.putString("is_newbie", "false")
            bundle.putString("is_manual", "false")
            bundle.putString("wo_type", ticketTypeValue)
        }
        track(bundle)
    }

    private fun logFinishConsult() {
        val type = subjectType
        if (type.isWithinThreeDays()) return
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", "finish_consult")
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", manualMode.toString())
        bundle.putString("wo_type", ticketTypeValue)
        bundle.putString("wo_id", ticketId)
        track(bundle)
    }

    private fun logFileUpload(fileType: String) {
        // Skipped in robot mode and within the three-day window.
        if (!manualMode || subjectType.isWithinThreeDays()) return
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", "file_upload_click")
        bundle.putString("file_type", fileType)
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", "true")
        bundle.putString("wo_type", ticketTypeValue)
        bundle.putString("wo_id", ticketId)
        track(bundle)
    }

    /**
     * "from" is the ticket type plus "_wo", e.g. "none_wo"; old_wo_id is this screen's ticket and
     * wo_id the newly opened one.
     */
    fun logCreateWorkOrder(
        success: Boolean,
        isCreate: Boolean,
        woType: String,
        newTicketId: String,
        selectedProductId: String? = null,
        order: OrderData? = null,
    ) {
        // Skipped within the three-day window; the app version code comes from the application
        // context.
        if (subjectType.isWithinThreeDays()) return
        val bundle = Bundle()
        bundle.putString("type", "zendesk_create_wo")
        bundle.putString("page", "wo_detail")
        bundle.putString("is_manual", manualMode.toString())
        bundle.putString("from", ticketTypeValue + "_wo")
        bundle.putString("wo_type", woType)
        bundle.putString("wo_id", newTicketId)
        bundle.putString("old_wo_id", ticketId)
        bundle.putString("result", if (success) "success" else "fail")
        bundle.putString("is_create", isCreate.toString())
        // has_order is "true" for any orderCount above 0.
        bundle.putString("has_order", if (orderCount > 0) "true" else "false")
        bundle.putString("app_version", DeviceInfo.getVersionCode(AppContextHolder.getAppContext()).toString())
        selectedProductId?.let { bundle.putString("product_id", it) }
        if (order != null) {
            // A picked order adds its combinedKey plus status, delivery and COD data.
            order.combinedKey?.let { bundle.putString("order_id", it) }
            putOrder(bundle, order, true)
        }
        track(bundle)
    }

    fun logFeedback(result: String, about: String) {
        val type = subjectType
        if (type.isWithinThreeDays()) return
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", about)
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", manualMode.toString())
        bundle.putString("wo_type", ticketTypeValue)
        bundle.putString("wo_id", ticketId)
        bundle.putString("result", result)
        bundle.putString("has_order", if (orderCount > 0) "true" else "false")
        // The target goes in with delivery data, unlike manual_click and manual_result.
        putTarget(bundle, type, true)
        track(bundle)
    }

    private fun logManualClick(from: String) {
        // Skipped once in manual mode or within the three-day window, so only robot-mode switch
        // attempts are counted.
        if (manualMode) return
        val type = subjectType
        if (type.isWithinThreeDays()) return
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", "manual_click")
        bundle.putString("from", from)
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", "true")
        bundle.putString("wo_type", ticketTypeValue)
        bundle.putString("wo_id", ticketId)
        putTarget(bundle, type, false)
        track(bundle)
    }

    // ---------------------------------------------------------------------------------------------
    // Activity

    /** In manual mode a tap on the message list closes the input pane and the keyboard. */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Only a finger-down in manual mode is checked, against the list's bounds in window
        // coordinates. A touch on the input bar below the list falls outside and keeps the pane
        // open.
        if (manualMode && event != null && event.action == MotionEvent.ACTION_DOWN) {
            val view: View = binding.supportSupportList
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            if (event.x > left && event.x < left + view.width && event.y > top && event.y < top + view.height) {
                hideInputPanel()
                KeyboardUtils.hideKeyboard(inputBinding.supportInputLayout)
            }
        }
        // The event is always passed on, so the list still gets the touch.
        return super.dispatchTouchEvent(event)
    }

    /**
     * A cancelled product or order pick in robot mode, outside the three-day window, reports
     * "click_but_not_create". A picked product is switched into a manual conversation, or else
     * opens a product ticket; a picked order opens an order ticket.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick ends here. Only product and order picks in robot mode outside the
        // three-day window report the event.
        if (resultCode != RESULT_OK) {
            if (!manualMode && !subjectType.isWithinThreeDays() &&
                (requestCode == REQUEST_SELECT_ORDER || requestCode == REQUEST_SELECT_PRODUCT)
            ) {
                supportPresenter.reportEvent("click_but_not_create")
            }
            return
        }
        // A successful result clears the event that a cancelled pick would report.
        supportPresenter.clearPendingEvent("click_but_not_create")
        val extras = data?.extras ?: return
        when (requestCode) {
            REQUEST_SELECT_PRODUCT -> {
                // A missing extra or one of the wrong type ends the handling without any action.
                val product = extras.get("select_product_key") as? UserInfo ?: return
                // The picker hands the product's id over as the item's phone.
                val selectedId = product.getPhone()
                if (manualMode) {
                    // The switch is logged only on a product ticket with a non-blank picked id,
                    // but the presenter always gets the product.
                    if (subjectType.isProduct() && !selectedId.isNullOrBlank()) {
                        val bundle = Bundle()
                        bundle.putString("type", "faq")
                        bundle.putString("about", "other_product_select_click")
                        bundle.putString("is_newbie", "false")
                        bundle.putString("is_manual", "true")
                        bundle.putString("wo_id", ticketId)
                        bundle.putString("product_id", productId)
                        bundle.putString("selected_product_id", selectedId)
                        track(bundle)
                    }
                    supportPresenter.switchProduct(product)
                } else {
                    // In robot mode a new product ticket is opened, and this screen finishes only
                    // if that succeeds.
                    ZendeskSupportManager.createTicket(
                        false, "product", null, selectedId, null, "wo_detail$ticketTypeValue", null, true, true, null
                    ) { success, isCreate, newTicketId ->
                        logCreateWorkOrder(success, isCreate, "product", newTicketId, selectedId)
                        if (success) finish()
                    }
                }
            }
            REQUEST_SELECT_ORDER -> {
                val order = extras.get("SELECT_ORDER_KEY") as? OrderData ?: return
                // The order's combinedKey becomes the new ticket's target, and the result is
                // logged with the order's data.
                ZendeskSupportManager.createTicket(
                    false, "order", null, order.combinedKey.toString(), null, "wo_detail$ticketTypeValue", null, true, true, null
                ) { success, isCreate, newTicketId ->
                    logCreateWorkOrder(success, isCreate, "order", newTicketId, order = order)
                    if (success) finish()
                }
            }
        }
    }

    /**
     * With the input pane open in manual mode, back only collapses it. Otherwise the cached result
     * is cleared and the ticket marked read; leaving then opens the main web page or goes back.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The back_input event carries this screen's sessionId.
        if (manualMode && inputExpanded) {
            supportPresenter.resetIdleTimer()
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "back_input")
            bundle.putString("session_id", sessionId)
            bundle.putString("wo_id", ticketId)
            track(bundle)
            hideInputPanel()
            return
        }
        // The presenter's shared cachedResult is cleared whenever the screen is left.
        SupportPresenter.cachedResult = null
        ZendeskSupportManager.markRequestRead(ticketId)
        if (needBackToHome) {
            RouteNavigator.buildPostcard("/web/main").navigation()
            return
        }
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // The ids of requests seen while away are cleared on every start.
        ZendeskSupportManager.requestIdSet.clear()
    }

    override fun onDestroy() {
        // sendEnabler was only added in manual mode, and touching inputBinding in robot mode would
        // inflate the stub.
        if (manualMode) {
            inputBinding.supportInputEdit.removeTextChangedListener(sendEnabler)
        }
        // Stops the keyboard watcher that setUpInput created; in robot mode there is none.
        keyboardWatcher?.release()
        // Leaving a RealPic ticket posts a refresh of the real-pic list.
        if (currentTicketType == TicketType.RealPic) {
            EventCenter.post(RefreshRealPicListEvent::class.java, RefreshRealPicListEvent(true))
        }
        super.onDestroy()
    }
}
