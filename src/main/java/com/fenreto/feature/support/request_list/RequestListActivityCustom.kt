/*
 * Shows the user's support request list and switches between three SwipeRefreshLayout states:
 * data, empty and error. The presenter loads the requests and calls back through the contract
 * methods, which decide what is visible and fill the adapter. The activity subscribes to refresh
 * events and reloads in onStart, and unsubscribes in onStop. When a fetch of all requests
 * succeeds, it may show a dialog asking the user to turn on notifications. Two flags, set before a
 * load and cleared in onLoadResult, attach the load outcome to the pull-to-refresh and retry
 * analytics events.
 */
package com.fenreto.feature.support.request_list

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import app.dialog.CustomDialog
import app.solraren.DeviceInfo
import app.solraren.getMainHandler
import app.idle.IdleTimeoutActivity
import com.fenreto.feature.support.R
import app.resources.ResourceIds
import app.resources3.NotificationUtil
import app.statistics.StatisticsReporter
import app.support.ZendeskSupportManager
import app.support.requests.RequestListCallbackAdapter
import app.support.requests.RequestListContract
import app.support.ticket.TicketRequestComment
import app.ticket.ListRefreshEvent
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.zendesk.sharedpref.NotificationEnableCheckCount
import com.fenreto.feature.zendesk.sharedpref.NotificationEnableCheckRequestCount
import com.fenreto.feature.zendesk.sharedpref.NotificationEnableCheckTime
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import databinding.RequestListBinding
import app.download.EventBus
import app.download.EventBus as EventBusHelper
import app.ticket.RequestRefreshEvent
import kotlin.jvm.internal.Ref
import layouts.EmptyStateBinding
import mvp.MvpView
import nav.routes.RouteNavigator
import prefs.NotificationPrefs
import ui.requestlist.RequestListAdapter
import app.util.ActivityStateUtil
import views.ErrorStateBinding
import zendesk.support.Support

@Route(path = "/zendesk/request")
class RequestListActivityCustom : IdleTimeoutActivity<RequestListPresenter>(), RequestListContract, View.OnClickListener {

    /**
     * Inflates the layout and resolves every view by hand. A missing top-level view leaves run
     * with id naming it, for the throw at the end. A missing view inside an included layout throws
     * at once with its own name. Each cast below throws ClassCastException if a root has another
     * type.
     */
    private val binding: RequestListBinding by lazy {
        val view = layoutInflater.inflate(R.layout.zendesk_activity_request_list, null, false)
        // Id of the view currently looked up, reported when it is missing
        var id = ResourceIds.title_card
        // Any top-level lookup that returns null leaves this block early. Only a complete set of
        // views reaches the return of the lazy value.
        run {
            val titleCard = ViewBindings.findChildViewById<CardView>(view, id) ?: return@run
            id = ResourceIds.title_container
            val titleContainer = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run
            id = ResourceIds.title_text
            val titleText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = ResourceIds.zendesk_activity_request_list_empty
            val emptyView = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            val startConversationId = ResourceIds.zs_request_list_empty_start_conversation
            val startConversation = ViewBindings.findChildViewById<TextView>(emptyView, startConversationId)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + emptyView.resources.getResourceName(startConversationId)
                )
            // The included empty layout's root must be a SwipeRefreshLayout. The same object fills
            // both of EmptyStateBinding's layout slots.
            val emptyRefresh = emptyView as SwipeRefreshLayout
            val emptyState = EmptyStateBinding(emptyRefresh, startConversation, emptyRefresh)
            id = ResourceIds.zendesk_activity_request_list_error
            val errorView = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            val errorActionId = ResourceIds.zs_request_list_error_action
            val errorAction = ViewBindings.findChildViewById<TextView>(errorView, errorActionId)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + errorView.resources.getResourceName(errorActionId)
                )
            val errorTextId = ResourceIds.zs_request_list_error_text
            val errorText = ViewBindings.findChildViewById<TextView>(errorView, errorTextId)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + errorView.resources.getResourceName(errorTextId)
                )
            val errorRefresh = errorView as SwipeRefreshLayout
            val errorState = ErrorStateBinding(errorRefresh, errorAction, errorText, errorRefresh)
            id = ResourceIds.zendesk_activity_request_list_scene_data
            val sceneView = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            val recyclerId = ResourceIds.zs_request_list_recycler
            val recycler = ViewBindings.findChildViewById<RecyclerView>(sceneView, recyclerId)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + sceneView.resources.getResourceName(recyclerId)
                )
            val scrollViewId = ResourceIds.zs_request_list_scrollview
            val scrollView = ViewBindings.findChildViewById<NestedScrollView>(sceneView, scrollViewId)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + sceneView.resources.getResourceName(scrollViewId)
                )
            val sceneRefresh = sceneView as SwipeRefreshLayout
            // The data scene reuses ErrorStateBinding. Here primaryView is the RecyclerView, as
            // initViews' casts rely on, and secondaryView is the NestedScrollView.
            val sceneState = ErrorStateBinding(sceneRefresh, recycler, scrollView, sceneRefresh)
            id = ResourceIds.zs_request_list_back
            val backButton = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            // The root view fills two slots of RequestListBinding, one of them root.
            val coordinator = view as CoordinatorLayout
            id = ResourceIds.zs_request_list_create_new_ticket_fab
            val createTicketFab = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = ResourceIds.zs_request_list_scene_root
            val sceneRoot = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            return@lazy RequestListBinding(
                coordinator, titleCard, titleContainer, titleText,
                emptyState, errorState, sceneState, backButton, coordinator, createTicketFab,
                sceneRoot
            )
        }
        // Reached only when a top-level lookup failed. id still holds that view's resource id.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    private val adapter = RequestListAdapter(this)

    /**
     * Reloads only when none of the three refresh indicators is spinning, so an event during a
     * running refresh starts no second load.
     */
    private val requestRefreshListener: (RequestRefreshEvent) -> Unit = {
        if (!binding.sceneState.root.isRefreshing && !binding.emptyState.root.isRefreshing && !binding.errorState.root.isRefreshing) {
            presenter.loadRequests()
        }
    }

    /**
     * Source tag from the intent. It is sent with analytics and forwarded when opening a request
     * or starting a new one.
     */
    private var from: String = "unKnow"

    /**
     * When false and a requestId was passed, the activity finishes right after opening that
     * request.
     */
    private var openSupportListFirst = true

    /**
     * When true, the back press also navigates to /web/main.
     */
    private var needBackToHome = false

    /**
     * Only forwarded to ZendeskSupportManager.openRequest.
     */
    private var supportNeedBackToHome = false

    /**
     * This value, together with ticketSub, ticketTargetId and paramsJson, comes from intent extras
     * and is only forwarded to openRequest.
     */
    private var ticketType = ""

    private var ticketSub = arrayListOf<String>()

    private var ticketTargetId = ""

    private var paramsJson = ""

    /**
     * Passed to the next presenter load in onStart and then reset to true. Only the first onStart
     * after a direct request open passes false.
     */
    private var loadOnStart = true

    /**
     * Waits 2000 ms on the main handler, then reloads only if the activity is still in a valid
     * state. The lambda is stored once in this val, so onStop removes the same instance that
     * onStart added.
     */
    private val listRefreshListener: (ListRefreshEvent) -> Unit = {
        getMainHandler().postDelayed({
            if (isViewActive()) presenter.loadRequests()
        }, 2000L)
    }

    override fun createPresenter(): RequestListPresenter {
        return RequestListPresenter()
    }

    override fun createMvpView(): MvpView {
        return this
    }

    /**
     * The first access to binding here triggers inflation and the view lookups.
     */
    override fun createContentView(): View {
        return binding.root
    }

    /**
     * Reads intent extras and wires the click listeners. It also shares one refresh listener
     * across all three layouts and sets the starting layout: data scene visible, create button
     * hidden until showRequests.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        binding.sceneRoot.setPadding(0, 0, 0, 0)
        val requestId = intent.getStringExtra("requestId")
        from = intent.getStringExtra("from") ?: "unKnow"
        openSupportListFirst = intent.getBooleanExtra("open_support_list_first", true)
        needBackToHome = intent.getBooleanExtra("need_back_to_home", false)
        supportNeedBackToHome = intent.getBooleanExtra("support_need_back_to_home", false)
        ticketType = intent.getStringExtra("ticket_type") ?: ""
        ticketSub = intent.getStringArrayListExtra("ticket_sub") ?: arrayListOf()
        ticketTargetId = intent.getStringExtra("ticket_target_id") ?: ""
        paramsJson = intent.getStringExtra("params_json") ?: ""
        binding.createTicketFab.setOnClickListener(this)
        binding.emptyState.startConversationButton.setOnClickListener(this)
        binding.backButton.setOnClickListener(this)
        binding.errorState.primaryView.setOnClickListener(this)
        val refreshListener = SwipeRefreshLayout.OnRefreshListener {
            // Marks this load as a pull so onLoadResult logs its outcome.
            isPullRefresh = true
            presenter.loadRequests()
        }
        binding.emptyState.root.setOnRefreshListener(refreshListener)
        binding.sceneState.root.setOnRefreshListener(refreshListener)
        binding.errorState.root.setOnRefreshListener(refreshListener)
        binding.emptyState.root.visibility = View.GONE
        binding.sceneState.root.visibility = View.VISIBLE
        binding.createTicketFab.visibility = View.GONE
        binding.errorState.root.visibility = View.GONE
        (binding.sceneState.primaryView as RecyclerView).adapter = adapter
        (binding.sceneState.primaryView as RecyclerView).isNestedScrollingEnabled = false
        (binding.sceneState.primaryView as RecyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        if (!requestId.isNullOrBlank()) {
            // A request id was passed in: open that request directly
            ZendeskSupportManager.openRequest(this@RequestListActivityCustom, requestId, from, ticketType, ticketSub, ticketTargetId, paramsJson, supportNeedBackToHome)
            // The request screen opens instead of the list, so the next onStart passes false to
            // the presenter load.
            loadOnStart = false
            if (!openSupportListFirst) {
                finish()
            }
        }
        // Logs the list page view once per initViews, including when the activity finishes above.
        StatisticsReporter.logFirebaseEvent(
            "page_show",
            bundleOf(
                "type" to "wo_list",
                "from" to from,
                "app_version" to DeviceInfo.getVersionCode(this).toString()
            )
        )
    }

    override fun getStatusBarColor(): Int = Color.parseColor("#FFFFFF")

    /**
     * Shows the error layout but hides its action and text views. Unlike showLoadError, it logs
     * nothing.
     */
    override fun showEmptyErrorState() {
        binding.createTicketFab.visibility = View.GONE
        binding.sceneState.root.visibility = View.GONE
        binding.emptyState.root.visibility = View.GONE
        binding.errorState.root.visibility = View.VISIBLE
        binding.errorState.secondaryView.visibility = View.GONE
        binding.errorState.primaryView.visibility = View.GONE
    }

    /**
     * Shows the error layout with its retry action and text. It logs both the error page view and
     * that the retry button was shown.
     */
    override fun showLoadError() {
        binding.createTicketFab.visibility = View.GONE
        binding.sceneState.root.visibility = View.GONE
        binding.emptyState.root.visibility = View.GONE
        binding.errorState.root.visibility = View.VISIBLE
        binding.errorState.secondaryView.visibility = View.VISIBLE
        binding.errorState.primaryView.visibility = View.VISIBLE
        StatisticsReporter.logFirebaseEvent(
            "page_show",
            bundleOf(
                "type" to "wo_list_load_error",
                "from" to from,
                "app_version" to DeviceInfo.getVersionCode(this).toString()
            )
        )
        StatisticsReporter.logFirebaseEvent(
            "button_show",
            bundleOf(
                "type" to "wo_list_error_retry",
                "app_version" to DeviceInfo.getVersionCode(this).toString()
            )
        )
    }

    /**
     * Acts only while notifications are disabled; isShow starts true. Path one: requestCount
     * exceeds the stored count and is a multiple of 10, exactly 5, or at least 10 above it. It
     * then stores requestCount, bumps the check count and shows the dialog. Examples: stored 3,
     * count 5 shows; stored 2, count 12 shows; stored 0, count 7 falls to the time path.
     */
    override fun checkNotificationPermission(requestCount: Int) {
        // Create ticket / request list, check if the PUSH permission is enabled
        if (!NotificationUtil.areNotificationsEnabled()) {
            var isShow = false
            if (!NotificationUtil.areNotificationsEnabled()) {
                val checkedRequestCount = (NotificationPrefs.get(NotificationEnableCheckRequestCount::class.java) as Number).toInt()
                isShow = true
                if (requestCount > checkedRequestCount && (requestCount % 10 == 0 || requestCount == 5 || requestCount - checkedRequestCount >= 10)) {
                    NotificationPrefs.put(NotificationEnableCheckRequestCount::class.java, requestCount)
                    NotificationPrefs.put(
                        NotificationEnableCheckCount::class.java,
                        (NotificationPrefs.get(NotificationEnableCheckCount::class.java) as Number).toInt() + 1
                    )
                } else {
                    // Time path: needs at least a whole day between now and the stored time, in
                    // either direction. Otherwise nothing shows.
                    val now = System.currentTimeMillis()
                    val lastCheckTime = (NotificationPrefs.get(NotificationEnableCheckTime::class.java) as Number).toLong()
                    // At least one whole day since the last check
                    if (((if (now > lastCheckTime) now - lastCheckTime else lastCheckTime - now) / 86400000L).toInt() >= 1) {
                        // Check count 0 or above 7 shows the dialog and sets the count to 1.
                        // Counts 1 to 7 are only bumped. Starting from 0, one dialog is followed
                        // by seven silent qualifying days, and the eighth shows again.
                        NotificationPrefs.put(NotificationEnableCheckTime::class.java, now)
                        val checkCount = (NotificationPrefs.get(NotificationEnableCheckCount::class.java) as Number).toInt()
                        if (checkCount == 0 || checkCount > 7) {
                            if (checkCount == 7) {
                                NotificationPrefs.put(NotificationEnableCheckCount::class.java, 0)
                            }
                            NotificationPrefs.put(NotificationEnableCheckCount::class.java, if (checkCount > 7) 1 else checkCount + 1)
                        } else {
                            NotificationPrefs.put(NotificationEnableCheckCount::class.java, checkCount + 1)
                            isShow = false
                        }
                    } else {
                        isShow = false
                    }
                }
            }
            if (isShow) {
                // A holder so that both callbacks, built before the dialog exists, can dismiss it
                // once it is assigned below.
                val mDialog = Ref.ObjectRef<CustomDialog?>()
                val params = CustomDialog.DialogParams(this).apply {
                    layoutRes = R.layout.zendesk_notification_tip_dialog
                    tipText = this@RequestListActivityCustom.getString(R.string.zendesk_open_notification_tip)
                    actionCallback = NotificationSettingsAction(mDialog, this@RequestListActivityCustom)
                    closeCallback = NotificationCancelAction(mDialog, this@RequestListActivityCustom)
                    cancelable = false
                }
                mDialog.element = CustomDialog(this@RequestListActivityCustom, params)
                (mDialog.element as CustomDialog).showFullScreen()
                // The dialog has two buttons, so a show event is logged for each.
                StatisticsReporter.logFirebaseEvent(
                    "button_show", bundleOf(
                        "type" to "to_setup",
                        "app_version" to DeviceInfo.getVersionCode(this).toString()
                    )
                )
                StatisticsReporter.logFirebaseEvent(
                    "button_show", bundleOf(
                        "type" to "close_push_popup",
                        "app_version" to DeviceInfo.getVersionCode(this).toString()
                    )
                )
            }
        }

    }

    /**
     * Checks only the four root visibilities, so it is true after both showLoadError and
     * showEmptyErrorState.
     */
    override fun isErrorStateShown(): Boolean {
        return binding.createTicketFab.visibility == View.GONE
                && binding.sceneState.root.visibility == View.GONE
                && binding.emptyState.root.visibility == View.GONE
                && binding.errorState.root.visibility == View.VISIBLE
    }

    /**
     * Clears all three spinners. While any of them is set, requestRefreshListener ignores events.
     */
    override fun hideRefreshing() {
        binding.sceneState.root.isRefreshing = false
        binding.emptyState.root.isRefreshing = false
        binding.errorState.root.isRefreshing = false
    }

    /**
     * Runs the normal back handling first. It is also reached from the back button and from
     * showRequests.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (needBackToHome){
            RouteNavigator.buildPostcard("/web/main").navigation()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(view: View?) {
        view ?: return
        when(view.id) {
            ResourceIds.zs_request_list_back -> onBackPressed()
            ResourceIds.zs_request_list_create_new_ticket_fab,
            ResourceIds.zs_request_list_empty_start_conversation -> {
                RouteNavigator.buildPostcard("/support/choose_support_type")
                    .withString("from", from)
                    .withString("sub_from", "wo_list_start_wo")
                    .withBoolean("open_support_list_first", false)
                    .navigation()
                StatisticsReporter.logFirebaseEvent("button_click", bundleOf("type" to "faq", "about" to "start_wo"))
            }
            ResourceIds.zs_request_list_error_action -> {
                presenter.loadRequests()
                this.retryPending = true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscribers are only changed on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(RegisterListenerTask(listRefreshListener))
        } else {
            // Same registration as RegisterListenerTask, done inline when already on the main
            // thread.
            val key = ListRefreshEvent::class.java.name
            val listeners = EventBusHelper.listeners[key] ?: linkedSetOf<(Any?) -> Unit>()
            if (listeners.isEmpty()) {
                EventBusHelper.listeners[key] = listeners
            }
            @Suppress("UNCHECKED_CAST")
            listeners.add(listRefreshListener as (Any?) -> Unit)
        }
        // A later onStart, for example after returning from another screen, loads again with true.
        presenter.loadRequests(loadOnStart)
        loadOnStart = true
        EventBus.register(RequestRefreshEvent::class.java, requestRefreshListener)
        // Only with a model present, asks the Support provider for all requests if the provider
        // and request provider exist. On success, the fourth callback value, the count, drives the
        // notification check.
        if (presenter.model != null) {
            val callback: (Boolean, Int, String, Int) -> Unit = { success, _, _, count ->
                if (success) checkNotificationPermission(count)
            }
            Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(RequestListCallbackAdapter(callback))
        }
    }

    /**
     * Mirrors onStart. The ListRefreshEvent listener is removed on the main thread, and the
     * RequestRefreshEvent listener is unregistered.
     */
    override fun onStop() {
        super.onStop()
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(UnregisterListenerTask(listRefreshListener))
        } else {
            EventBusHelper.listeners[ListRefreshEvent::class.java.name]?.remove(listRefreshListener)
        }
        EventBus.unregister(RequestRefreshEvent::class.java, requestRefreshListener)
    }

    override fun isViewActive(): Boolean {
        return ActivityStateUtil.isStateValid(this)
    }

    /**
     * Set by pull-to-refresh and cleared after its outcome is logged.
     */
    private var isPullRefresh = false
    /**
     * Set by the error retry action and cleared after its outcome is logged.
     */
    private var retryPending = false

    /**
     * Logs the outcome once for each pending flag ("success" or "false") and clears it, so each
     * pull or retry is reported once.
     */
    override fun onLoadResult(success: Boolean) {
        if (this.isPullRefresh) {
            StatisticsReporter.logFirebaseEvent(
                "button_click",
                bundleOf(
                    "type" to "faq",
                    "about" to "wo_list_pull_down_refresh",
                    "result" to if (success) "success" else "false",
                    "app_version" to DeviceInfo.getVersionCode(this).toString()
                )
            )
            this.isPullRefresh = false
        }
        if (this.retryPending) {
            StatisticsReporter.logFirebaseEvent(
                "button_click",
                bundleOf(
                    "type" to "wo_list_error_retry",
                    "result" to if (success) "success" else "false",
                    "app_version" to DeviceInfo.getVersionCode(this).toString()
                )
            )
            this.retryPending = false
        }
    }

    /**
     * Shows the data scene and create button, replaces all adapter items and redraws the whole
     * list.
     */
    override fun showRequests(requests: MutableList<TicketRequestComment>) {
        binding.createTicketFab.visibility = View.VISIBLE
        binding.sceneState.root.visibility = View.VISIBLE
        binding.emptyState.root.visibility = View.GONE
        binding.errorState.root.visibility = View.GONE
        adapter.items.clear()
        adapter.items.addAll(requests)
        adapter.notifyDataSetChanged()
        // The filter keeps requests whose notify is not true, including null. If none remain, the
        // screen is left through onBackPressed, and an empty list does the same. Example: notify
        // values true and null leave one request, so the list stays.
        val list = requests.filter { it.notify != true }
        if (list.isEmpty()) {
            onBackPressed()
        }
    }

    /**
     * Sets the spinner on all three layouts, which makes requestRefreshListener ignore events
     * until hideRefreshing.
     */
    override fun showRefreshing() {
        binding.sceneState.root.isRefreshing = true
        binding.emptyState.root.isRefreshing = true
        binding.errorState.root.isRefreshing = true
    }

    override fun showEmpty() {
        binding.createTicketFab.visibility = View.GONE
        binding.sceneState.root.visibility = View.GONE
        binding.emptyState.root.visibility = View.VISIBLE
        binding.errorState.root.visibility = View.GONE
    }

    companion object {
        const val INITIAL_FLAG = 0
    }
}
