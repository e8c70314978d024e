/*
 * Singleton facade over the support SDK. initialize sets up the SDK, then asks for the user's JWT
 * identity. Ticket-id caches and comment counts are stored as JSON strings in NotificationPrefs
 * and kept in memory after their first read, so callers change the returned maps and then write
 * them back. Opening or creating a ticket launches a coroutine on the main dispatcher and returns
 * at once, reporting through the callback. Notifications go out only while enabled is true, and
 * each one also posts an in-app event on the main thread.
 */
package app.support

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import app.chat.Message2
import app.chat.TicketInfo
import app.download.EventBus
import app.event.ZendeskAppMessageEvent
import app.message.SupportMessage
import app.solraren.getMainHandler
import app.statistics.StatisticsReporter
import app.support.database.SupportDao
import appcontext.AppContextHolder
import cachekey.CacheKey
import com.fenreto.feature.common.sharedpref.ZendeskClosedTicketIdsSharePref
import com.fenreto.feature.common.sharedpref.ZendeskFaqSupportIdSharePref
import com.fenreto.feature.common.sharedpref.ZendeskSupportIdSharePref
import com.fenreto.feature.common.sharedpref.ZendeskTicketDataCacheSharePref
import com.fenreto.feature.database.data.SupportEntity
import com.fenreto.feature.support.R
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.zendesk.sharedpref.RequestDataCustomSharePre
import com.fenreto.feature.zendesk.sharedpref.ZendeskIsNewSharePre
import com.fenreto.lib.account.AccountManager
import com.zaldero.sharedpref.ZendeskFcmToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import nav.routes.RouteNavigator
import org.json.JSONArray
import org.json.JSONObject
import prefs.NotificationPrefs
import zendesk.core.Zendesk
import zendesk.support.Comment
import zendesk.support.Request
import zendesk.support.RequestStatus
import zendesk.support.Support

/**
 * The app's one entry to the support service: its set-up and identity, the caches that map a
 * target (order, product, ticket type) to its ticket, the unread counts, the local message store,
 * opening or creating a ticket, and the ticket notifications.
 */
object ZendeskSupportManager {

    /**
     * instance and INSTANCE both return this object, for callers that reach it under either name.
     */
    val instance: ZendeskSupportManager get() = this

    val INSTANCE: ZendeskSupportManager get() = this

    /** Builds the PendingIntent a ticket notification opens. */
    interface PendingIntentFactory {
        /**
         * uniqueId is the comment id or a timestamp; subject and faqType are passed on as given.
         */
        fun buildPendingIntent(
            messageId: String?, requestId: String, name: String, uniqueId: String, subject: String?, faqType: String
        ): PendingIntent
    }

    /**
     * Small icon of the system notification; 0 until a caller sets it.
     */
    var notificationIcon: Int = 0

    /**
     * Without a factory no system notification is shown, though the in-app event is still posted.
     */
    var pendingIntentFactory: PendingIntentFactory? = null

    /**
     * Changed only through setEnabled; while false, showNotification does nothing at all.
     */
    var enabled = false
        private set

    /** One open or create runs at a time. */
    var isPolling = false

    /** Set once the support user has been loaded. */
    var supportOpened = false

    /** Ids whose pages finish when the next ticket for them is submitted. */
    val requestIdSet = HashSet<String?>()

    /**
     * Set only after a non-blank token was handed over, so a failed fetch leaves it false and the
     * next call tries again.
     */
    private var identitySet = false

    /**
     * Channel the notifications are posted on; on platform versions with channels it must already
     * exist for them to show.
     */
    private const val CHANNEL_ID = "default_nc_zendesk"

    fun initialize() {
        // The SDK set-up comes before the identity request, which does not force a new token.
        initZendesk()
        setupJwtIdentity(false)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Sets up the support service; calling it again does no harm. */
    fun initZendesk() {
        val context = AppContextHolder.getContext()
        // A null base URL is passed as an empty string; the package name fills both remaining id
        // arguments.
        Zendesk.INSTANCE.init(context, AppContextHolder.baseUrl.get() ?: "", context.packageName, context.packageName)
        // Support is built on the core instance initialised on the line before.
        Support.INSTANCE.init(Zendesk.INSTANCE)
    }

    /**
     * Hands the signed-in user's id token to the support service. Without force, a set identity is
     * kept.
     */
    fun setupJwtIdentity(force: Boolean) {
        // force both skips this check and is passed on to the token request.
        if (identitySet && !force) return
        // The token arrives asynchronously; the callback's second argument is ignored.
        AccountManager.requestIdToken(force) { idToken, _ ->
            if (idToken.isNullOrBlank()) return@requestIdToken
            SetJwtIdentity.instance(idToken, AccountManager.currentUser().userId)
            identitySet = true
            AccountChangeHandler(idToken, "")
        }
    }

    fun registerFcmToken(token: String) {
        // The token is stored before registering, so it is kept even when no provider is available
        // and the registration is skipped.
        NotificationPrefs.put(ZendeskFcmToken::class.java, token)
        Zendesk.INSTANCE.provider()?.pushRegistrationProvider()
            ?.registerWithDeviceIdentifier(token, FcmTokenUploadCallback(token))
    }

    // ---- target -> ticket id caches ----

    private var supportIds: HashMap<String, String>? = null
    private var faqSupportIds: HashMap<String, String>? = null
    private var ticketData: HashMap<String, String>? = null
    private var closedIds: HashMap<String, String>? = null

    /**
     * No stored value (parsed as an empty string), a non-String value or malformed JSON all end in
     * runCatching and give an empty map.
     */
    private fun readMap(key: Class<*>): HashMap<String, String> {
        val map = HashMap<String, String>()
        runCatching {
            val json = JSONObject(NotificationPrefs.get<Any?>(key) as String? ?: "")
            for (k in json.keys()) map[k] = json.optString(k)
        }
        return map
    }

    private fun writeMap(key: Class<*>, map: Map<String, String>) {
        // The whole map is rewritten as one JSON object each time, replacing the stored string.
        NotificationPrefs.put(key, JSONObject(map as Map<*, *>).toString())
    }

    /**
     * Reads the preference once, then returns the same memoised map; changes made to it reach
     * storage only through writeMap.
     */
    fun getRequestIdCache(): HashMap<String, String> =
        supportIds ?: readMap(ZendeskSupportIdSharePref::class.java).also { supportIds = it }

    fun getFaqRequestIdCache(): HashMap<String, String> =
        faqSupportIds ?: readMap(ZendeskFaqSupportIdSharePref::class.java).also { faqSupportIds = it }

    /** Remembers that [uniqueId] (an order, product or ticket type) is served by [requestId]. */
    fun cacheRequestId(request: Request?, uniqueId: String, requestId: String) {
        // The pair goes into the FAQ cache, the map getFaqRequestIdCache returns.
        val cache = getFaqRequestIdCache()
        cache[uniqueId] = requestId
        writeMap(ZendeskFaqSupportIdSharePref::class.java, cache)
        // Seeds the ticket's counts with read equal to total, so a newly linked ticket shows no
        // unread comments; a ticket already counted keeps its counts.
        if (request?.id != null && requestDataCache[request.id] == null) {
            requestDataCache[request.id] = CacheKey(request.id!!, commentCount(request), commentCount(request))
            saveRequestDataCache()
        }
    }

    /** Drops cached ids whose ticket is gone or closed. */
    fun pruneSupportCache(requests: List<Request>?) {
        if (requests == null) return
        // Written back only when prune removed something; both calls return the same memoised map,
        // so the pruned map is the one stored.
        if (prune(getRequestIdCache(), requests)) writeMap(ZendeskSupportIdSharePref::class.java, getRequestIdCache())
    }

    fun pruneFaqCache(requests: List<Request>?) {
        if (requests == null) return
        if (prune(getFaqRequestIdCache(), requests)) writeMap(ZendeskFaqSupportIdSharePref::class.java, getFaqRequestIdCache())
    }

    /**
     * Keeps an entry only when its ticket is in requests and not closed, and returns true when it
     * removed any. Example: cache o1 to 10 and o2 to 11, with requests 10 open and 11 closed,
     * leaves only o1; a ticket missing from requests also loses its entry.
     */
    private fun prune(cache: HashMap<String, String>, requests: List<Request>): Boolean {
        val open = requests.filter { it.status != RequestStatus.Closed }.mapNotNull { it.id }.toSet()
        // "within_3_days" maps to itself and has no ticket on the server.
        return cache.entries.removeAll { it.key != "within_3_days" && it.value !in open }
    }

    /** Clears the local state of every closed ticket. */
    fun updateRequestStates(requests: List<Request>?) {
        // A null list, or one with no closed tickets, returns without starting any work.
        val closed = requests?.filter { it.status == RequestStatus.Closed } ?: return
        if (closed.isEmpty()) return
        // Runs on the IO dispatcher in a new scope and returns at once; each ticket's clear is
        // wrapped in runCatching, so one failure does not stop the rest.
        CoroutineScope(Dispatchers.IO).launch {
            closed.forEach { runCatching { clearRequestState(it) } }
        }
    }

    // ---- ticket extra data (real picture cards) and closed tickets ----

    var ticketDataCache: HashMap<String, String>
        get() = ticketData ?: readMap(ZendeskTicketDataCacheSharePref::class.java).also { ticketData = it }
        set(value) {
            // Assigning replaces only the in-memory map; nothing is written to the preferences
            // here.
            ticketData = value
        }

    /**
     * Renamed on the JVM because the property getter already takes the name getTicketDataCache;
     * Kotlin callers still write getTicketDataCache(), Java callers loadTicketDataCache().
     */
    @JvmName("loadTicketDataCache")
    fun getTicketDataCache(): HashMap<String, String> = ticketDataCache

    /**
     * Same map as ticketDataCache, under another name.
     */
    fun getRealPicMap(): HashMap<String, String> = ticketDataCache

    /**
     * Memoised like the other caches; the setter only replaces the in-memory map.
     */
    var myCloseTicketIds: HashMap<String, String>
        get() = closedIds ?: readMap(ZendeskClosedTicketIdsSharePref::class.java).also { closedIds = it }
        set(value) {
            closedIds = value
        }

    /**
     * getCloseTicketMap and getClosedTicketIds both return myCloseTicketIds.
     */
    fun getCloseTicketMap(): HashMap<String, String> = myCloseTicketIds

    fun getClosedTicketIds(): HashMap<String, String> = myCloseTicketIds

    // ---- unread counts: query = ticket id, page = comments read, size = comments in all ----

    val requestDataCache: HashMap<String?, CacheKey> by lazy {
        // Built on first access from a JSON array of objects; a missing or malformed stored value
        // gives an empty map, and a parse error partway keeps the entries read before it.
        val map = HashMap<String?, CacheKey>()
        runCatching {
            val array = JSONArray(NotificationPrefs.get<Any?>(RequestDataCustomSharePre::class.java) as String? ?: "")
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                val id = item.optString("id")
                // Missing count fields read as 0; the map key and the entry's query are the same
                // id.
                map[id] = CacheKey(id, item.optInt("read_comment_count"), item.optInt("total_comment_count"))
            }
        }
        map
    }

    /**
     * Another name for requestDataCache, the same map.
     */
    val dataCache: HashMap<String?, CacheKey> get() = requestDataCache

    private fun saveRequestDataCache() {
        val array = JSONArray()
        // Only the CacheKey values are written, with query as the id, so each value's query must
        // match its map key for the map to reload the same.
        requestDataCache.values.forEach {
            array.put(JSONObject().put("id", it.query).put("read_comment_count", it.page).put("total_comment_count", it.size))
        }
        NotificationPrefs.put(RequestDataCustomSharePre::class.java, array.toString())
    }

    /**
     * A request without a comment count counts as 0.
     */
    private fun commentCount(request: Request): Int = request.commentCount?.toInt() ?: 0

    /**
     * Brings the comment counts up to the server's. A ticket seen for the first time, or every
     * ticket right after a change of user, counts as read. With [clearCache], tickets no longer
     * listed are dropped.
     */
    fun updateRequests(requests: List<Request>?, clearCache: Boolean, callback: ((Int) -> Unit)?) {
        if (requests == null) return
        // Only a stored Boolean true counts; an absent or other value is false.
        val isNew = NotificationPrefs.get<Any?>(ZendeskIsNewSharePre::class.java) == true
        requests.forEach { request ->
            val id = request.id ?: return@forEach
            val total = commentCount(request)
            val old = requestDataCache[id]
            // Example: stored read 3, total 5 and a server count of 7 give read 3, total 7, so 4
            // unread; a server count of 4 keeps total 5, since maxOf keeps the larger total.
            requestDataCache[id] = if (old == null || isNew) {
                CacheKey(id, total, total)
            } else {
                CacheKey(id, old.page, maxOf(old.size, total))
            }
        }
        // Without clearCache, tickets absent from requests keep their counts and still add to the
        // unread sum.
        if (clearCache) {
            val ids = requests.mapNotNull { it.id }.toSet()
            requestDataCache.keys.removeAll { it !in ids }
        }
        // The new-user flag covers one update only; it is cleared once these tickets are counted
        // as read.
        if (isNew) NotificationPrefs.put(ZendeskIsNewSharePre::class.java, false)
        saveRequestDataCache()
        // The unread total over every cached ticket, not just the listed ones; entries read 3 of 7
        // and read 2 of 2 give 4.
        callback?.invoke(requestDataCache.values.sumOf { it.size - it.page })
    }

    fun incrementCommentCount(requestId: String) {
        val old = requestDataCache[requestId]
        // An unknown ticket starts at read 0, total 1, so it shows one unread comment;
        // updateRequests keeps this raised total while it stays above the server's count.
        requestDataCache[requestId] = CacheKey(requestId, old?.page ?: 0, (old?.size ?: 0) + 1)
        saveRequestDataCache()
    }

    /** Marks every comment of the ticket as read. */
    fun markRequestRead(requestId: String) {
        // A ticket with no counts yet is left alone.
        val old = requestDataCache[requestId] ?: return
        requestDataCache[requestId] = CacheKey(requestId, old.size, old.size)
        saveRequestDataCache()
    }

    // ---- local messages ----

    suspend fun saveMessage(ticketId: String, message: Message2) = SupportUtil.saveMetaDataToDatabase(ticketId, message)

    suspend fun saveSentMessage(ticketId: String, message: Message2, commentId: String) =
        SupportUtil.updateMetaDataServiceId(ticketId, message, commentId)

    suspend fun removeMessage(message: Message2) = SupportUtil.deleteMetaData(message)

    suspend fun getLastMessage(ticketId: String): Message2? = SupportUtil.fetchLastMetaDataFromDatabase(ticketId)

    /** Stores the ticket's comments as local messages; true when any was added. */
    suspend fun mergeMessages(ticketId: String, list: List<SupportMessage>): Boolean =
        SupportUtil.convertZendeskToMetaData(list, ticketId)

    /** The comment text that carries [message], marked as asked or answered and by [source]. */
    fun buildMetaData(isAsk: Boolean, source: String?, message: Message2): String =
        SupportUtil.buildFaqAutomatText(isAsk, source ?: "", message)

    suspend fun fetchLastMsgByTicketId(ticketId: String): SupportEntity? = SupportDao.fetchLastMsg(ticketId)

    suspend fun fetchLastMsgByOffsetCacheKey(entity: SupportEntity, offset: Long): SupportEntity? =
        SupportDao.fetchLastMsg(entity, offset)

    /** True when the comment is already stored locally. */
    suspend fun checkSuport(commentId: String): Boolean = SupportDao.have(commentId)

    /** The text a comment shows in the list: a message carried in it shows its own text. */
    fun formatCommentText(comment: Comment?): String {
        val body = comment?.body ?: return ""
        // A body equal to this marker string shows as empty.
        if (body == "nip_create_ticket_desc") return ""
        val parsed = SupportUtil.parseAutomatMessage(body, null)
        // parsed.first tells whether the body carried a message; a carried message that is null or
        // has no display text shows as empty, and any other body shows trimmed.
        return if (parsed.first) parsed.second?.getDisplayText() ?: "" else body.trim()
    }

    fun formatComment(comment: Comment?, position: Int?): CharSequence {
        val text = formatCommentText(comment)
        // The text is read as compact HTML, and the resulting styled text is trimmed of leading
        // and trailing whitespace.
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
    }

    // ---- ticket types ----

    /** The type in a subject such as "[M] [order] <child> <nick> <id>". */
    fun parseTicketType(subject: String?): TicketInfo.TicketType =
        TicketInfo.TicketType.fromValue(subject?.let { Regex("^\\[[^]]*] \\[([^]]*)]").find(it)?.groupValues?.get(1) })

    /**
     * Same as parseTicketType. Example: "[M] [order] child nick 42" captures "order"; a subject
     * lacking the second bracket, or with other spacing, passes null to fromValue.
     */
    fun getTicketType(subject: String?): TicketInfo.TicketType = parseTicketType(subject)

    /** The ticket's title: its type's name, or the agent's name for a ticket of no known type. */
    fun getTicketTypeName(subject: String?, name: String?): String {
        // Types not listed here map to 0 and fall back to the name passed in.
        val res = when (parseTicketType(subject)) {
            TicketInfo.TicketType.Product -> R.string.support_ticket_type_product
            TicketInfo.TicketType.Order -> R.string.support_ticket_type_order
            TicketInfo.TicketType.AfterSales -> R.string.support_ticket_type_after_sale
            TicketInfo.TicketType.RealPic -> R.string.support_ticket_type_real_pic
            TicketInfo.TicketType.OrderConfirm -> R.string.support_ticket_type_order_confirm
            TicketInfo.TicketType.Announce -> R.string.support_ticket_type_announce
            TicketInfo.TicketType.Other -> R.string.support_ticket_type_other
            else -> 0
        }
        // With neither a known type nor a name, the generic other-type title is used.
        return if (res != 0) AppContextHolder.getContext().getString(res)
        else name ?: AppContextHolder.getContext().getString(R.string.support_ticket_type_other)
    }

    /** The id of a ticket that moves to another type, e.g. "after_sales_<session>". */
    fun buildNotificationTitle(requestType: String, sessionId: String?): String = "${requestType}_$sessionId"

    /**
     * Example: ticket type "order" and target "42" give {"ticket_type":"order","target_id":"42"}.
     */
    fun buildCustomFields(ticketType: String, targetId: String): String =
        JSONObject().put("ticket_type", ticketType).put("target_id", targetId).toString()

    // ---- open or create a ticket ----

    /**
     * Opens the ticket of [orderId] (the target) of type [subjectType], or creates one; see
     * openFaqSupport. [email] carries the ticket params, [subjectEnum] the source, [contentEnum] the
     * analytics extras and [contentDesc] the order/product JSON of a real-picture ticket.
     */
    fun submitComment(
        isJwt: Boolean,
        subjectType: String?,
        productIds: List<String?>?,
        orderId: String?,
        email: String?,
        subjectEnum: String?,
        contentEnum: String?,
        isEdit: Boolean,
        isReOpenLastZendesk: Boolean,
        contentDesc: String?,
        ticketIdCallback: ((Boolean, Boolean, String) -> Unit)?,
    ) {
        // Null product ids are dropped; a null list stays null instead of becoming empty.
        val subList = productIds?.filterNotNull()?.let { ArrayList(it) }
        // Launches on the main dispatcher and returns at once; openFaqSupport takes the same
        // values in a different order, so match them by name, not by position.
        MainScope().launch {
            openFaqSupport(
                isJwt, contentDesc, orderId, subjectType, subList, email, contentEnum, subjectEnum,
                isEdit, isReOpenLastZendesk, ticketIdCallback
            )
        }
    }

    /**
     * Another name for submitComment, with identical arguments.
     */
    fun createTicket(
        isJwt: Boolean,
        subjectType: String?,
        productIds: List<String?>?,
        orderId: String?,
        email: String?,
        subjectEnum: String?,
        contentEnum: String?,
        isEdit: Boolean,
        isReOpenLastZendesk: Boolean,
        contentDesc: String?,
        ticketIdCallback: ((Boolean, Boolean, String) -> Unit)?,
    ) = submitComment(
        isJwt, subjectType, productIds, orderId, email, subjectEnum, contentEnum, isEdit, isReOpenLastZendesk,
        contentDesc, ticketIdCallback
    )

    /** Creates the ticket that openFaqSupport found none for. */
    fun submitFaqSupportTicket(
        fromWeb: Boolean,
        targetId: String,
        ticketType: String,
        subList: ArrayList<String>,
        paramsJson: String?,
        from: String?,
        analyticsBundle: Bundle,
        openSupportList: Boolean?,
        needBackToHome: Boolean?,
        rawOrderJson: String?,
        listener: ((Boolean, Boolean, String) -> Unit)?,
    ) {
        // Runs on the main dispatcher and returns at once; a null from becomes an empty string.
        MainScope().launch {
            CreateFaqRequest(
                ticketType, targetId, subList, paramsJson, from ?: "", openSupportList, needBackToHome, listener,
                rawOrderJson, fromWeb, analyticsBundle
            ).execute()
        }
    }

    /** Opens the ticket's conversation. */
    fun openRequest(
        activity: Activity,
        requestId: String,
        from: String?,
        ticketType: String?,
        ticketSub: ArrayList<String>?,
        targetId: String?,
        paramsJson: String?,
        needBackToHome: Boolean,
    ) {
        // Counts are marked read first, so the unread total drops as the conversation opens.
        markRequestRead(requestId)
        // Extras go under these exact keys; null values are put as null, not left out.
        RouteNavigator.buildPostcard("/support/support")
            .withString("ticket_id", requestId)
            .withString("from", from)
            .withString("ticket_type", ticketType)
            .withStringArrayList("ticket_sub", ticketSub)
            .withString("ticket_target_id", targetId)
            .withString("params_json", paramsJson)
            .withBoolean("need_back_to_home", needBackToHome)
            .navigation(activity)
    }

    /** Opens the ticket list on the ticket, which opens its conversation. */
    fun openSupportPage(
        activity: Activity,
        requestId: String,
        from: String?,
        ticketType: String?,
        ticketSub: ArrayList<String>?,
        targetId: String?,
        paramsJson: String?,
        isClearTop: Boolean = false,
    ) {
        // This route takes the ticket id under "requestId", unlike openRequest's "ticket_id".
        val postcard = RouteNavigator.buildPostcard("/zendesk/request")
            .withString("requestId", requestId)
            .withString("from", from)
            .withString("ticket_type", ticketType)
            .withStringArrayList("ticket_sub", ticketSub)
            .withString("ticket_target_id", targetId)
            .withString("params_json", paramsJson)
        // Clear-top brings an open instance of the list screen forward and closes the screens
        // above it, instead of stacking a new copy.
        if (isClearTop) postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        postcard.navigation(activity)
    }

    // ---- notifications ----

    /**
     * Shows a ticket's new message as a system notification and as the in-app popup.
     */
    fun showNotification(
        messageId: String?,
        requestId: String,
        title: String,
        content: String?,
        lastComment: Comment?,
        avatarUrl: String?,
        subject: String?,
        faqType: String,
    ) {
        // While disabled, neither the system notification nor the in-app event goes out.
        if (!enabled) return
        val context = AppContextHolder.getContext()
        // The comment id when there is one, else the current time in milliseconds, so each local
        // notification gets a different id.
        val uniqueId = lastComment?.id?.toString() ?: System.currentTimeMillis().toString()
        // content goes through formatCommentText wrapped in a Comment, so a carried message shows
        // its own text; null content shows as empty.
        val text = content?.let { formatCommentText(Comment().apply { body = it }) } ?: ""
        pendingIntentFactory?.let { factory ->
            runCatching {
                // The notification id is requestId's hash code, so a later message of the same
                // ticket replaces the earlier one, and cancelNotification can remove it.
                val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(notificationIcon)
                    .setContentTitle(title)
                    .setContentText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT))
                    .setAutoCancel(true)
                    .setContentIntent(factory.buildPendingIntent(messageId, requestId, title, uniqueId, subject, faqType))
                    .build()
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .notify(requestId.hashCode(), notification)
            }
        }
        // title fills two fields of the event; a null messageId or subject becomes an empty
        // string.
        val event = ZendeskAppMessageEvent(
            avatarUrl, title, text, requestId, title, messageId ?: "", uniqueId, subject ?: "", faqType
        )
        // The event is posted on the main thread: directly when already there, otherwise through
        // the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.post(event)
        } else {
            getMainHandler().post { EventBus.post(event) }
        }
    }

    /** A notification raised by the app itself for a ticket, e.g. after a message was sent. */
    fun showLocalNotification(requestId: String, title: String, content: String?, subject: String, faqType: String) {
        // No comment or avatar, so uniqueId comes from the clock; the fixed message id marks it as
        // raised by the app.
        showNotification("local_notification", requestId, title, content, null, null, subject, faqType)
        // Logged with action "show" whether or not notifications are enabled.
        trackFaqPush("show", requestId, faqType)
    }

    fun cancelNotification(requestId: String) {
        // Uses the same hash-code id as showNotification; a failure is swallowed.
        runCatching {
            (AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(requestId.hashCode())
        }
    }

    // ---- tracking ----

    fun trackFaqPush(action: String, requestId: String, faqType: String) {
        val bundle = Bundle()
        // Logged as a button_click event whose type field tells these pushes apart from other
        // clicks.
        bundle.putString("type", "faq_local_push")
        bundle.putString("about", action)
        bundle.putString("wo_id", requestId)
        bundle.putString("faq_type", faqType)
        StatisticsReporter.logFirebaseEvent("button_click", bundle)
    }

    /**
     * Same as trackFaqPush.
     */
    fun trackEvent(action: String, requestId: String, faqType: String) = trackFaqPush(action, requestId, faqType)

    fun trackOpenTicketResult(success: Boolean, requestId: String, isCreate: Boolean, message: String) {
        val bundle = Bundle()
        // Every value is sent as a string, the booleans included.
        bundle.putString("result", if (success) "success" else "fail")
        bundle.putString("wo_id", requestId)
        bundle.putString("is_create", isCreate.toString())
        bundle.putString("message", message)
        StatisticsReporter.logFirebaseEvent("open_wo", bundle)
    }

    fun trackCreateWorkOrder(
        openSupportOrderCount: Int,
        from: String?,
        subFrom: String?,
        isChecked: Boolean,
        status: Boolean,
        targetType: String,
        ticketId: String,
        phone: String?,
        orderData: OrderData?,
    ) {
        val bundle = Bundle()
        bundle.putString("type", "zendesk_create_wo")
        bundle.putString("order_count", openSupportOrderCount.toString())
        bundle.putString("from", from)
        bundle.putString("sub_from", subFrom)
        bundle.putString("success", isChecked.toString())
        bundle.putString("is_create", status.toString())
        bundle.putString("target_type", targetType)
        bundle.putString("wo_id", ticketId)
        // A null value leaves its key out of the bundle, here and for orderData below.
        phone?.let { bundle.putString("product_id", it) }
        // The order is logged by its combinedKey.
        orderData?.let { bundle.putString("order_id", it.combinedKey) }
        StatisticsReporter.logFirebaseEvent("button_click", bundle)
    }
}
