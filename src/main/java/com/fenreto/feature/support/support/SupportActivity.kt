package com.fenreto.feature.support.support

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
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.idle.IdleTimeoutActivity
import binder.AttachmentItemBinder
import binder.ChatTextItemBinder
import binder.EntryMode
import binder.FaqAnswerItemBinder
import binder.FaqCategoryItemBinder
import binder.FaqGuideItemBinder
import binder.FaqQuestionItemBinder
import binder.ImageItemBinder
import binder.LinkItemBinder
import binder.OrderItemBinder
import binder.ProductItemBinder
import binder.RateItemBinder
import binder.RobotTextItemBinder
import binder.TimeItemBinder
import binder.TipItemBinder
import binder.UserTextItemBinder
import binder.VideoItemBinder
import binder.WebItemBinder
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.sharedpref.ZendeskClosedTicketIdsSharePref
import com.fenreto.feature.common.view.SmoothInputLayout
import com.fenreto.feature.common.view.state.FailedView
import com.fenreto.feature.support.R
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.support.util.FaqClickHandler
import com.fenreto.feature.support.util.ManualCustomerService
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.download.EventBus as EventCenter
import common.LoadingPage
import config.RemoteConfig
import databinding.SupportActivitySupportBinding
import databinding.SupportInputBinding
import decoration.DividerDecoration
import app.dialog.CommonDialog
import event.RefreshRealPicEvent
import ext.ManualEntryState
import app.view.setThrottledClick as setOnSingleClickListener
import ime.KeyboardUtil
import keyboard.KeyboardHeightWatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listener.DiffCallback
import model.BackResult
import model.FaqItem
import model.ManualConfig
import app.chat.Message2
import app.chat.TicketInfo
import app.chat.TicketInfo.ManualTicketType
import org.json.JSONObject
import prefs.NotificationPrefs as SharePrefStore
import product.SelectedProduct
import recycler.DiffItemList
import recycler.DiffListCallback
import recycler.MultiTypeAdapter
import nav.routes.RouteNavigator
import screen.ScreenUtil
import span.UrlClickSpan
import app.util.ActivityStateUtil
import app.statistics.StatisticsReporter
import supportview.CardActionMode
import supportview.CloseDialogCancelListener
import supportview.CloseDialogDismissListener
import supportview.CloseEndClickListener
import supportview.CloseKeepClickListener
import supportview.MessageClickListener
import supportview.RatingClickListener
import support.ui.RecyclerDecorationObserver
import support.ui.ScrollToBottomRunnable
import supportview.SupportView
import supportview.observeSupportEvents
import popup.PopupDialog as ToastCompat
import userinfo.UserInfo
import util.DeviceUtil
import util.ThreadUtil
import zendesk.LinkRouter
import zendesk.SupportHelper
import app.support.ZendeskSupportManager
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

@Route(path = "/support/support")
class SupportActivity : IdleTimeoutActivity<SupportPresenter>(), SupportView {

    /**
     * A missing intent or extra reads as false.
     */
    private val needBackToList by lazy {
        intent?.getBooleanExtra("need_back_to_list", false) ?: false
    }

    private val needBackToHome by lazy {
        intent?.getBooleanExtra("need_back_to_home", false) ?: false
    }

    /**
     * "" when absent. A blank id is then never stored as a closed ticket.
     */
    private val ticketId: String by lazy {
        intent?.getStringExtra("ticket_id") ?: ""
    }

    /**
     * Builds the binding by hand. `id` is updated before each lookup, so when a view is missing,
     * the throw below names that view. Every `return@bind` leaves the `run` block and falls
     * through to that throw.
     */
    private val myBinding: SupportActivitySupportBinding by lazy {
        val view = layoutInflater.inflate(R.layout.support_activity_support, null, false)
        var id = R.id.dialog_loading_text
        run bind@{
            val dialogLoadingText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.support_support_back_top
            val backTop = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.support_support_close_ticket
            val closeTicket = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bind
            id = R.id.support_support_failed_view
            val failedView = ViewBindings.findChildViewById<FailedView>(view, id) ?: return@bind
            id = R.id.support_support_list
            val list = ViewBindings.findChildViewById<RecyclerView>(view, id) ?: return@bind
            id = R.id.support_support_loading
            val loading = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@bind
            id = R.id.support_support_open_wa
            val openWa = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bind
            id = R.id.support_support_stick_list
            val stickList = ViewBindings.findChildViewById<RecyclerView>(view, id) ?: return@bind
            id = R.id.support_support_stub
            val stub = ViewBindings.findChildViewById<ViewStub>(view, id) ?: return@bind
            id = R.id.support_support_toolbar
            val toolbar = ViewBindings.findChildViewById<CardView>(view, id) ?: return@bind
            id = R.id.support_support_toolbar_back
            val toolbarBack = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@bind
            id = R.id.support_support_toolbar_sub_title
            val subTitle = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bind
            id = R.id.support_support_toolbar_title
            val title = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@bind
            id = R.id.support_support_toolbar_title_ll
            val titleLl = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind
            return@lazy SupportActivitySupportBinding(
                view as ConstraintLayout, dialogLoadingText, backTop, closeTicket, failedView, list, loading,
                openWa, stickList, stub, toolbar, toolbarBack, subTitle, title, titleLl
            )
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * A per-instance id with 32 hex digits and no dashes. It is sent only with the back_input
     * event.
     */
    private val sessionId by lazy { UUID.randomUUID().toString().replace("-", "") }

    private var showOrderEntry = false

    private var orderCount = 0

    private var currentTicketType: ManualTicketType? = null

    private var productId: String? = null

    /**
     * The close label's width, measured with the close view's own paint, plus 30dp. This is used
     * as the title's end margin so the title does not run under the close button. For example, a
     * 60px label at 3x density gives 60 + 90 = 150px.
     */
    private val closeTextWidth: Int by lazy {
        val text = getString(R.string.support_ticket_close)
        val width = myBinding.supportSupportCloseTicket.paint.measureText(text, 0, text.length).toInt()
        DeviceUtil.dp2px(30f) + width
    }

    private val messageClickListener = MessageClickListener(this)

    private val adapter by lazy { DiffItemList<Message2>(diffCallback) }

    private val layoutManager by lazy { LinearLayoutManager(this) }

    private val faqExpandListener: (Int, Boolean) -> Unit = { position, expand ->
        supportPresenter.resetIdleTimer()
        try {
            logFaqExpand(position, expand)
            if (expand) {
                // The last item is aligned top-to-top so its expanded content can be read below
                // it. Other positions are only scrolled into view.
                if (position == adapter.size() - 1) {
                    layoutManager.scrollToPositionWithOffset(position, 0)
                } else {
                    layoutManager.scrollToPosition(position)
                }
            }
        } catch (e: Throwable) {
        }
    }

    private var manualShown = false

    private var manualMode = false

    private val linkClickListener: (Int, String, View) -> Unit = { position, linkUrl, _ ->
        supportPresenter.resetIdleTimer()
        if (!manualMode) {
            val type = subjectType
            var woType = type.value
            if (woType.isBlank()) {
                woType = "none"
            }
            // The position may be stale. An out-of-range index gives null instead of throwing.
            val item = try {
                adapter.items[position]
            } catch (e: Throwable) {
                null
            }
            val faq = item?.faq
            if (faq != null) {
                val bundle = Bundle()
                bundle.putString("type", "faq")
                bundle.putString("about", "answer_url")
                bundle.putString("question_id", faq.questionId)
                bundle.putString("wo_type", woType)
                bundle.putString("wo_id", ticketId)
                if (type.isWithinThreeDays()) {
                    bundle.putString("is_newbie", "true")
                } else {
                    bundle.putString("is_newbie", "false")
                    bundle.putString("is_manual", "false")
                }
                StatisticsReporter.trackAdjustEvent("button_click", bundle)
            }
        }
        if (SupportHelper.isManualLink(linkUrl)) {
            if (!manualMode) {
                var customFields: String? = null
                val item = try {
                    adapter.items[position]
                } catch (e: Throwable) {
                    null
                }
                if (item != null) {
                    // Source label for manual_click. An AutoSend item uses its own source unless
                    // blank. Item types not listed here are not logged.
                    val from = when (item.type) {
                        Message2.Type.AutoSend -> {
                            val source = item.autoSend?.source
                            if (source == null || source.isBlank()) "robot_auto_send" else source
                        }
                        Message2.Type.NormalText -> "normal_text"
                        Message2.Type.RobotText -> "robot_auto_send"
                        Message2.Type.FaqAsk -> "faq_ask"
                        Message2.Type.FaqAnswer -> "faq_answer"
                        Message2.Type.FaqCategory -> "faq_category"
                        Message2.Type.RobotRate -> "robot_rate"
                        else -> null
                    }
                    if (from != null) {
                        logManualClick(from)
                    }
                }
                var manualType = ticketTypeValue
                // A link with after_sales=true switches the transfer to the "after_sales" type
                // with custom fields, using "other" when there is no product id. If parsing fails,
                // the default type is kept and customFields stays null.
                try {
                    if (Uri.parse(linkUrl).getQueryParameter("after_sales") == "true") {
                        customFields = ZendeskSupportManager.buildCustomFields("after_sales", productId ?: "other")
                        manualType = "after_sales"
                    }
                } catch (e: Throwable) {
                }
                supportPresenter.transferToManual(manualType, productId ?: "", customFields)
            }
        } else {
            // Matches both the plain link and its JSON-escaped form, where each "/" appears as
            // "\/".
            if (linkUrl.contains("nipspecial://close_ticket") ||
                linkUrl.contains("nipspecial:\\/\\/close_ticket")
            ) {
                logFinishConsult()
                showCloseDialog()
            } else {
                LinkRouter.open(linkUrl)
            }
        }
    }

    private var faqSelections: HashMap<String, HashSet<String>>? = null

    private val stickAdapter by lazy { DiffItemList<Message2>(diffCallback) }

    private var stickListInitialized = false

    /**
     * Accessing this inflates the ViewStub. A stub can only be inflated once, and `lazy` makes
     * sure that happens only once. Only touch this after manual mode is reached, because even
     * reading it adds the input bar to the layout.
     */
    private val myInputBinding: SupportInputBinding by lazy {
        val view = myBinding.supportSupportStub.inflate()
        var id = R.id.support_input_bottom_cl
        run bind@{
            val bottomCl = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@bind
            id = R.id.support_input_edit
            val edit = ViewBindings.findChildViewById<EditText>(view, id) ?: return@bind
            id = R.id.support_input_expand
            val expand = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.support_input_file_iv
            val fileIv = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.support_input_file_tv
            val fileTv = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.support_input_layout
            val inputLayout = ViewBindings.findChildViewById<SmoothInputLayout>(view, id) ?: return@bind
            id = R.id.support_input_other_product
            val otherProduct = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.support_input_picture_iv
            val pictureIv = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.support_input_picture_tv
            val pictureTv = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            val root = view as LinearLayoutCompat
            id = R.id.support_input_send
            val send = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.support_input_video_iv
            val videoIv = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.support_input_video_tv
            val videoTv = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            return@lazy SupportInputBinding(
                root, bottomCl, edit, expand, fileIv, fileTv, inputLayout, otherProduct, pictureIv,
                pictureTv, root, send, videoIv, videoTv
            )
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    private var inputInitialized = false

    private var keyboardScrolled = false

    /**
     * Works only in manual mode. Opening the keyboard closes the pane, and the list scrolls to the
     * end once per opening. The threshold is set in showMessages.
     */
    private val keyboardListener = object : KeyboardHeightWatcher.OnKeyboardChangeListener {
        override fun onKeyboardOpen(height: Int) {
            if (!manualMode) {
                return
            }
            hideInputPanel()
            if (keyboardScrolled) {
                return
            }
            keyboardScrolled = true
            val count = adapter.size()
            if (count > 0) {
                myBinding.supportSupportList.scrollToPosition(count - 1)
            }
        }

        override fun onKeyboardClose() {
            keyboardScrolled = false
        }
    }

    private var inputExpanded = false

    /**
     * Send is enabled only for non-blank text. Null counts as empty.
     */
    private val nullOrEmptyHandler = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            myInputBinding.supportInputSend.isEnabled = !(editable == null || editable.isBlank())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    var closeDialog: CommonDialog? = null

    var pendingDialog: CommonDialog? = null

    // position of the FAQ guide item that is pinned in the stick list, -1 when none
    private var guideIndex = -1

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
            // Near the top (first two positions), back-to-top stays hidden.
            if (firstCompletelyVisible <= 1 && firstVisible <= 1) {
                myBinding.supportSupportBackTop.visibility = View.INVISIBLE
            } else {
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition()
                val lastIndex = adapter.size() - 1
                // The whole list fits on screen: the first item and the last item are both fully
                // visible. `lastVisible != -1` excludes an empty list.
                if (firstCompletelyVisible == 0 && lastVisible == lastCompletelyVisible &&
                    lastIndex == lastVisible && lastVisible != -1
                ) {
                    myBinding.supportSupportBackTop.visibility = View.INVISIBLE
                } else {
                    myBinding.supportSupportBackTop.visibility = View.VISIBLE
                }
            }
            if (guideIndex == -1) {
                return
            }
            val first = layoutManager.findFirstVisibleItemPosition()
            val index = guideIndex
            var showStick = first >= index
            // When the guide is the first visible item, the pinned copy only shows once the
            // guide's top has scrolled at least scrollOffset (50dp) above the list. For example,
            // with a 150px offset, top = -160 shows it and top = -100 does not.
            if (first == index) {
                val holder = recyclerView.findViewHolderForAdapterPosition(first)
                if (holder != null) {
                    try {
                        showStick = holder.itemView.top <= scrollOffset * -1
                    } catch (e: Throwable) {
                    }
                }
            }
            myBinding.supportSupportStickList.visibility = if (showStick) View.VISIBLE else View.INVISIBLE
        }
    }

    private val scrollOffset by lazy { DeviceUtil.dp2px(50f) }

    private val cardActionListener: (Message2, CardActionMode) -> Unit = { item, mode ->
        supportPresenter.resetIdleTimer()
        val action = when (mode) {
            CardActionMode.Check -> "check"
            CardActionMode.Copy -> "copy"
        }
        when (item.type) {
            Message2.Type.Order -> {
                // Order items must carry order and Product items product, or requireNotNull throws
                // IllegalArgumentException.
                val order = requireNotNull(item.order)
                logCardAction("order_$action", "combined_key", order.combinedKey)
            }
            Message2.Type.Product -> {
                val product = requireNotNull(item.product)
                logCardAction("product_$action", "product_id", product.productId)
            }
            else -> {}
        }
    }

    /**
     * Only failed media or file retries are logged, and only in manual mode outside the three-day
     * window. Every retry is still passed to the presenter.
     */
    private val retryListener: (Int, Message2) -> Unit = { _, item ->
        supportPresenter.resetIdleTimer()
        if (manualMode) {
            val type = subjectType
            var woType = type.value
            if (woType.isBlank()) {
                woType = "none"
            }
            if (!type.isWithinThreeDays() && item.sendState.isFailed()) {
                val fileType = when (item.type) {
                    // A Media item must carry an attachment, or requireNotNull throws.
                    Message2.Type.Media -> if (requireNotNull(item.attachment).isImage()) "img" else "video"
                    Message2.Type.File -> "file"
                    else -> null
                }
                if (fileType != null) {
                    val bundle = Bundle()
                    bundle.putString("type", "faq")
                    bundle.putString("about", "failed_reload_click")
                    bundle.putString("file_type", fileType)
                    bundle.putString("wo_type", woType)
                    bundle.putString("wo_id", ticketId)
                    bundle.putString("is_newbie", "false")
                    bundle.putString("is_manual", "true")
                    StatisticsReporter.trackAdjustEvent("button_click", bundle)
                }
            }
        }
        supportPresenter.retry(item, manualMode)
    }

    private val changeQuestionListener: (Message2) -> Unit = { item ->
        supportPresenter.resetIdleTimer()
        if (!manualMode) {
            val type = subjectType
            var woType = type.value
            if (woType.isBlank()) {
                woType = "none"
            }
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "change_question")
            if (type.isWithinThreeDays()) {
                bundle.putString("is_newbie", "true")
            } else {
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", "false")
                bundle.putString("wo_type", woType)
            }
            StatisticsReporter.trackAdjustEvent("button_click", bundle)
        }
        supportPresenter.changeQuestion(item, faqSelections)
    }

    /**
     * Logs only in robot mode. The rating is always forwarded with the current subjectType.
     */
    private val rateListener = object : FaqAnswerItemBinder.OnRateListener {
        override fun onRate(useful: Boolean, useData: FaqItem.UseData, metaData: Message2) {
            supportPresenter.resetIdleTimer()
            if (!manualMode) {
                val type = subjectType
                var woType = type.value
                if (woType.isBlank()) {
                    woType = "none"
                }
                val faq = metaData.faq
                if (faq != null) {
                    val bundle = Bundle()
                    bundle.putString("type", "faq")
                    bundle.putString("about", "question_score")
                    bundle.putString("question_id", faq.questionId)
                    bundle.putString("score", if (useful) "1" else "0")
                    bundle.putString("wo_type", woType)
                    bundle.putString("wo_id", ticketId)
                    if (type.isWithinThreeDays()) {
                        bundle.putString("is_newbie", "true")
                    } else {
                        bundle.putString("is_newbie", "false")
                        bundle.putString("is_manual", "false")
                    }
                    StatisticsReporter.trackAdjustEvent("button_click", bundle)
                }
            }
            val presenter = supportPresenter
            val type = subjectType
            presenter.rateFaq(metaData, manualMode, useful, type, useData)
        }
    }

    private val ratingClickListener = RatingClickListener(this)

    /**
     * A FaqGuide click with a blank faqId is the "more" entry and opens the help center. Other
     * clicks are logged by parent type, then go to the presenter's FAQ flow in robot mode or are
     * sent as chat text in manual mode.
     */
    private val faqClickListener: (Message2, String, String, String, FaqClickHandler) -> Unit =
        { parent, faqId, questionId, faqText, handler ->
            val guide = Message2.Type.FaqGuide
            if (parent.isType(guide) && faqId.isBlank()) {
                val bundle = Bundle()
                bundle.putString("type", "faq")
                bundle.putString("about", "more_faq")
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", "false")
                StatisticsReporter.trackAdjustEvent("button_click", bundle)
                supportPresenter.resetIdleTimer()
                RouteNavigator.buildPostcard("/support/help_center").navigation()
            } else {
                val type = subjectType
                val woType = type.value
                val bundle = Bundle()
                bundle.putString("wo_type", if (woType.isBlank()) "none" else woType)
                bundle.putString("wo_id", ticketId)
                bundle.putString("type", "faq")
                val parentType = parent.type
                if (parentType == guide) {
                    bundle.putString("about", "choose_question_cate")
                    bundle.putString("question_cate_id", questionId)
                    if (type.isWithinThreeDays()) {
                        bundle.putString("is_newbie", "true")
                    } else {
                        bundle.putString("is_newbie", "false")
                        bundle.putString("is_manual", manualMode.toString())
                    }
                    StatisticsReporter.trackAdjustEvent("button_click", bundle)
                } else {
                    val change = Message2.Type.FaqChange
                    if (parentType == change || parentType == Message2.Type.FaqCategory) {
                        val from = if (parentType == change) "change" else "cate"
                        bundle.putString("about", "choose_question")
                        bundle.putString("question_id", questionId)
                        bundle.putString("from", from)
                        if (type.isWithinThreeDays()) {
                            bundle.putString("is_newbie", "true")
                        } else {
                            bundle.putString("is_newbie", "false")
                            bundle.putString("is_manual", manualMode.toString())
                        }
                        StatisticsReporter.trackAdjustEvent("button_click", bundle)
                    }
                }
                if (!manualMode) {
                    supportPresenter.resetIdleTimer()
                    supportPresenter.clickFaq(handler, faqId, faqText, parent.flowType, subjectType)
                } else {
                    supportPresenter.sendText(faqText)
                }
            }
        }

    private val entryClickListener: (EntryMode) -> Unit = { mode ->
        supportPresenter.resetIdleTimer()
        when (mode) {
            EntryMode.Product -> {
                // Request code 101 is the product picker. Its result is read in onActivityResult
                // under "select_product_key".
                RouteNavigator.buildPostcard("/support/select_product").navigation(this, 101)
            }
            EntryMode.Order, EntryMode.AfterSale -> {
                // Request code 100 is the order picker. Its result is read in onActivityResult
                // under "SELECT_ORDER_KEY".
                RouteNavigator.buildPostcard("/support/select_order").navigation(this, 100)
            }
            EntryMode.Other -> {
                // Arguments are positional. The source reads "wo_detail" plus the ticket type,
                // e.g. "wo_detailnone". The screen finishes only on success.
                ZendeskSupportManager.createTicket(
                    false, "other", null, "other", null, "wo_detail$ticketTypeValue", null, true, true, null
                ) { success, isCreate, newTicketId ->
                    logCreateWorkOrder(success, isCreate, "other", newTicketId)
                    if (success) {
                        finish()
                    }
                }
            }
            EntryMode.Manual -> {
                if (!manualMode) {
                    logManualClick("category_manual_btn")
                    supportPresenter.transferToManual(ticketTypeValue, productId ?: "")
                }
            }
            else -> {}
        }
    }

    private val inputClickListener: (View) -> Unit = { view ->
        when (view.id) {
            R.id.support_input_expand -> {
                // Tapping expand while the pane is open collapses it.
                if (inputExpanded && myInputBinding.supportInputBottomCl.visibility == View.VISIBLE) {
                    hideInputPanel()
                } else {
                    setExpandIcon(true)
                    myInputBinding.supportInputBottomCl.visibility = View.VISIBLE
                    val inputLayout = myInputBinding.supportInputLayout
                    // While the keyboard is open, the pane waits until the keyboard has hidden.
                    if (inputLayout.isKeyboardOpen) {
                        // the pane is shown once the keyboard has gone
                        inputLayout.showPaneOnKeyboardHide = true
                        (inputLayout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(inputLayout.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    } else {
                        // The pane is sized before it is shown, and only when it is currently
                        // hidden.
                        val pane = inputLayout.inputPane
                        if (pane != null && pane.visibility == View.GONE) {
                            inputLayout.adjustPaneHeight()
                            pane.visibility = View.VISIBLE
                            inputLayout.onVisibilityChangeListener?.onVisibilityChange(View.VISIBLE)
                        }
                    }
                    val inputView = inputLayout.inputView
                    if (inputView != null) {
                        inputView.requestFocus()
                        inputView.requestFocusFromTouch()
                    }
                    // If the keyboard is still reported open after the focus requests, it is
                    // hidden so that only the pane is up.
                    if (myInputBinding.supportInputLayout.isKeyboardOpen) {
                        KeyboardUtil.hideKeyboard(myInputBinding.supportInputLayout)
                    }
                    val count = adapter.size()
                    if (count > 0) {
                        myBinding.supportSupportList.scrollToPosition(count - 1)
                    }
                }
            }
            R.id.support_input_send -> {
                // The field is always cleared, even when blank text is not sent.
                val text = myInputBinding.supportInputEdit.text?.toString() ?: ""
                if (!text.isBlank()) {
                    supportPresenter.sendText(text)
                }
                myInputBinding.supportInputEdit.setText("")
            }
            R.id.support_input_other_product -> {
                val bundle = Bundle()
                bundle.putString("type", "faq")
                bundle.putString("about", "other_product_click")
                bundle.putString("product_id", productId)
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", "true")
                bundle.putString("wo_id", ticketId)
                StatisticsReporter.trackAdjustEvent("button_click", bundle)
                RouteNavigator.buildPostcard("/support/select_product").navigation(this, 101)
            }
            R.id.support_input_picture_iv -> {
                logFileUpload("img")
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

    /**
     * Ignored unless ActivityStateUtil reports this activity as active.
     */
    private val webActionListener: (WebItemBinder.Mode) -> Unit = { mode ->
        if (ActivityStateUtil.isActive(this)) {
            supportPresenter.resetIdleTimer()
            when (mode) {
                WebItemBinder.Mode.Manual -> {
                    if (!manualMode) {
                        logManualClick("webview_manual_btn")
                        supportPresenter.transferToManual(ticketTypeValue, productId ?: "")
                    }
                }
                WebItemBinder.Mode.Close -> {
                    logFinishConsult()
                    showCloseDialog()
                }
                WebItemBinder.Mode.Product -> {
                    RouteNavigator.buildPostcard("/support/select_product").navigation(this, 101)
                }
                WebItemBinder.Mode.Order -> {
                    RouteNavigator.buildPostcard("/support/select_order").navigation(this, 100)
                }
                WebItemBinder.Mode.Other -> {
                    ZendeskSupportManager.createTicket(
                        false, "other", null, "other", null, "wo_detail$ticketTypeValue", null, true, true, null
                    ) { success, isCreate, newTicketId ->
                        logCreateWorkOrder(success, isCreate, "other", newTicketId)
                        if (success) {
                            finish()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Items match by id and rebind when `equals` differs. showRating relies on this to swap an
     * item with the same id.
     */
    private val diffCallback = object : DiffCallback<Message2> {
        override fun areItemsTheSame(oldItem: Message2, newItem: Message2): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Message2, newItem: Message2): Boolean = oldItem == newItem
    }

    private var orderData: OrderData? = null

    private val supportPresenter: SupportPresenter get() = getPresenter() as SupportPresenter

    private fun logCardAction(about: String, key: String, value: String?) {
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", about)
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", manualMode.toString())
        bundle.putString("wo_id", ticketId)
        bundle.putString(key, value)
        StatisticsReporter.trackAdjustEvent("button_click", bundle)
    }

    fun logFinishConfirm(result: String) {
        val type = subjectType
        var woType = type.value
        if (woType.isBlank()) {
            woType = "none"
        }
        if (!type.isWithinThreeDays()) {
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "finish_wo_confirm_popup")
            bundle.putString("result", result)
            bundle.putString("is_newbie", "false")
            bundle.putString("is_manual", manualMode.toString())
            bundle.putString("wo_type", woType)
            bundle.putString("wo_id", ticketId)
            StatisticsReporter.trackAdjustEvent("button_click", bundle)
        }
    }

    private fun logFaqExpand(position: Int, expand: Boolean) {
        if (!manualMode) {
            val type = subjectType
            var woType = type.value
            if (woType.isBlank()) {
                woType = "none"
            }
            val item = try {
                adapter.items[position]
            } catch (e: Throwable) {
                return
            }
            val category = item.category
            if (category != null) {
                val bundle = Bundle()
                bundle.putString("type", "faq")
                bundle.putString("about", if (expand) "expand" else "collapse")
                bundle.putString("question_cate_id", category.id)
                if (type.isWithinThreeDays()) {
                    bundle.putString("is_newbie", "true")
                } else {
                    bundle.putString("is_newbie", "false")
                    bundle.putString("is_manual", "false")
                    bundle.putString("wo_type", woType)
                }
                StatisticsReporter.trackAdjustEvent("button_click", bundle)
            }
        }
    }

    private fun logFinishConsult() {
        val type = subjectType
        var woType = type.value
        if (woType.isBlank()) {
            woType = "none"
        }
        if (!type.isWithinThreeDays()) {
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "finish_consult")
            bundle.putString("is_newbie", "false")
            bundle.putString("is_manual", manualMode.toString())
            bundle.putString("wo_type", woType)
            bundle.putString("wo_id", ticketId)
            StatisticsReporter.trackAdjustEvent("button_click", bundle)
        }
    }

    /**
     * Never opens a second dialog while one is showing. If any Media or File message is still
     * Sending, the dialog uses the uploading title in red and the uploading text.
     */
    private fun showCloseDialog() {
        val oldDialog = closeDialog
        if (oldDialog != null && oldDialog.isShowing) {
            return
        }
        val endText = getString(R.string.support_dialog_close_end)
        val endButton = CommonDialog.ButtonConfig(CommonDialog.TextStyle(endText, 14f), CloseEndClickListener(this))
        val keepText = getString(R.string.support_dialog_close_keep)
        val keepButton = CommonDialog.ButtonConfig(CommonDialog.TextStyle(keepText, 14f), CloseKeepClickListener(this))
        var uploading = false
        for (item in adapter.snapshot()) {
            val isMedia = item.isType(Message2.Type.Media)
            val isFile = item.isType(Message2.Type.File)
            val sending = item.isStage(Message2.Stage.Sending)
            if ((isMedia || isFile) && sending) {
                uploading = true
                break
            }
        }
        val titleResId: Int
        val titleColor: Int
        val contentResId: Int
        if (uploading) {
            titleResId = R.string.support_dialog_close_uploading_title
            titleColor = Color.parseColor("#F2354E")
            contentResId = R.string.support_dialog_close_uploading_desc
        } else {
            titleResId = R.string.support_dialog_close_title
            contentResId = R.string.support_dialog_close_desc
            titleColor = Color.BLACK
        }
        val dialog = CommonDialog(this)
        dialog.closeOnOutside = false
        val title = getString(titleResId)
        dialog.title = CommonDialog.TextStyle(
            title,
            textColor = titleColor,
            gravity = Gravity.START or Gravity.CENTER_VERTICAL,
            marginTop = DeviceUtil.dp2px(24f)
        )
        val content = getString(contentResId)
        dialog.content = CommonDialog.TextStyle(
            content,
            textColor = Color.parseColor("#555555"),
            bold = false,
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        )
        val buttons = arrayListOf(endButton, keepButton)
        // Keeps at most two buttons.
        dialog.buttons = if (buttons.size > 2) buttons.subList(0, 2) else buttons
        // Kept so closeTicket can dismiss it after a successful close.
        closeDialog = dialog
        dialog.setOnCancelListener(CloseDialogCancelListener(this))
        dialog.setOnDismissListener(CloseDialogDismissListener(this))
        dialog.show()
    }

    private fun logFileUpload(fileType: String) {
        if (manualMode) {
            val type = subjectType
            var woType = type.value
            if (woType.isBlank()) {
                woType = "none"
            }
            if (!type.isWithinThreeDays()) {
                val bundle = Bundle()
                bundle.putString("type", "faq")
                bundle.putString("about", "file_upload_click")
                bundle.putString("file_type", fileType)
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", "true")
                bundle.putString("wo_type", woType)
                bundle.putString("wo_id", ticketId)
                StatisticsReporter.trackAdjustEvent("button_click", bundle)
            }
        }
    }

    /**
     * "from" is the ticket type plus "_wo", e.g. "none_wo". old_wo_id is this screen's ticket and
     * wo_id is the newly created one.
     */
    private fun logCreateWorkOrder(
        success: Boolean,
        isCreate: Boolean,
        woType: String,
        newTicketId: String,
        selectedProductId: String? = null,
        order: OrderData? = null,
    ) {
        val type = subjectType
        var ticketType = type.value
        if (ticketType.isBlank()) {
            ticketType = "none"
        }
        if (!type.isWithinThreeDays()) {
            val bundle = Bundle()
            bundle.putString("type", "zendesk_create_wo")
            bundle.putString("page", "wo_detail")
            bundle.putString("is_manual", manualMode.toString())
            bundle.putString("from", ticketType + "_wo")
            bundle.putString("wo_type", woType)
            bundle.putString("wo_id", newTicketId)
            bundle.putString("old_wo_id", ticketId)
            bundle.putString("result", if (success) "success" else "fail")
            bundle.putString("is_create", isCreate.toString())
            bundle.putString("has_order", if (orderCount > 0) "true" else "false")
            bundle.putString("app_version", DeviceUtil.getVersionCode(UserInfo.appContext()).toString())
            if (selectedProductId != null) {
                bundle.putString("product_id", selectedProductId)
            }
            if (order != null) {
                val orderNo = order.orderNo
                if (orderNo != null) {
                    bundle.putString("order_id", orderNo)
                }
                // Status is orderStatus, falling back to orderBusiStatus when orderStatus is null
                // or 0. For example, a null orderStatus becomes 0, which then takes
                // orderBusiStatus. The key is only written when the result is non-null.
                var status: Long? = order.orderStatus ?: 0L
                if (status == 0L) {
                    status = order.orderBusiStatus
                }
                if (status != null) {
                    bundle.putString("order_status", status.toString())
                }
                // foreTime is compared with the current time in epoch seconds. 259200 s is 3 days.
                // For example, a foreTime 172800 s ago (2 days) gives "<3". A foreTime in the
                // future gives a negative difference, which is also "<3".
                val foreTime = order.expressData?.foreTime
                bundle.putString(
                    "express_time",
                    if (foreTime == null) "=0"
                    else if (System.currentTimeMillis() / 1000 - foreTime < 259200L) "<3"
                    else ">=3"
                )
                bundle.putString("has_complaint", if (order.erpAftersaleCodAdditional == true) "yes" else "no")
                bundle.putString("order_type", if (order.codPayData == null) "no_cod" else "cod")
            }
            StatisticsReporter.trackAdjustEvent("button_click", bundle)
        }
    }

    override fun createContentView(): View = myBinding.root

    /**
     * Replaces the first item with the same id in place. Nothing happens if no item matches.
     */
    override fun showRating(metaData: Message2) {
        var index = 0
        for (item in adapter.snapshot()) {
            if (metaData.id == item.id) {
                adapter.set(index, metaData)
                break
            }
            index++
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        lifecycleScope.launch { observeSupportEvents(this@SupportActivity) }
        val list = myBinding.supportSupportList
        val multiTypeAdapter = MultiTypeAdapter()
        multiTypeAdapter.registerAdapterDataObserver(RecyclerDecorationObserver(this))
        // With no item animator, diff updates apply without animation.
        list.itemAnimator = null
        val drawable = requireNotNull(ContextCompat.getDrawable(this, R.drawable.support_divider_tran_wh10))
        val divider = DividerDecoration(multiTypeAdapter, drawable)
        val messages = adapter
        if (messages.decorations == null) {
            messages.decorations = ArrayList()
        }
        messages.decorations.add(divider)
        Collections.addAll(
            multiTypeAdapter.binders,
            TimeItemBinder(),
            TipItemBinder(retryListener),
            VideoItemBinder(retryListener),
            ChatTextItemBinder(linkClickListener, retryListener),
            WebItemBinder(webActionListener, retryListener),
            UserTextItemBinder(linkClickListener, retryListener),
            OrderItemBinder(retryListener, cardActionListener),
            ProductItemBinder(retryListener, cardActionListener),
            RobotTextItemBinder(linkClickListener, retryListener),
            ImageItemBinder(messageClickListener, retryListener),
            AttachmentItemBinder(ticketId, messageClickListener, retryListener),
            FaqQuestionItemBinder(changeQuestionListener, faqClickListener, retryListener),
            FaqGuideItemBinder(true, entryClickListener, faqClickListener),
            LinkItemBinder(linkClickListener, retryListener),
            FaqAnswerItemBinder(faqExpandListener, linkClickListener, rateListener, retryListener),
            FaqCategoryItemBinder(faqExpandListener, linkClickListener, faqClickListener, retryListener),
            RateItemBinder(linkClickListener, ratingClickListener, retryListener)
        )
        list.setBackgroundColor(Color.parseColor("#FAFAFA"))
        list.layoutManager = layoutManager
        list.adapter = multiTypeAdapter
        list.addItemDecoration(multiTypeAdapter.itemDecoration)
        list.addOnScrollListener(scrollListener)
        multiTypeAdapter.setItems(adapter)
        myBinding.supportSupportToolbarBack.setOnSingleClickListener {
            val type = subjectType
            var woType = type.value
            if (woType.isBlank()) {
                woType = "none"
            }
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "left_top_back")
            if (type.isWithinThreeDays()) {
                bundle.putString("is_newbie", "true")
            } else {
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", manualMode.toString())
                bundle.putString("wo_type", woType)
            }
            StatisticsReporter.trackAdjustEvent("button_click", bundle)
            onBackPressed()
        }
        myBinding.supportSupportBackTop.setOnSingleClickListener {
            supportPresenter.resetIdleTimer()
            try {
                val scroller = LinearSmoothScroller(myBinding.supportSupportList.context)
                scroller.targetPosition = 0
                layoutManager.startSmoothScroll(scroller)
            } catch (e: Throwable) {
            }
        }
        myBinding.supportSupportOpenWa.setOnSingleClickListener { SupportHelper.openWhatsApp(it.context) }
        myBinding.supportSupportCloseTicket.setOnSingleClickListener {
            supportPresenter.resetIdleTimer()
            logFinishConsult()
            showCloseDialog()
        }
        // The retry button re-runs the same intent handling as the first load.
        myBinding.supportSupportFailedView.setOnFailedClick { supportPresenter.handleIntent(intent) }
        supportPresenter.handleIntent(intent)
    }

    /**
     * Stores the ticket type, product id and order-entry state that titles and logs read later,
     * then reveals the list.
     */
    override fun showOrderInfo(paramsInfo: TicketInfo, showOrderEntry: Boolean, orderCount: Int, orderInfo: String?) {
        this.showOrderEntry = showOrderEntry
        this.orderCount = orderCount
        val type = paramsInfo.ticketType
        currentTicketType = type
        productId = paramsInfo.id
        updateTitle(type, orderInfo, true)
        myBinding.supportSupportLoading.visibility = View.GONE
        myBinding.supportSupportList.visibility = View.VISIBLE
        myBinding.supportSupportFailedView.visibility = View.GONE
    }

    /**
     * Shows the failed state: loading and list are hidden and the failed view is shown. Calls made
     * off the main thread are posted to the main handler.
     */
    override fun showLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtil.mainHandler().post {
                myBinding.supportSupportLoading.visibility = View.GONE
                myBinding.supportSupportList.visibility = View.GONE
                myBinding.supportSupportStickList.visibility = View.INVISIBLE
                myBinding.supportSupportFailedView.visibility = View.VISIBLE
            }
        } else {
            myBinding.supportSupportLoading.visibility = View.GONE
            myBinding.supportSupportList.visibility = View.GONE
            myBinding.supportSupportStickList.visibility = View.INVISIBLE
            myBinding.supportSupportFailedView.visibility = View.VISIBLE
        }
    }

    /**
     * Order matters. First the loading page opens. If a rating is given it is submitted, and a
     * failed rating stops before the ticket status changes. Next the status is set to closed and
     * the loading page closes after 100ms. On success the dialogs are dismissed, the screen
     * finishes, and the closed id is persisted.
     */
    fun closeTicket(rating: String?): Job {
        return lifecycleScope.launch {
            val loadingText = getString(R.string.support_ticket_close_loading)
            val postcard = RouteNavigator.buildPostcard("/common/loading")
            if (loadingText.isNotEmpty()) {
                postcard.withString("loading_text", loadingText)
            }
            postcard.navigation()
            if (rating != null) {
                // A null rating skips rating and goes straight to closing the ticket.
                val rated = supportPresenter.submitRating(rating, null)
                if (!rated) {
                    LoadingPage.close(ThreadUtil.mainHandler(), 100L)
                    val toast = ToastCompat.makeText(
                        this@SupportActivity,
                        getString(R.string.support_dialog_rate_failed_toast),
                        0
                    )
                    try {
                        toast.toast.show()
                    } catch (e: Throwable) {
                    }
                    return@launch
                }
            }
            val presenter = supportPresenter
            val result = presenter.changeTicketStatus(presenter.ticketId, "closed")
            val closed = result.success == true
            LoadingPage.close(ThreadUtil.mainHandler(), 100L)
            if (!closed) {
                val toast = ToastCompat.makeText(
                    this@SupportActivity,
                    getString(R.string.support_dialog_close_failed_toast),
                    0
                )
                try {
                    toast.toast.show()
                } catch (e: Throwable) {
                }
                return@launch
            }
            closeDialog?.dismiss()
            pendingDialog?.dismiss()
            finish()
            val closedId = ticketId
            // A blank ticketId is not recorded as closed.
            if (!closedId.isBlank()) {
                val map = ZendeskSupportManager.getCloseTicketMap()
                map[closedId] = closedId
                ZendeskSupportManager.myCloseTicketIds = map
                // The whole closed-ticket map is serialized again and stored on each close.
                val json = JSONObject(ZendeskSupportManager.myCloseTicketIds as Map<*, *>).toString()
                SharePrefStore.put(ZendeskClosedTicketIdsSharePref::class.java, json)
            }
            supportPresenter.clearPendingEvent("close_but_not")
            if (needBackToList) {
                RouteNavigator.buildPostcard("/zendesk/request").withString("from", "support").navigation()
            }
        }
    }

    /**
     * Prefers the type from showOrderInfo. A null or EMPTY type falls back to parsing the
     * presenter's stored type.
     */
    private val subjectType: ManualTicketType
        get() {
            val type = currentTicketType
            if (type != null && type != ManualTicketType.EMPTY) {
                return type
            }
            return ManualTicketType.parse(supportPresenter.ticketTypeRef.get())
        }

    /**
     * A blank type value is reported as "none". Every logging method uses this same rule, and most
     * skip logging within the three-day window.
     */
    private val ticketTypeValue: String
        get() {
            val value = subjectType.value
            return if (value.isBlank()) "none" else value
        }

    override fun showContentLoading() {
        myBinding.supportSupportLoading.visibility = View.VISIBLE
        myBinding.supportSupportList.visibility = View.VISIBLE
        myBinding.supportSupportFailedView.visibility = View.GONE
    }

    private fun hideInputPanel() {
        setExpandIcon(false)
        myInputBinding.supportInputBottomCl.visibility = View.GONE
        val inputLayout = myInputBinding.supportInputLayout
        val pane = inputLayout.inputPane
        if (pane != null && pane.visibility == View.VISIBLE) {
            pane.visibility = View.GONE
            inputLayout.onVisibilityChangeListener?.onVisibilityChange(View.GONE)
        }
    }

    /**
     * Idempotent. The stick list gets its own adapter with a single guide binder, created with
     * `false` where the main list passes `true`.
     */
    private fun initStickList() {
        val stickList = myBinding.supportSupportStickList
        if (!stickListInitialized) {
            stickListInitialized = true
            val stickListAdapter = MultiTypeAdapter()
            Collections.addAll(
                stickListAdapter.binders,
                FaqGuideItemBinder(false, entryClickListener, faqClickListener)
            )
            stickListAdapter.setItems(stickAdapter)
            stickList.layoutManager = LinearLayoutManager(this)
            stickList.adapter = stickListAdapter
        }
    }

    fun logFeedback(result: String, about: String) {
        val type = subjectType
        var woType = type.value
        if (woType.isBlank()) {
            woType = "none"
        }
        if (type.isWithinThreeDays()) {
            return
        }
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", about)
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", manualMode.toString())
        bundle.putString("wo_type", woType)
        bundle.putString("wo_id", ticketId)
        bundle.putString("result", result)
        bundle.putString("has_order", if (orderCount > 0) "true" else "false")
        if (type.isOrder()) {
            val id = productId
            if (id != null) {
                bundle.putString("order_id", id)
            }
            val order = orderData
            if (order != null) {
                var status: Long? = order.orderStatus ?: 0L
                if (status == 0L) {
                    status = order.orderBusiStatus
                }
                if (status != null) {
                    bundle.putString("order_status", status.toString())
                }
                val foreTime = order.expressData?.foreTime
                bundle.putString(
                    "express_time",
                    if (foreTime == null) "=0"
                    else if (System.currentTimeMillis() / 1000 - foreTime < 259200L) "<3"
                    else ">=3"
                )
                bundle.putString("has_complaint", if (order.erpAftersaleCodAdditional == true) "yes" else "no")
                bundle.putString("order_type", if (order.codPayData == null) "no_cod" else "cod")
            }
        }
        if (type.isProduct()) {
            val id = productId
            if (id != null) {
                bundle.putString("product_id", id)
            }
        }
        StatisticsReporter.trackAdjustEvent("button_click", bundle)
    }

    /**
     * Does nothing outside manual mode, so inputExpanded stays false there.
     */
    private fun setExpandIcon(isExpand: Boolean) {
        if (!manualMode) {
            return
        }
        val resId = if (isExpand) R.drawable.support_ic_input_expand else R.drawable.support_ic_input_expand_default
        myInputBinding.supportInputExpand.setImageResource(resId)
        inputExpanded = isExpand
    }

    /**
     * Appends " ID:<id>" in grey after the title, e.g. "Title ID:123". A blank id returns the
     * title alone.
     */
    private fun buildTitleWithId(id: String, titleResId: Int): Spannable {
        val builder = SpannableStringBuilder()
        builder.append(getString(titleResId))
        if (id.isBlank()) {
            return builder
        }
        val start = builder.length
        builder.append(" ID:$id")
        builder.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF666666")),
            start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Scales the ID to about 86% of the title size. For example, a 14sp title shows a 12sp ID.
        builder.setSpan(RelativeSizeSpan(0.85714287f), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    private fun applyTitleMargin() {
        // The title container's layout params must be FrameLayout.LayoutParams, or this cast
        // throws.
        val params = myBinding.supportSupportToolbarTitleLl.layoutParams as FrameLayout.LayoutParams
        params.marginEnd = closeTextWidth
        myBinding.supportSupportToolbarTitleLl.layoutParams = params
    }

    /**
     * applyMargin is true only from showOrderInfo, so updateCloseTicket does not reset the title
     * margin.
     */
    private fun updateTitle(type: ManualTicketType?, orderInfo: String?, applyMargin: Boolean) {
        val binding = myBinding
        val id = productId ?: ""
        var realPicProductId = ""
        when (type) {
            ManualTicketType.NEWBIE -> {
                binding.supportSupportOpenWa.visibility = View.VISIBLE
                binding.supportSupportCloseTicket.visibility = View.GONE
                binding.supportSupportToolbarTitle.setText(R.string.support_support_title)
            }
            ManualTicketType.PRODUCT -> {
                if (applyMargin) {
                    applyTitleMargin()
                }
                binding.supportSupportOpenWa.visibility = View.GONE
                binding.supportSupportToolbarTitle.text = buildTitleWithId(id, R.string.support_ticket_type_product)
                binding.supportSupportToolbarSubTitle.visibility = View.VISIBLE
                binding.supportSupportToolbarSubTitle.setText(R.string.support_support_title)
            }
            ManualTicketType.AFTER_SALE, ManualTicketType.ORDER -> {
                if (applyMargin) {
                    applyTitleMargin()
                }
                val titleResId =
                    if (type.isOrder()) R.string.support_ticket_type_order else R.string.support_ticket_type_after_sale
                binding.supportSupportOpenWa.visibility = View.GONE
                binding.supportSupportToolbarTitle.text = buildTitleWithId(id, titleResId)
                binding.supportSupportToolbarSubTitle.visibility = View.VISIBLE
                binding.supportSupportToolbarSubTitle.setText(R.string.support_support_title)
            }
            ManualTicketType.REAL_PIC -> {
                if (applyMargin) {
                    applyTitleMargin()
                }
                binding.supportSupportOpenWa.visibility = View.GONE
                try {
                    // The product id comes from a JSON entry stored under this ticketId. A missing
                    // entry (the `!!` throws) or bad JSON leaves the id as "", and the title then
                    // shows no ID.
                    val json = ZendeskSupportManager.getRealPicMap()[ticketId]!!
                    realPicProductId = JSONObject(json).optString("product_id")
                } catch (e: Throwable) {
                }
                binding.supportSupportToolbarTitle.text =
                    buildTitleWithId(realPicProductId, R.string.support_ticket_type_real_pic)
                binding.supportSupportToolbarSubTitle.visibility = View.VISIBLE
                binding.supportSupportToolbarSubTitle.setText(R.string.support_support_title)
            }
            ManualTicketType.OTHER -> {
                binding.supportSupportOpenWa.visibility = View.GONE
                binding.supportSupportToolbarTitle.setText(R.string.support_ticket_type_other)
                binding.supportSupportToolbarSubTitle.visibility = View.VISIBLE
                binding.supportSupportToolbarSubTitle.setText(R.string.support_support_title)
            }
            ManualTicketType.ORDER_CONFIRM -> {
                if (applyMargin) {
                    applyTitleMargin()
                }
                binding.supportSupportOpenWa.visibility = View.GONE
                binding.supportSupportToolbarTitle.text = buildTitleWithId(
                    orderInfo?.substringBefore(" ") ?: realPicProductId,
                    R.string.support_ticket_type_order_confirm
                )
                binding.supportSupportToolbarSubTitle.visibility = View.VISIBLE
                binding.supportSupportToolbarSubTitle.setText(R.string.support_support_title)
            }
            ManualTicketType.ANNOUNCE -> {
                binding.supportSupportOpenWa.visibility = View.GONE
                binding.supportSupportToolbarTitle.setText(R.string.support_ticket_type_announce)
                binding.supportSupportToolbarSubTitle.visibility = View.VISIBLE
                binding.supportSupportToolbarSubTitle.setText(R.string.support_support_title)
            }
            else -> {
                binding.supportSupportOpenWa.visibility = View.GONE
                binding.supportSupportToolbarTitle.setText(R.string.support_support_title)
            }
        }
    }

    /**
     * The file type comes from the MIME prefix, e.g. "video/mp4" gives "video". Only logged in
     * manual mode outside the three-day window.
     */
    override fun onFileTooLarge(mimeType: String) {
        val type = subjectType
        if (!type.isWithinThreeDays() && manualMode) {
            val fileType = if (mimeType.startsWith("video/")) {
                "video"
            } else if (mimeType.startsWith("image/")) {
                "img"
            } else {
                "file"
            }
            val value = type.value
            val woType = if (value.isBlank()) "none" else value
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "upper_50m_fail")
            bundle.putString("is_newbie", "false")
            bundle.putString("is_manual", "true")
            bundle.putString("file_type", fileType)
            bundle.putString("wo_type", woType)
            bundle.putString("wo_id", ticketId)
            StatisticsReporter.trackAdjustEvent("popup_show", bundle)
        }
    }

    private fun logManualClick(from: String) {
        if (manualMode) {
            return
        }
        val type = subjectType
        var woType = type.value
        if (woType.isBlank()) {
            woType = "none"
        }
        if (type.isWithinThreeDays()) {
            return
        }
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", "manual_click")
        bundle.putString("from", from)
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", "true")
        bundle.putString("wo_type", woType)
        bundle.putString("wo_id", ticketId)
        if (type.isOrder()) {
            val id = productId
            if (id != null) {
                bundle.putString("order_id", id)
            }
            val order = orderData
            if (order != null) {
                var status: Long? = order.orderStatus ?: 0L
                if (status == 0L) {
                    status = order.orderBusiStatus
                }
                if (status != null) {
                    bundle.putString("order_status", status.toString())
                }
                bundle.putString("order_type", if (order.codPayData == null) "no_cod" else "cod")
            }
        }
        if (type.isProduct()) {
            val id = productId
            if (id != null) {
                bundle.putString("product_id", id)
            }
        }
        StatisticsReporter.trackAdjustEvent("button_click", bundle)
    }

    /**
     * Runs its work only once per activity, and never within the three-day window. The ticket is
     * marked on the IO thread. In robot mode the pinned guide item is rebuilt with the new
     * manualShown flag and mirrored into the stick list.
     */
    override fun onManualShown() {
        if (!manualShown && !subjectType.isWithinThreeDays()) {
            ThreadUtil.runOnIo { ManualCustomerService.markShown(ticketId) }
            manualShown = true
            if (!manualMode && guideIndex != -1) {
                val index = guideIndex
                // guideIndex may point past the current list. In that case nothing is updated.
                if (adapter.size() <= index) {
                    return
                }
                var stickItem: Message2? = null
                run update@{
                    val item: Message2
                    try {
                        item = adapter.get(index)
                        if (item.type != Message2.Type.FaqGuide || item.stage != Message2.Stage.Active) {
                            return@update
                        }
                        // A null entryState returns from onManualShown itself, not just from the
                        // `update` block.
                        val entryState = item.entryState ?: return
                        item.entryState = ManualEntryState(
                            entryState.ticketType,
                            entryState.showOrderEntry,
                            entryState.orderCount,
                            manualShown
                        )
                    } catch (e: Throwable) {
                        return@update
                    }
                    try {
                        adapter.set(index, item)
                        initStickList()
                    } catch (e: Throwable) {
                    }
                    stickItem = item
                }
                val stick = stickItem
                if (stick != null) {
                    // The stick list holds at most one item, the guide at index 0.
                    if (stickAdapter.size() != 0) {
                        stickAdapter.set(0, stick)
                    } else {
                        stickAdapter.add(stick)
                    }
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!manualMode) {
            return super.dispatchTouchEvent(ev)
        }
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view: View = myBinding.supportSupportList
            val location = IntArray(2)
            // Window coordinates match the window-relative x and y a MotionEvent has at activity
            // level.
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = view.height + top
            val right = view.width + left
            // a touch on the message list closes the input pane and the keyboard
            if (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom && manualMode) {
                hideInputPanel()
                KeyboardUtil.hideKeyboard(myInputBinding.supportInputLayout)
            }
        }
        // The event is always passed on, so the list still receives the touch.
        return super.dispatchTouchEvent(ev)
    }

    override fun showMessages(backResult: BackResult, scrollToBottom: Boolean) {
        val isManual = backResult.isManual
        val presenter = supportPresenter
        val ticketType = ticketTypeValue
        val currentProductId = productId
        presenter.ticketType = ticketType
        presenter.productId = currentProductId
        presenter.isManual = isManual
        val list = ArrayList(backResult.messages)
        val guide = backResult.guideIndex
        faqSelections = backResult.faqSelections
        val size = list.size
        var stickItem: Message2? = null
        // When not -1, `guide` must be a valid index into `messages`. Otherwise `list[guide]`
        // throws.
        if (!isManual && guide != -1 && size > 0) {
            val item = list[guide]
            if (item.type == Message2.Type.FaqGuide && item.stage == Message2.Stage.Active) {
                // The same object is taken out and put back at the same index, so the list order
                // does not change. Only its entryState is replaced.
                list.removeAt(guide)
                item.entryState = ManualEntryState(
                    subjectType,
                    showOrderEntry,
                    orderCount,
                    backResult.hasShownManual || manualShown
                )
                list.add(guide, item)
                guideIndex = guide
                initStickList()
                stickItem = item
            }
        }
        if (isManual) {
            val hint = backResult.inputHint
            val ticket = backResult.ticketInfo
            val binding = myBinding
            // Manual mode drops the pinned guide. Clearing guideIndex stops the scroll listener
            // from showing the stick list again.
            guideIndex = -1
            binding.supportSupportStickList.visibility = View.GONE
            val isProduct = currentTicketType == ManualTicketType.PRODUCT
            val entryVisibility = if (isProduct && showOrderEntry) View.VISIBLE else View.GONE
            val config = ManualConfig.get()
            var otherProductVisibility = View.GONE
            // The other-product button needs a PRODUCT ticket with showOrderEntry. When the manual
            // config limits shops, it is also hidden for any shop found in the remote shop-id
            // list. A missing shopId is checked as "".
            if (isProduct && config.enable && config.limitShop) {
                val shopId = ticket?.shopId ?: ""
                val shopIds = RemoteConfig.getString(RemoteConfig.Key.ManualShopIdList)
                if (!supportPresenter.containsShop(shopIds, shopId)) {
                    otherProductVisibility = entryVisibility
                }
            } else {
                otherProductVisibility = entryVisibility
            }
            myInputBinding.supportInputOtherProduct.visibility = otherProductVisibility
            myInputBinding.supportInputEdit.hint = hint
            val inputBinding = myInputBinding
            // One-time setup of the input bar, keyboard watcher and click handlers. Later manual
            // results only refresh the hint and the other-product visibility.
            if (!inputInitialized) {
                inputInitialized = true
                val inputId = inputBinding.supportInputContainer.id
                val params = myBinding.supportSupportList.layoutParams as ConstraintLayout.LayoutParams
                // -1 is ConstraintLayout's UNSET. This drops the bottom-to-parent constraint and
                // anchors the list above the input container, so messages are not hidden behind
                // the input bar.
                params.bottomToBottom = -1
                params.bottomToTop = inputId
                myBinding.supportSupportList.layoutParams = params
                val watcher = KeyboardHeightWatcher(myBinding.root)
                // Height changes smaller than this are not treated as a keyboard. For example,
                // with a 144px navigation bar and a 72px status bar, the threshold is 144 + 72 +
                // 100 = 316px.
                val minKeyboardHeight = DeviceUtil.navigationBarHeight + ScreenUtil.statusBarHeight + 100
                watcher.threshold = minKeyboardHeight
                watcher.listeners.add(keyboardListener)
                inputBinding.supportInputLayout.setMinKeyboardHeight(minKeyboardHeight)
                inputBinding.supportInputLayout.setPaneHeight(DeviceUtil.dp2px(110f))
                inputBinding.supportInputLayout.setInputPane(inputBinding.supportInputBottomCl)
                inputBinding.supportInputLayout.setInputView(inputBinding.supportInputEdit)
                inputBinding.supportInputLayout.setAutoSaveKeyboardHeight(false)
                setExpandIcon(false)
                inputBinding.supportInputEdit.addTextChangedListener(nullOrEmptyHandler)
                // Setting empty text fires `nullOrEmptyHandler`, so the send button starts
                // disabled.
                inputBinding.supportInputEdit.setText("")
                inputBinding.supportInputOtherProduct.setOnSingleClickListener(inputClickListener)
                inputBinding.supportInputPictureIv.setOnSingleClickListener(inputClickListener)
                inputBinding.supportInputVideoIv.setOnSingleClickListener(inputClickListener)
                inputBinding.supportInputFileIv.setOnSingleClickListener(inputClickListener)
                inputBinding.supportInputSend.setOnSingleClickListener(inputClickListener)
                inputBinding.supportInputExpand.setOnSingleClickListener(inputClickListener)
            }
            // Set only after the input bar exists. manualMode is never set back to false in this
            // class.
            manualMode = true
        }
        // Snapshot taken before the items are replaced, so the last-item comparison below sees the
        // previous list.
        val oldList = adapter.snapshot()
        val messages = adapter
        val oldItems = ArrayList(messages.items)
        val newItems = ArrayList(list)
        messages.items = ArrayList(list)
        // The diff runs on copies of the old and new lists, with move detection on.
        // `messages.items` already holds the new list when updates are dispatched.
        DiffUtil.calculateDiff(DiffListCallback(messages.diffCallback, oldItems, newItems), true)
            .dispatchUpdatesTo(messages.updateCallback)
        val scrolled: Boolean
        // With scrollToBottom false, the list scrolls only when the list was empty before or the
        // last item's uniqueKey changed. Updates that only touch earlier items keep the user's
        // scroll position.
        if (size > 0) {
            if (!scrollToBottom) {
                val changed = if (oldList.isNotEmpty()) {
                    val lastOld = oldList.last()
                    if (list.isNotEmpty()) {
                        lastOld.uniqueKey() != list.last().uniqueKey()
                    } else {
                        true
                    }
                } else {
                    true
                }
                if (!changed) {
                    scrolled = false
                } else {
                    layoutManager.scrollToPositionWithOffset(size - 1, 0)
                    scrolled = true
                }
            } else {
                layoutManager.scrollToPositionWithOffset(size - 1, 0)
                scrolled = true
            }
        } else {
            scrolled = false
        }
        // The stick list is updated after the main list so both show the same guide item.
        val stick = stickItem
        if (stick != null) {
            if (stickAdapter.size() != 0) {
                stickAdapter.set(0, stick)
            } else {
                stickAdapter.add(stick)
            }
        }
        if (scrolled) {
            for (item in list) {
                if (item.type == Message2.Type.NormalText && item.sendState.isFromUser() && !item.sendState.isFailed()) {
                    val text = item.text
                    if (text != null) {
                        val spans = text.getSpans(0, text.length, UrlClickSpan::class.java)
                        // link previews change the item height, so scroll again once they are laid out
                        if (spans.isNotEmpty()) {
                            ThreadUtil.mainHandler().postDelayed(ScrollToBottomRunnable(this), 50L)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * A cancelled product or order pick in robot mode, outside the three-day window, reports
     * "click_but_not_create". Any OK result clears that pending event first, even if the extras
     * turn out unusable.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            if (!manualMode && !subjectType.isWithinThreeDays() && (requestCode == 100 || requestCode == 101)) {
                supportPresenter.reportEvent("click_but_not_create")
            }
            return
        }
        supportPresenter.clearPendingEvent("click_but_not_create")
        val extras = data?.extras ?: return
        if (requestCode != 100) {
            if (requestCode == 101) {
                val result = extras.getSerializable("select_product_key") ?: return
                if (result !is SelectedProduct) {
                    return
                }
                // In manual mode a new product is switched into the current conversation. In robot
                // mode a new product ticket is created instead.
                if (manualMode) {
                    val selectedId = result.productId()
                    if (subjectType.isProduct() && manualMode && !(selectedId == null || selectedId.isBlank())) {
                        val bundle = Bundle()
                        bundle.putString("type", "faq")
                        bundle.putString("about", "other_product_select_click")
                        bundle.putString("is_newbie", "false")
                        bundle.putString("is_manual", "true")
                        bundle.putString("wo_id", ticketId)
                        bundle.putString("product_id", productId)
                        bundle.putString("selected_product_id", selectedId)
                        StatisticsReporter.trackAdjustEvent("button_click", bundle)
                    }
                    supportPresenter.switchProduct(result)
                } else {
                    ZendeskSupportManager.createTicket(
                        false, "product", null, result.productId(), null, "wo_detail$ticketTypeValue",
                        null, true, true, null
                    ) { success, isCreate, newTicketId ->
                        logCreateWorkOrder(success, isCreate, "product", newTicketId, result.productId())
                        if (success) {
                            finish()
                        }
                    }
                }
            }
        } else {
            val result = extras.getSerializable("SELECT_ORDER_KEY") ?: return
            if (result !is OrderData) {
                return
            }
            ZendeskSupportManager.createTicket(
                false, "order", null, result.orderNo.toString(), null, "wo_detail$ticketTypeValue",
                null, true, true, null
            ) { success, isCreate, newTicketId ->
                logCreateWorkOrder(success, isCreate, "order", newTicketId, order = result)
                if (success) {
                    finish()
                }
            }
        }
    }

    /**
     * With the input pane open in manual mode, back only collapses it. Otherwise the cached result
     * is cleared and the ticket marked read. Leaving then either opens the main web route or does
     * the normal back.
     */
    override fun onBackPressed() {
        if (manualMode && inputExpanded) {
            supportPresenter.resetIdleTimer()
            val bundle = Bundle()
            bundle.putString("type", "faq")
            bundle.putString("about", "back_input")
            bundle.putString("session_id", sessionId)
            bundle.putString("wo_id", ticketId)
            StatisticsReporter.trackAdjustEvent("button_click", bundle)
            hideInputPanel()
            return
        }
        // Cleared on every leave path, including the home route.
        SupportPresenter.cachedResult = null
        if (needBackToHome) {
            SupportPresenter.markTicketRead(ticketId)
            RouteNavigator.buildPostcard("/web/main").navigation()
            return
        }
        SupportPresenter.markTicketRead(ticketId)
        super.onBackPressed()
    }

    /**
     * The watcher is only attached in manual mode. The guard also keeps onDestroy from inflating
     * the input stub just to remove a listener.
     */
    override fun onDestroy() {
        if (manualMode) {
            myInputBinding.supportInputEdit.removeTextChangedListener(nullOrEmptyHandler)
        }
        if (currentTicketType == ManualTicketType.REAL_PIC) {
            EventCenter.post(RefreshRealPicEvent::class.java, RefreshRealPicEvent(true))
        }
        super.onDestroy()
    }

    /**
     * The request-id set is cleared on every start.
     */
    override fun onStart() {
        super.onStart()
        ZendeskSupportManager.requestIdSet.clear()
    }

    override fun isActive(): Boolean = ActivityStateUtil.isActive(this)

    /**
     * Needs a productId. Only PRODUCT and ORDER tickets load a card.
     */
    override fun scrollToEnd() {
        val id = productId ?: return
        when (currentTicketType) {
            ManualTicketType.PRODUCT -> supportPresenter.loadProductCard(id)
            ManualTicketType.ORDER -> supportPresenter.loadOrderCard(id)
            else -> {}
        }
    }

    /**
     * Only logs the "manual_result" event. This method changes no views.
     */
    override fun setInputEnabled(enabled: Boolean, inWorking: Boolean) {
        val type = subjectType
        var woType = type.value
        if (woType.isBlank()) {
            woType = "none"
        }
        if (type.isWithinThreeDays()) {
            return
        }
        val bundle = Bundle()
        bundle.putString("type", "faq")
        bundle.putString("about", "manual_result")
        bundle.putString("is_working_time", inWorking.toString())
        bundle.putString("is_newbie", "false")
        bundle.putString("is_manual", "true")
        bundle.putString("wo_type", woType)
        bundle.putString("wo_id", ticketId)
        bundle.putString("result", enabled.toString())
        if (type.isOrder()) {
            val id = productId
            if (id != null) {
                bundle.putString("order_id", id)
            }
            val order = orderData
            if (order != null) {
                var status: Long? = order.orderStatus ?: 0L
                if (status == 0L) {
                    status = order.orderBusiStatus
                }
                if (status != null) {
                    bundle.putString("order_status", status.toString())
                }
                bundle.putString("order_type", if (order.codPayData == null) "no_cod" else "cod")
            }
        }
        if (type.isProduct()) {
            val id = productId
            if (id != null) {
                bundle.putString("product_id", id)
            }
        }
        StatisticsReporter.trackAdjustEvent("return_result", bundle)
    }

    /**
     * Within the three-day window the close button stays hidden, whatever `show` says.
     */
    override fun updateCloseTicket(show: Boolean, subjectTicketType: ManualTicketType, orderInfo: String?) {
        val visible = if (subjectTicketType.isWithinThreeDays()) false else show
        myBinding.supportSupportCloseTicket.visibility = if (visible) View.VISIBLE else View.GONE
        updateTitle(subjectTicketType, orderInfo, false)
    }

    override fun showToast(message: String?) {
        try {
            ToastCompat.makeText(this, message, 0).toast.show()
        } catch (e: Throwable) {
        }
    }

    override fun createPresenter(): SupportPresenter = SupportPresenter(ticketId)

    override fun createMvpView(): SupportView = this

    override fun getStatusBarColor(): Int = Color.WHITE
}
