/*
 * Converts support-ticket comments into Message2 chat entries stored through SupportDao, and
 * rebuilds a QuestionSession display list from the stored rows. It also coordinates attachment
 * downloads and the manual-support business-hours config. Incoming comments go through
 * convertZendeskToMetaData, which sends each body either to parseAutomatMessage or to
 * buildCommentMetaData; both paths end in saveMetaDataToDatabase, and traverseTicketDatabase later
 * reads those rows back. Downloads share pendingUrls and pendingDownloads, which queueFileDownload
 * fills and onFileDownloaded drains on the main thread. The business-hours config is held in
 * manualWorkTimeConfig and is requested again whenever the stored last-update day differs from
 * today, with configLoading guarding the request.
 */
package app.support

import android.os.Looper
import app.chat.Message2
import appcontext.AppContextHolder as AppContext
import app.solraren.MediaFileHelper
import app.solraren.executeNetwork
import app.solraren.getMainHandler
import app.download.EventBus
import app.message.SupportMessage
import app.network2.ApiClient
import api.ResellerApi
import app.ticket.TicketFetchEvent
import com.fenreto.feature.support.network.response.ResellersInfoForSupportExpression
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.text.format.DateUtils
import app.chat.AutoMessage
import app.chat.Message2.MessageState
import app.chat.Message2.MessageType
import app.chat.QuestionSession
import app.chat.TicketInfo as TicketParams
import app.chat.TimedValue
import app.support.database.RemoveSupportEntity
import app.support.database.StorageManager
import app.support.database.SupportDao
import app.support.database.ExecutorHolder
import com.fenreto.feature.database.data.SupportEntity
import com.fenreto.feature.support.network.response.SupportManualWorkTimeConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import prefs.NotificationPrefs
import app.solraren.executeCommon
import app.download.DateUtil
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.StaticLayout
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat
import app.chat.Attachment2
import app.chat.FeedbackPrompt
import app.chat.FeedbackRecord
import app.chat.HelpMessage
import app.chat.TextTriple
import appcontext.AppContextHolder
import app.resources.R.string as StringRes
import app.support.database.RemoveSupportByLocalId
import app.download.EventBus as EventBusHelper
import java.io.ByteArrayInputStream
import java.util.Calendar
import java.util.TimeZone
import java.util.regex.Pattern
import kotlinx.coroutines.Job
import org.json.JSONObject
import support.comments.CommentRepository
import zendesk.support.Attachment
import zendesk.support.User

object SupportUtil {
    /**
     * Директория для сохранения файлов поддержки.
     */
    private val mSupportDir by lazy {
        // Built on first access: a "support" folder under the app's external files directory,
        // created if absent. The lazy value is its absolute path as a String.
        val baseDir = AppContext.context().getExternalFilesDir(null)
        val privateDir = File(baseDir, "support")
        privateDir.mkdirs()
        privateDir.absolutePath
    }

    /**
     * Директория для документов поддержки.
     */
    val mSupportDocumentDir by lazy {
        // Downloaded documents go into a "document" subfolder of mSupportDir, created on first
        // access. DocumentDownloadTask and its directory check both resolve against this path.
        val privateDir = File(mSupportDir, "document")
        privateDir.mkdirs()
        privateDir.absolutePath
    }

    // Преобразование сообщений Zendesk в метаданные; возвращает true, если что-то было добавлено
    suspend fun convertZendeskToMetaData(zendeskMessages: List<SupportMessage>, ticketId: String): Boolean =
        withContext(Dispatchers.IO) {
            // Flips to true when any single message produced a database change, so the result
            // reports "anything written" rather than "everything written".
            var isMessageAdded = false
            zendeskMessages.forEach { message ->
                val messageTimestamp = (message.id ?: 0L).toString()
                val comment = message.comment
                val messageBody = (if (comment != null) comment.body else message.commentResponse?.body)
                    ?: ""
                // Blank bodies and the exact marker string are dropped without writing anything.
                // They do not affect the returned flag.
                if (messageBody.isBlank() || messageBody == "nip_create_ticket_desc") return@forEach
                val mTRuleResult = parseAutomatMessage(messageBody, message)
                // A recognised auto-message that parses to no Message2 is skipped entirely; it
                // does not fall back to buildCommentMetaData. Only an unrecognised body (first ==
                // false) is stored as a plain comment, using the message id as text, or "0" when
                // the id is null.
                if (mTRuleResult.first) {
                    val mtMessage: Message2 = mTRuleResult.second ?: return@forEach
                    if (saveMetaDataToDatabase(ticketId, mtMessage)) {
                        isMessageAdded = true
                    }
                } else {
                    if (buildCommentMetaData(ticketId, messageTimestamp, messageBody, message)) {
                        isMessageAdded = true
                    }
                }
            }
            isMessageAdded
        }

    /**
     * Posted to the main thread by queueFileDownload when that method is called from another
     * thread. Its run body repeats the main-thread branch of queueFileDownload, so the two must be
     * changed together.
     */
    class RegisterDocumentRunnable(
        private val messageId: String,
        private val ticketId: String,
        private val url: String,
        private val fileName: String
    ) : Runnable {
        override fun run() {
            // A missing message id, ticket id or URL cannot be downloaded. The message's
            // extraStatus is set to 2, the same value onFileDownloaded writes on failure, and
            // TicketFetchEvent listeners are notified so the ticket view can reload.
            if (messageId.isBlank() || ticketId.isBlank() || url.isBlank()) {
                SupportUtil.launchMessageStatusUpdate(messageId, 2)
                val event = TicketFetchEvent(ticketId)
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    getMainHandler().post(NotifyListenersRunnable(event))
                } else {
                    EventBus.listeners[TicketFetchEvent::class.java.name]?.forEach { listener ->
                        @Suppress("UNCHECKED_CAST")
                        (listener as (TicketFetchEvent) -> Unit)(event)
                    }
                }
                return
            }
            // Every message waiting on the same URL is collected in one set keyed by that URL.
            // When the download ends, onFileDownloaded updates each of them.
            val pendingDownloadTicketMetaData = SupportUtil.pendingDownloads.value[url] ?: HashSet()
            pendingDownloadTicketMetaData.add(SupportUtil.DownloadObject(ticketId, messageId))
            SupportUtil.pendingDownloads.value[url] = pendingDownloadTicketMetaData
            // HashSet.add returns false when the URL is already queued. Only the first request for
            // a URL starts a DocumentDownloadTask; later requests just join the waiting set.
            if (SupportUtil.pendingUrls.value.add(url)) {
                executeNetwork(DocumentDownloadTask(fileName, url))
            }
        }
    }

    /**
     * Вспомогательный класс для скачивания документов.
     */
    private class DocumentDownloadTask(private val fileName: String, private val url: String) : () -> Unit {

        /**
         * Runs through executeNetwork. Each exit reports to onFileDownloaded with the URL, a
         * success flag and the intended local path.
         */
        override fun invoke() {
            val baseDir = File(mSupportDocumentDir)
            val file = File(baseDir, fileName)
            val filePath = file.absolutePath
            // A fileName that resolves outside the document directory, such as one containing
            // "../", is reported as a failed download and nothing is written.
            if (!isInsideDir(baseDir, file)) {
                onFileDownloaded(url, false, filePath)
                return
            }
            // A file already present under this name counts as a successful download, and no
            // network request is made.
            if (file.exists()) {
                onFileDownloaded(url, true, filePath)
            } else {
                // Пытаемся скачать файл в определенное место
                val savedFile = MediaFileHelper.instance.downloadToFile(url, file.absolutePath, null).value
                // downloadToFile yields a wrapper whose value is null when nothing was saved; that
                // null is turned into success = false.
                onFileDownloaded(url, savedFile != null, filePath)
            }
        }

        /**
         * Compares canonical paths and appends a separator to the base, so a sibling folder with
         * the same prefix does not match. Example: base /x/document with file /x/documentA/f gives
         * "/x/documentA/f", which does not start with "/x/document/", so the result is false. An
         * IOException while resolving paths also gives false.
         */
        private fun isInsideDir(dir: File, file: File): Boolean {
            return try {
                val basePath = dir.canonicalPath
                file.canonicalPath.startsWith(basePath + File.separator)
            } catch (e: java.io.IOException) {
                false
            }
        }
    }

    /**
     * Вспомогательный класс для уведомления слушателей.
     */
    private class NotifyListenersRunnable(private val event: TicketFetchEvent?) : Runnable {
        /**
         * Delivers the event to every listener registered under the TicketFetchEvent class name.
         * Each listener is cast to a one-argument function, so registrations under that key must
         * have that shape.
         */
        override fun run() {
            requireNotNull(event)
            EventBus.listeners[TicketFetchEvent::class.java.name]?.forEach { listener ->
                @Suppress("UNCHECKED_CAST")
                (listener as (TicketFetchEvent) -> Unit)(event)
            }
        }
    }

    /**
     * Вспомогательный класс для загрузки информации о реселлере.
     */
    private class ResellersInfoLoader(private val callback: (ResellersInfoForSupport) -> Unit) : () -> Unit {
        /**
         * Runs on the network executor through observeTicketEvents. With a null body, orderCount
         * becomes 0, hasRelatedOrders false and hasRelatedProducts true. If the call throws before
         * assignment, the data-class defaults (true, true, 0) are delivered unchanged.
         */
        override fun invoke() {
            val info = ResellersInfoForSupport()
            var error: Throwable? = null
            try {
                val response: ResellersInfoForSupportExpression? = ApiClient.Main[ResellerApi::class]
                    .resellersInfoForSupport()
                    .execute()
                    .body()
                val ordersCount = response?.data?.related_order_count ?: 0
                info.orderCount = ordersCount
                info.hasRelatedOrders = ordersCount > 0
                info.hasRelatedProducts = response?.data?.has_related_products ?: true
            } catch (e: Throwable) {
                error = e
            }
            // Результат всегда передаётся в главном потоке, ошибка пробрасывается после этого
            if (Looper.myLooper() != Looper.getMainLooper()) {
                getMainHandler().post(ListenerNotifyTask(callback, info))
            } else {
                callback(info)
            }
            // The callback has already been posted or run by this point, so the caller gets a
            // result before the error is rethrown on the executor thread.
            if (error != null) {
                throw RuntimeException(error)
            }
        }
    }

    /**
     * The readers below use the same text as a literal rather than this constant, so both must
     * stay identical.
     */
    private const val MANUAL_WORK_TIME_CONFIG_KEY = "MANUAL_WORK_TIME_CONFIG_KEY"


    /**
     * Builds the ordered display list from stored rows, which are expected in chronological order.
     * Along the way it inserts time hints, merges guess and FAQ updates into earlier entries, and
     * collapses bursts of messages. Positions recorded in the maps stay valid because entries are
     * only appended or replaced in place; no entry is removed until the final manual-mode step.
     */
    suspend fun traverseTicketDatabase(
        messages: List<SupportEntity>,
        isRefresh: Boolean
    ): QuestionSession {

        val allMessages = ArrayList<Message2>()

        var ticket: TicketParams? = null

        // Index of the single "other category" entry. It stays -1 until one is added and is handed
        // to the QuestionSession.
        var waitIndex = -1
        // Maps a GuessAskType entry's msgId to its index, so a later GuessAskFreshType row can
        // replace that entry's question list.
        val confirmLogMap = HashMap<String, Int>()
        // Maps a FaqAnswerType msgId to its index, so a later auto message targeting it can update
        // the shown answer.
        val inputHintMap = HashMap<String, Int>()
        val linkSet: HashSet<String> = hashSetOf()
        // Per flow, the set of question ids already offered. The sets are returned in the session.
        val srcMap = HashMap<String, HashSet<String>>()
        var lastHint: String = ""

        // Tracks the last shown entry of the current burst and that entry's row time. A value of
        // -1 means no burst is open.
        var continueIndex = -1
        var lastShowTime = -1L
        var lastHintTime = -1L

        var isManual = false
        var hasRefresh = false

        for (msg in messages) {
            // Size before this row, so the collapsing loop below visits only the entries this row
            // added, including any time hint.
            val oldSize = allMessages.size
            val t = msg.bodyJson
            val message = Message2.fromJson(t) ?: continue
            message.retries = msg.rateValue
            message.hidden = false

            // In refresh mode the stored rows are repaired as they are read, and each change is
            // written back.
            if (isRefresh) {
                // Time hints are never shown from storage: they are rebuilt below, so stored hint
                // rows are deleted and skipped.
                if (message.isType(MessageType.HintType)) {
                    withContext(SupportDao.dispatcher) {
                        app.support.database.RemoveSupportEntity(msg)()
                    }
                    continue
                }
                // A message still in SendingState while the list is rebuilt is saved as FailState.
                // Its extraStatus is cleared in the same write.
                if (message.isState(MessageState.SendingState)) {
                    message.state = MessageState.FailState
                    msg.bodyJson = message.toJson()
                    msg.extraStatus = 0
                    SupportDao.put(msg)
                } else if (msg.extraStatus != 0) {
                    msg.extraStatus = 0
                    SupportDao.put(msg)
                }
            }
            // Set after the refresh reset, so in refresh mode the order flag is always 0.
            // Otherwise it is the stored status, such as 1 or 2 from onFileDownloaded.
            message.sortOrder = msg.extraStatus

            // The flow is recorded before the ticket-params check, so a flow seen only on a ticket
            // row still ends up in linkSet.
            linkSet.add(message.flow)

            // Ticket parameters only fill the session header. They produce no visible entry and
            // skip the burst logic.
            if (message.isType(MessageType.TicketParamsType)) {
                ticket = message.ticket
                continue
            }

            if (message.user.isManual()) {
                isManual = true
            }
            // Checks the raw stored JSON, which is why isSwitchToManualLink also accepts the
            // escaped "\/" form.
            if (isSwitchToManualLink(t)) {
                hasRefresh = true
            }

            val creatTime = msg.createTime
            val needsReply = message.needsReply()
            // A time hint is added when more than one hour (3600000 ms) has passed since the
            // previous hint and this row needs a reply. Example: rows at 10:00, 10:40 and 11:05
            // give hints before the 10:00 row and the 11:05 row only.
            if (creatTime - lastHintTime > 3600000 && needsReply) {
                lastHintTime = creatTime

                // Same-day messages show only the clock time; older ones include the date. A
                // formatting failure leaves an empty hint text.
                val pattern = if (DateUtils.isToday(creatTime)) "HH:mm" else "yyy/MM/dd HH:mm"
                val showHint: String = try {
                    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(creatTime))
                } catch (e: Throwable) {
                    e.printStackTrace()
                    ""
                }

                val result = Message2.newHint(
                    TimedValue(showHint, -1L),
                    "time_hint_${creatTime}",
                    time = creatTime
                )
                allMessages.add(result)
            }


            // The most recent non-blank input hint wins and is returned as the session's hint.
            if (message.inputHint.isNotBlank()) {
                lastHint = message.inputHint
            }


            when (message.type) {
                MessageType.GuessAskOtherType -> {
                    val guess = requireNotNull(message.guess)
                    // A GuessAskOtherType row is shown as a GuessAskType copy carrying the same
                    // guess, and only when it has questions.
                    val guessMessage = if (guess.questions.isEmpty()) {
                        null
                    } else {
                        Message2(
                            message.msgId,
                            message.time,
                            MessageType.GuessAskType,
                            message.flow,
                            message.user,
                            message.state,
                            message.inputHint,
                            message.nextId
                        ).also { it.guess = guess }
                    }
                    if (guessMessage != null) {
                        val guessInfo = requireNotNull(guessMessage.guess)
                        // Ids already in the flow's set are collected. If any repeat, the set is
                        // reset to just the repeats; otherwise the new ids are added. Example: set
                        // {a, b} with ids [b, c] becomes {b}; with ids [c, d] it becomes {a, b, c,
                        // d}.
                        val ids = guessInfo.questions.map { it.id }
                        val set = srcMap[message.flow] ?: HashSet()
                        val cId = ArrayList<String>()
                        for (id in ids) {
                            if (!set.add(id)) {
                                cId.add(id)
                            }
                        }
                        if (cId.isNotEmpty()) {
                            set.clear()
                            set.addAll(cId)
                        }
                        srcMap[message.flow] = set
                        // The position recorded is the index the copy is about to take, so
                        // GuessAskFreshType can find it.
                        confirmLogMap[guessMessage.msgId] = allMessages.size
                        guessMessage.hidden = message.hidden
                        guessMessage.sortOrder = message.sortOrder
                        allMessages.add(guessMessage)
                    }
                    // 尚未转人工时，追加“其他分类”消息并记录其位置
                    if (waitIndex == -1 && !isManual && message.isState(MessageState.SuccessState)) {
                        // At most one such entry is added, because waitIndex is set once an entry
                        // exists; an empty categoryList adds nothing.
                        val otherGuess = requireNotNull(message.guess)
                        val otherMessage = if (otherGuess.categoryList.isEmpty()) {
                            null
                        } else {
                            Message2(
                                "other-${message.msgId}",
                                message.time,
                                MessageType.GuessOtherType,
                                message.flow,
                                message.user,
                                message.state,
                                message.inputHint,
                                message.nextId
                            ).also { it.guess = otherGuess }
                        }
                        if (otherMessage != null) {
                            waitIndex = allMessages.size
                            otherMessage.hidden = message.hidden
                            allMessages.add(otherMessage)
                        }
                    }
                }


                MessageType.GuessAskFreshType -> {
                    // A fresh-question row in SuccessState changes nothing. Otherwise it targets
                    // the GuessAskType entry recorded in confirmLogMap.
                    val oreValue = requireNotNull(message.fresh)
                    if (message.isState(MessageState.SuccessState)) {
                        continue
                    }
                    val index = (confirmLogMap[oreValue.targetId] ?: -1)
                    if (index < 0 || index >= allMessages.size) {
                        continue
                    }
                    // The entry is taken out and put back at the same index after its questions
                    // are swapped. Other indices therefore stay unchanged, and the set for this
                    // flow is updated the same way as for a new guess.
                    val oldMsg = allMessages.removeAt(index)
                    if (oldMsg.isNotType(MessageType.GuessAskType)) {
                        continue
                    }
                    val guess = requireNotNull(oldMsg.guess)
                    oldMsg.guess = guess.copy(questions = oreValue.questions)
                    val ids = oreValue.questions.map { it.id }
                    val set = srcMap[message.flow] ?: HashSet()
                    val cId = ArrayList<String>()
                    for (id in ids) {
                        if (!set.add(id)) {
                            cId.add(id)
                        }
                    }
                    if (cId.isNotEmpty()) {
                        set.clear()
                        set.addAll(cId)
                    }
                    srcMap[message.flow] = set
                    allMessages.add(index, oldMsg)
                }


                MessageType.FaqAnswerType -> {
                    val index = allMessages.size
                    // The position is recorded so a later auto message naming this msgId as its
                    // target can change this entry.
                    inputHintMap[message.msgId] = index
                    allMessages.add(message)
                }


                // The auto message's mode decides whether it is shown and whether it changes an
                // earlier FAQ answer.
                MessageType.AutoSendType -> {
                    val manualStatus = requireNotNull(message.auto)
                    when (val status = manualStatus.mode) {
                        // Once manual mode is seen, later guess rows add no "other category"
                        // entry, and the existing one is removed at the end.
                        AutoMessage.AutoMode.ManualSuccessMode -> {
                            allMessages.add(message)
                            isManual = true
                        }

                        AutoMessage.AutoMode.HideMode -> Unit

                        AutoMessage.AutoMode.UsefulHideMode, AutoMessage.AutoMode.UsefulMode -> {
                            // UsefulMode also shows the auto message. Appending at the end leaves
                            // the target's index unchanged.
                            if (status == AutoMessage.AutoMode.UsefulMode) {
                                allMessages.add(message)
                            }
                            // The targetId is looked up among recorded FAQ answers. An unknown
                            // target skips the rest of this row, including burst handling.
                            val index = (inputHintMap[manualStatus.targetId] ?: -1)
                            if (index < 0 || index >= allMessages.size) {
                                continue
                            }
                            // The target is replaced in place after withAnswerHidden() is called
                            // on it.
                            val target = allMessages.removeAt(index)
                            target.withAnswerHidden()
                            allMessages.add(index, target)
                        }

                        else -> {
                            allMessages.add(message)
                        }
                    }
                }


                else -> {
                    // Any other type is shown only when needsReply() is true. The same check gates
                    // the time hint above.
                    if (needsReply) {
                        allMessages.add(message)
                    }
                }
            }

            // 一分钟内连续展示的消息，只保留最后一条的 hint1
            val diffSize = allMessages.size - oldSize
            // Each new entry whose sender has display text and which is not in SuccessState
            // extends the burst. The previous burst entry is hidden when this row is under 60000
            // ms newer. Example: rows at 0 s, 30 s and 100 s hide the first entry only, since 100
            // − 30 = 70 s.
            for (index in 0 until diffSize) {
                val i = oldSize + index
                val ri = allMessages[i]
                // An entry without sender text, or already successful, ends the burst, so it
                // neither hides nor gets hidden.
                if (ri.user.displayText().isEmpty() || ri.isState(MessageState.SuccessState)) {
                    continueIndex = -1
                    lastShowTime = -1
                    continue
                }
                // Replaced in place rather than moved, so indices recorded in the maps remain
                // correct.
                if (continueIndex != -1 && creatTime - lastShowTime < 60000 && continueIndex >= 0 && continueIndex < allMessages.size) {
                    val rj = allMessages.removeAt(continueIndex)
                    rj.hidden = true
                    allMessages.add(continueIndex, rj)
                }
                continueIndex = i
                lastShowTime = creatTime
            }

        }

        // In manual mode the "other category" entry is removed at the end. The returned waitIndex
        // is then -1, which tells the caller no such entry exists.
        if (isManual) {
            if (waitIndex >= 0 && waitIndex < allMessages.size) {
                allMessages.removeAt(waitIndex)
                waitIndex = -1
            }
        }



        return QuestionSession(
            ticket,
            allMessages,
            isManual,
            hasRefresh,
            lastHint,
            waitIndex,
            linkSet,
            srcMap
        )
    }


    /**
     * 将人工客服工作时间配置写入缓存
     */
    private object SaveManualWorkTimeConfigAction : () -> Unit {
        /**
         * Writes the current in-memory config to storage on the common executor. It relies on
         * manualWorkTimeConfig having been set just before it was queued.
         */
        override fun invoke() {
            StorageManager.getInstance()
            val config = manualWorkTimeConfig!!
            StorageManager.mStorage.put(MANUAL_WORK_TIME_CONFIG_KEY, config)
        }
    }

    /**
     * Retrofit callback for the config request started by loadManualWorkTimeConfig. Both paths
     * clear configLoading so the next request can run.
     */
    class ManualWorkTimeCallback : retrofit2.Callback<SupportManualWorkTimeConfig> {
        override fun onResponse(
            call: retrofit2.Call<SupportManualWorkTimeConfig>,
            response: retrofit2.Response<SupportManualWorkTimeConfig>
        ) {
            // Only a 200 response with a body replaces the in-memory config and schedules its
            // persistence.
            if (response.code() == 200) {
                response.body()?.let {
                    manualWorkTimeConfig = it
                    executeCommon(SaveManualWorkTimeConfigAction)
                }
            }
            // Any response, including a non-200 one, marks today as updated, so no new request is
            // made until the day changes.
            NotificationPrefs.put(lastUpdateTimeKey, DateUtil.getStartOfToday())
            configLoading = false
        }

        /**
         * The last-update day is not written on failure, so the next getManualWorkTimeConfig or
         * loadManualWorkTimeConfig call on the same day requests again.
         */
        override fun onFailure(call: retrofit2.Call<SupportManualWorkTimeConfig>, t: Throwable) {
            // Fall back to the locally stored config when the request fails
            manualWorkTimeConfig =
                StorageManager.getInstance().get("MANUAL_WORK_TIME_CONFIG_KEY") as SupportManualWorkTimeConfig?
            configLoading = false
        }
    }


    /**
     * These defaults are what observeTicketEvents callers receive when the request throws before
     * any field is set.
     */
    data class ResellersInfoForSupport(
        var hasRelatedOrders: Boolean = true,
        var hasRelatedProducts: Boolean = true,
        var orderCount: Int = 0
    )

    /**
     * A data class, so the same ticket and message pair is stored once in a URL's waiting set,
     * however many times it is queued.
     */
    data class DownloadObject(
        val ticketId: String,
        val msgId: String
    )

    /**
     * Set while a config request is in flight; loadManualWorkTimeConfig returns early while it is
     * true.
     */
    var configLoading = false

    /**
     * Expose the lazily created directory paths. Reading .value creates the folder on disk.
     */
    val faqCacheLazy = lazy { mSupportDir }

    val metaCacheLazy = lazy { mSupportDocumentDir }

    val lastUpdateTimeKey = "ManualWorkTimeConfigLastUpdateTime"

    /**
     * Plain HashSet of URLs with a download in progress. queueFileDownload and onFileDownloaded
     * change it on the main thread.
     */
    val pendingUrls = lazy { HashSet<String>() }

    /**
     * URL to the messages waiting on it. Filled on enqueue and removed in full when the download
     * ends.
     */
    val pendingDownloads = lazy { HashMap<String, HashSet<DownloadObject>>() }

    /**
     * In-memory business-hours config. getManualWorkTimeConfig fills it from the network, storage
     * or built-in defaults, and rewrites its business_time.
     */
    var manualWorkTimeConfig: SupportManualWorkTimeConfig? = null

    /**
     * 文件下载结束后，处理所有等待该地址的消息
     * */
    fun onFileDownloaded(netUrl: String, success: Boolean, filePath: String) {
        // Called from the download thread, so it re-posts itself to the main thread before
        // touching the shared collections.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post { onFileDownloaded(netUrl, success, filePath) }
        } else {
            // Removing the URL from both collections lets a later request for the same URL start a
            // new download.
            pendingUrls.value.remove(netUrl)
            val downloads = pendingDownloads.value.remove(netUrl)
            if (!downloads.isNullOrEmpty()) {
                CoroutineScope(Dispatchers.Default).launch {
                    downloads.forEach {
                        // Status 1 marks a finished download and 2 a failed one. The writes run on
                        // Dispatchers.Default, away from the main thread.
                        putMetaDataExtrasStatus(it.msgId, if (success) 1 else 2)
                    }
                }
            }
        }
    }

    /**
     * 记录是否是人工工作时间
     * */
    fun isManualWorkTime(): Boolean {
        // Business-hours pairs are epoch seconds after normalisation in getManualWorkTimeConfig;
        // pairs not of length 2 are ignored.
        val businessTime = getManualWorkTimeConfig().business_time

        businessTime?.forEach {
            if (it.size == 2) {
                val min = it[0]
                val max = it[1]
                val currentTime = System.currentTimeMillis() / 1000
                // Both ends are inclusive. Example: for [1000, 2000], a current time of exactly
                // 2000 seconds counts as working time.
                if (currentTime in min..max) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断是否有切换到人工的链接
     */
    fun isSwitchToManualLink(linkText: String) =
        linkText.contains("nipspecial://switch_to_manual") ||
                linkText.contains("nipspecial:\\/\\/switch_to_manual")

    /**
     * 根据问答信息和question2构建msg
     * */
    fun buildFaqAutomatText(isAsk: Boolean, faqId: String, metaData: Message2): String {
        // Produces the "[faq_automat_ask|reply][id]json" line that parseAutomatMessage reads back,
        // with the copied message forced to SuccessState.
        val type = if (isAsk) "ask" else "reply"
        val question2 = Message2.factory.copy(
            metaData,
            null,
            null,
            Message2.MessageState.SuccessState.instance
        )
        // Any display text goes after a blank line. parseAutomatMessage reads only the first line,
        // so this part is for readers, not for parsing.
        val append = metaData.getDisplayText()
        return if (append.isBlank()) {
            "[faq_automat_${type}][$faqId]${question2.toJson()}"
        } else {
            "[faq_automat_${type}][$faqId]${question2.toJson()}\n\n$append"
        }
    }

    /**
     * 在IO线程中处理工单消息列表
     */
    suspend fun isAttachmentSaved(
        ticketId: String,
        list: List<SupportMessage>
    ): Boolean = withContext(Dispatchers.IO) {
        // Same result as convertZendeskToMetaData, which itself already switches to
        // Dispatchers.IO.
        convertZendeskToMetaData(list, ticketId)
    }

    /**
     * 根据字宽和sp等构建StaticLayout
     * */
    fun buildStaticLayout(
        source: CharSequence,
        tv: TextView,
        suggestedWidth: Int
    ): StaticLayout {
        val layout: StaticLayout
        // Builds the layout with the TextView's paint, line spacing and include-padding, so
        // measured lines match what the view draws. The Builder path is used on API 23 (M) and
        // later; older versions use the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val builder = StaticLayout.Builder.obtain(
                source,
                0,
                source.length,
                tv.paint,
                suggestedWidth
            ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(tv.lineSpacingExtra, tv.lineSpacingMultiplier)
                .setIncludePad(true)
            layout = builder.build()
        } else {
            layout = StaticLayout(
                source, tv.paint, suggestedWidth, Layout.Alignment.ALIGN_NORMAL,
                tv.lineSpacingExtra, tv.lineSpacingMultiplier, true
            )
        }
        return layout
    }

    /**
     * 解析自动回复消息
     * */
    fun parseAutomatMessage(msgBody: String, message: SupportMessage?): Pair<Boolean, Message2?> {
        // The first value tells whether the body was an auto message. The second is the parsed
        // message and may be null even when the first is true.
        if (msgBody.isEmpty()) return Pair(false, null)
        try {
            // Only the first line of the body is matched, which keeps any text added by
            // buildFaqAutomatText out of the JSON.
            val partStr =
                ByteArrayInputStream(msgBody.toByteArray(Charsets.UTF_8)).bufferedReader()
                    .readLine()
            // Group 1 is ask or reply, group 2 is the bracketed word token, and group 3 is
            // everything after it. The pattern has four groups in total.
            val partReg = "\\[faq_automat_(ask|reply)]\\[(\\w*)]((.|\\n)*)"
            val pattern = Pattern.compile(partReg)
            val match = pattern.matcher(partStr)
            val groupCount = match.groupCount()
            if (!match.find() || groupCount < 4) return Pair(false, null)
            // The bracketed token selects the branch: the two reserved names below get special
            // handling, and any other token means group 3 is Message2 JSON.
            val type = match.group(2) ?: return Pair(false, null)
            val question = match.group(3) ?: return Pair(false, null)
            val messageId = message?.id?.toString() ?: "0"
            val messageTime = message?.createdAt?.time ?: System.currentTimeMillis()
            val userName = message?.author?.name ?: ""
            //评论
            return if (type == "nip_automat_rate") {
                val datas = JSONObject(question)
                // A JSON type of "faq" in any case, or a missing author name, gives an automatic
                // sender. Otherwise the author's name is shown as a manual agent.
                val sender = if (datas.optString("type").lowercase() == "faq" || userName.isBlank()) {
                    HelpMessage(HelpMessage.SenderType.FaqAutoSender.instance, "")
                } else {
                    HelpMessage(HelpMessage.SenderType.ManualSender.instance, userName)
                }
                val prompt = FeedbackPrompt.fromJson(datas)
                // When FeedbackPrompt cannot be built from the JSON, the rate message is treated
                // as recognised but empty.
                val metaData = if (prompt == null) null else {
                    Message2(
                        messageId,
                        messageTime,
                        Message2.MessageType.RateType,
                        "",
                        sender,
                        Message2.MessageState.SuccessState.instance,
                        "",
                        null
                    ).also { it.rate = prompt }
                }
                return Pair(true, metaData)
            } else if (type == "nip_automat_remain") {
                val datas = JSONObject(question)
                val sender = if (datas.optString("type").lowercase() == "faq" || userName.isBlank()) {
                    HelpMessage(HelpMessage.SenderType.FaqAutoSender.instance,"")
                } else {
                    HelpMessage(HelpMessage.SenderType.ManualSender.instance,userName)
                }
                val text = datas.optString("text")
                val linkColor = datas.optString("link_color")

                // Blank text gives (true, null). Otherwise the text is used as both key and label,
                // with link_color carried as the third value.
                val metaData = Message2.factory.newText(
                    info = if (text.isBlank()) null else {
                        TextTriple(
                            key = text,
                            label = text,
                            value = linkColor
                        )
                    } ?: return Pair(true, null),
                    msgId = messageId,
                    userInfo = sender,
                    stateType = Message2.MessageState.SuccessState.instance,
                    time = messageTime
                )
                return Pair(true, metaData)
            } else {
                // An unparseable payload still returns true with a null message, so the caller
                // skips it instead of storing it as a comment.
                val metaData = Message2.factory.fromJson(question)
                return Pair(true, metaData)
            }
        } catch (t: Throwable) {
            // Any parsing failure, such as invalid JSON, reports the body as not an auto message,
            // and convertZendeskToMetaData then stores it as a plain comment.
            t.printStackTrace()
            return Pair(false, null)
        }
    }

    /**
     * 下载文件，并注册立即下载的队列，防止重复下载
     * */
    fun queueFileDownload(ticketId: String, msgId: String, fileName: String, netUrl: String) {
        // Off the main thread, registration is posted as RegisterDocumentRunnable so the shared
        // collections are changed only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val future =
                RegisterDocumentRunnable(
                    msgId,
                    ticketId,
                    netUrl,
                    fileName
                )
            getMainHandler().post(future)
        } else {
            // Missing identifiers mark the message as failed (status 2) and notify
            // TicketFetchEvent listeners directly, without downloading.
            if (msgId.isBlank() || ticketId.isBlank() || netUrl.isBlank()) {
                launchMessageStatusUpdate(msgId, 2)
                val event = TicketFetchEvent(ticketId)
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    val future = NotifyListenersRunnable(event)
                    getMainHandler().post(future)
                } else {
                    val listeners = EventBusHelper.listeners[TicketFetchEvent::class.java.name]
                    listeners?.forEach {
                        @Suppress("UNCHECKED_CAST")
                        (it as (TicketFetchEvent) -> Unit).invoke(event)
                    }
                }
                return
            }
            val downloadObject =
                SupportUtil.DownloadObject(
                    ticketId = ticketId,
                    msgId = msgId
                )

            // getOrPut already stores the new set, so the put below writes the same object again.
            val value = pendingDownloads.value.getOrPut(netUrl) { HashSet() }
            value.add(downloadObject)
            pendingDownloads.value[netUrl] = value

            // A second request for a URL already downloading only joins the waiting set; one
            // DocumentDownloadTask runs per URL.
            if (pendingUrls.value.add(netUrl)) {
                executeNetwork(DocumentDownloadTask(fileName, netUrl))
            }
        }
    }

    /**
     * 从数据库中取得该工单的最后一条消息并解析
     * */
    suspend fun fetchLastMetaDataFromDatabase(ticketId: String): Message2? {
        // Returns null when the ticket has no stored message or the last row's JSON cannot be
        // parsed.
        val messageItem = withContext(SupportDao.dispatcher) {
            SupportDao.fetchLastMsg(ticketId)
        } ?: return null
        return Message2.factory.fromJson(messageItem.bodyJson)
    }

    /**
     * 根据月签名字换成月名字
     * */
    fun monthNameOf(month: String) :String {
        // Two-digit months "01" to "12" map to localized names; any other input is returned
        // unchanged.
        return when(month) {
            "01" -> AppContextHolder.getAppContext().getString(StringRes.order_time_january)
            "02" -> AppContextHolder.getAppContext().getString(StringRes.order_time_february)
            "03" -> AppContextHolder.getAppContext().getString(StringRes.order_time_march)
            "04" -> AppContextHolder.getAppContext().getString(StringRes.order_time_april)
            "05" -> AppContextHolder.getAppContext().getString(StringRes.order_time_may)
            "06" -> AppContextHolder.getAppContext().getString(StringRes.order_time_june)
            "07" -> AppContextHolder.getAppContext().getString(StringRes.order_time_july)
            "08" -> AppContextHolder.getAppContext().getString(StringRes.order_time_august)
            "09" -> AppContextHolder.getAppContext().getString(StringRes.order_time_september)
            "10" -> AppContextHolder.getAppContext().getString(StringRes.order_time_October)
            "11" -> AppContextHolder.getAppContext().getString(StringRes.order_time_november)
            "12" -> AppContextHolder.getAppContext().getString(StringRes.order_time_december)
            else -> month
        }
    }

    /**
     * 日期显示转化
     * */
    fun formatTimestamp(time: String): String {
        var formattedTime = time
        try {
            val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            // The input is epoch seconds, multiplied by 1000 for Date. Characters 3..5 of the
            // formatted text are the month digits, so "dd/03/yyyy HH:mm:ss" becomes
            // "dd/<order_time_march text>/yyyy HH:mm:ss". A non-numeric input makes toLong throw,
            // and the original string is returned.
            formattedTime = sdf.format(Date(time.toLong() * 1000)).let { timeStr ->
                timeStr.replaceRange(3, 5, monthNameOf(timeStr.substring(3, 5))).toString()
            }
        } catch (e: Throwable) {}
        return formattedTime
    }

    /**
     * 将文本中的链接转换为可点击的Spannable
     * */
    fun linkifyText(
        isHtml: Boolean,
        text: String,
        onClick: ((s:String, v:View) -> Unit)?
    ): Spannable {
        // Newlines become <br /> before HTML parsing, because fromHtml would otherwise fold them
        // into spaces. A parse failure falls back to the raw text.
        val htmlText: CharSequence = try {
            if (isHtml) HtmlCompat.fromHtml(
                text.replace("\r\n", "<br />").replace("\n", "<br />"),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            ) else text
        } catch (t: Throwable) { text }
        // True when HTML parsing changed the text, ignoring spaces, meaning the input held markup
        // whose anchors already produced URLSpans.
        val isHtmlCovert = isHtml && (text.replace(" ", "") !=
                htmlText.toString().replace(" ", ""))

        val spannable = Spannable.Factory.getInstance().newSpannable(htmlText)
        // When markup was converted, the || short-circuits and Linkify is not run, so only the
        // HTML anchors become clickable. In plain text, Linkify must find at least one web URL for
        // any span to be replaced.
        if (isHtmlCovert || LinkifyCompat.addLinks(spannable, Linkify.WEB_URLS)) {
            var spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
            for (spanItem in spans) {
                var start = spannable.getSpanStart(spanItem)
                var end = spannable.getSpanEnd(spanItem)
                // Each URLSpan is swapped for a ClickableUrlSpan over the same range and with the
                // same flags, so clicks go to onClick with the span's URL.
                if (start < 0 || end <= start) continue
                val flag = spannable.getSpanFlags(spanItem)
                spannable.removeSpan(spanItem)
                spannable.setSpan(ClickableUrlSpan(
                    spanItem.url,
                    onClick
                ), start, end, flag)
            }
        }
        return spannable
    }

    /**
     * 根据附件信息生成msg2信息
     * */
    fun buildAttachmentMetaData(
        sender: HelpMessage,
        msgId: String,
        state: Message2.MessageState,
        time: Long,
        attachment: Attachment
    ): Message2? {
        try {
            // Missing width, height or size default to 1 and the other fields to empty strings, so
            // only the checks below decide whether a message is produced.
            val mime = attachment.contentType ?: ""
            val name = attachment.fileName ?: ""
            val content: Long? = attachment.size
            val size = content ?: 1
            val path = attachment.contentUrl ?: ""
            val full = attachment.height ?: 1
            val thumb = attachment.width ?: 1
            // image/ and video/ types become media messages; any other content type, including an
            // empty one, becomes a document.
            if (mime.startsWith("image/") || mime.startsWith("video/")) {
                // A blank contentUrl yields no media, and the method returns null.
                val media = if(path.isBlank() && "".isBlank()) {
                    null
                } else Attachment2(
                    path,
                    "",
                    full.toInt().coerceAtLeast(1),
                    thumb.toInt().coerceAtLeast(1),
                    mime
                )
                return Message2.factory.newMedia(
                    info = media ?: return null,
                    msgId = msgId,
                    userInfo = sender,
                    stateType = state,
                    time = time
                )
            } else {
                // A document needs a non-blank URL and a positive size. The URL is stored as id,
                // the file name as content, the size in timestamp and the MIME type in extra.
                val document = if((path.isBlank() && "".isBlank())
                    || size <= 0) {
                    null
                } else FeedbackRecord(
                    id = path,
                    title = "",
                    content = name,
                    timestamp = size,
                    extra = mime
                )
                return Message2.factory.newDocument(
                    info = document ?: return null,
                    msgId = msgId,
                    userInfo = sender,
                    stateType = state,
                    time = time
                )
            }
        } catch (t: Throwable) {
            // Any exception while reading the attachment gives null, so the caller saves nothing
            // for it.
            t.printStackTrace()
            return null
        }
    }

    @JvmName("getManualWorkTimeConfigOrDefault")
    fun getManualWorkTimeConfig(): SupportManualWorkTimeConfig {
        // The request is only started here, because enqueue is asynchronous. The first call of a
        // day still returns the stored or default config, and the fresh one appears on a later
        // call.
        val lastUpdateTime = NotificationPrefs.getLong(lastUpdateTimeKey, 0L)
        // 当天还没有更新过配置时重新拉取
        if (lastUpdateTime != DateUtil.getStartOfToday()) {
            loadManualWorkTimeConfig()
        }

        // Storage is read only when nothing is in memory, so a value from the network or an
        // earlier call is kept.
        if (manualWorkTimeConfig == null) {
            manualWorkTimeConfig = StorageManager.getInstance().get<SupportManualWorkTimeConfig>("MANUAL_WORK_TIME_CONFIG_KEY") as SupportManualWorkTimeConfig?
        }

        // 如果缓存里没有数据，就设置默认值
        if (manualWorkTimeConfig == null) {
            // Built-in default when neither the network nor storage supplied a config.
            // Calendar.DAY_OF_WEEK 1 and 7 are Sunday and Saturday, taken in GMT+8.
            val date = Calendar.getInstance()
            date.timeZone = TimeZone.getTimeZone("GMT+8:00")
            val week = date.get(Calendar.DAY_OF_WEEK).toString()
            // Weekend hours run from 9 to 18 hours after DateUtil.getStartOfToday(), and weekdays
            // from 8 to 22. Values are in seconds. Example: start of today S ms gives a weekday
            // pair [S/1000 + 28800, S/1000 + 79200].
            val businessTime = if (week == "1" || week == "7") {
                arrayOf(
                    arrayOf(
                        DateUtil.getStartOfToday() / 1000 + 9 * 3600, DateUtil.getStartOfToday() / 1000 + 18 * 3600))
            } else {
                arrayOf(
                    arrayOf(
                        DateUtil.getStartOfToday() / 1000 + 8 * 3600, DateUtil.getStartOfToday() / 1000 + 22 * 3600))
            }

            manualWorkTimeConfig = SupportManualWorkTimeConfig(
                in_time_success = "Terhubung dengan Admin. Respon layanan mungkin akan memerlukan waktu lebih lama bila sedang dalam waktu sibuk atau di luar jam operasional. Mohon maaf, Anda akan segera mendapat respon." +
                        "Silakan menceritakan detail pertanyaan Anda terlebih dahulu.",
                in_time_failed = "Maaf, gagal terhubung. <a href=\"nipspecial://switch_to_manual\">Klik ulang di sin" +
                        " i untuk menghubungi Admin</a>",
                no_in_time_success = "Kepada reseller Lumora, admin Lumora tersedia pada hari Senin -" +
                        " Jumat pukul <b>08.00</b> - <b>22.00</b>, Sabtu - Minggu dan hari libur pukul <b>09.00</b> - <b" +
                        ">18.00</b>\nSaat ini, belum ada admin Lumora yang bertugas. Pesan kamu akan segera dibalas pad" +
                        "a saat admin Lumora kembali bertugas. Terima kasih atas pengertiannya.",
                no_in_time_failed = "Maaf, jaringan tidak stabil. admin Lumora tersedia pada " +
                        "hari Senin - Jumat pukul <b>08.00</b> - <b>22.00</b>, Sabtu - Minggu dan hari libur pukul <b>0" +
                        "9.00</b> - <b>18.00</b>, <a href=\"nipspecial://switch_to_manual\">kakak bisa coba klik" +
                        " menghubungi Admin lagi di jam tersebut.</a>",
                no_in_time_replay = "Kepada reseller Lumora, admin Lumora tersedia p" +
                        "ada hari Senin - Jumat pukul <b>08.00</b> - <b>22.00</b>, Sabtu - Minggu dan hari libur pukul " +
                        "<b>09.00</b> - <b>18.00</b>\nSaat ini, belum ada admin Lumora yang bertugas. Pesan kamu akan" +
                        " segera dibalas pada saat admin Lumora kembali bertugas. Terima kasih atas pengertiannya.",
                business_time = businessTime)
        }

        val time = mutableListOf<Array<Long>>()
        // Every pair is moved onto today: the start keeps its time of day, and the end keeps the
        // original length.
        manualWorkTimeConfig!!.run {
            this.business_time?.forEach {
                val array = mutableListOf<Long>()
                if (it.size == 2) {
                    // 第一个必须是固定时间
                    val startTimestamp = it[0] * 1000
                    // A start already inside today (in milliseconds) is kept as is. Otherwise
                    // today's date part is joined with the start's time part, which assumes
                    // dateTimeFormat has one comma between date and time.
                    val first = if (startTimestamp >= DateUtil.getStartOfToday()
                        && startTimestamp < DateUtil.getStartOfToday() + 24 * 3600 * 1000) {
                        startTimestamp
                    } else {
                        (DateUtil.dateTimeFormat.format(startTimestamp).let { dateString ->
                            val reg1 = DateUtil.dateTimeFormat.format(DateUtil.getStartOfToday())
                                .split(",")[0]
                            val reg2 = dateString.split(",")[1]
                            DateUtil.dateTimeFormat.parse("$reg1,$reg2").time
                        })
                    }
                    // Stored back in seconds. The end is the new start plus the original span.
                    // Example: a stored pair [S0 + 28800, S0 + 79200] from an earlier day becomes
                    // [today's 08:00, today's 08:00 + 50400].
                    array.add(first / 1000)

                    // 第二个时间按照第一个时间+一个相对时间
                    array.add(array[0] + (it[1] - it[0]))
                }
                // A pair without exactly two values becomes an empty array, which isManualWorkTime
                // ignores.
                time.add(array.toTypedArray())
            }
        }

        // The normalised pairs replace the config's own array, so repeated calls keep them on
        // today and leave them unchanged.
        manualWorkTimeConfig!!.business_time = time.toTypedArray()
        return manualWorkTimeConfig!!
    }

    /**
     * 在网络线程中加载经销商信息并回调
     * */
    fun observeTicketEvents(callback: (ResellersInfoForSupport) -> Unit) {
        // The callback receives the result on the main thread; see ResellersInfoLoader for the
        // fallback values on failure.
        executeNetwork(ResellersInfoLoader(callback))
    }

    /**
     * 根据id更新数据库标志信息
     * */
    fun launchMessageStatusUpdate(msgId: String, status: Int): Job = ExecutorHolder.dispatcher
        .launch {
            // Runs the status write through ExecutorHolder.dispatcher and returns its Job, so a
            // caller can wait for or cancel it.
            putMetaDataExtrasStatus(msgId, status)
        }

    /**
     * 从数据库删除该消息
     * */
    suspend fun deleteMetaData(metaData: Message2) {
        withContext(SupportDao.dispatcher) {
            // Builds the removal keyed by the message's msgId on SupportDao's dispatcher.
            RemoveSupportByLocalId(metaData.msgId)
        }
    }

    /**
     * 保存metaData2到数据库
     * */
    suspend fun saveMetaDataToDatabase(
        ticketId: String, metaData: Message2
    ): Boolean {
        var supportEntity: SupportEntity?
        var changed = false
        val localId = metaData.msgId
        val type = metaData.type
        // The row is matched by local id first, then by service id. A row found by service id is
        // re-keyed to this msgId, and that alone counts as a change.
        supportEntity = SupportDao.fetchByLocalId(localId)
        if (supportEntity == null) {
            supportEntity = SupportDao.fetchByServiceId(localId)
            if (supportEntity != null) {
                supportEntity.localId = localId
                changed = true
            }
        }
        if (supportEntity != null) {
            val coverMetaData: String = supportEntity.bodyJson
            // An existing row keeps its original creation time: the incoming message is reordered
            // to the stored time before it is serialised.
            metaData.time = supportEntity.createTime

            // For media and documents, a state change or an unreadable stored JSON replaces the
            // whole body.
            if (type == Message2.MessageType.DocumentType ||
                type == Message2.MessageType.MediaType) {
                val prevMetaData = Message2.factory.fromJson(coverMetaData)
                if (prevMetaData == null) {
                    supportEntity.bodyJson = metaData.toJson()
                    changed = true
                } else if (prevMetaData.state != metaData.state) {
                    supportEntity.bodyJson = metaData.toJson()
                    changed = true
                } else {
                    // 判断是否只有件名和地址改变
                    var nMetaData: Message2? = null
                    // With the same state, only the media name and path, or the document id and
                    // title, are taken from the new message. A field is taken only when it differs
                    // and is not blank; everything else comes from the stored version. Example:
                    // stored path "" and new path "p" gives path "p" while keeping the stored
                    // width and height.
                    if (prevMetaData.type == metaData.type) {
                        if (prevMetaData.type == Message2.MessageType.MediaType) {
                            val prevMedia = requireNotNull(prevMetaData.media)
                            val newMeta = requireNotNull(metaData.media)
                            var nMedia: Attachment2? = null
                            var nName: String? = null
                            var nPath: String? = null
                            if (prevMedia.name != newMeta.name) {
                                if (!newMeta.name.isBlank()) {
                                    nName = newMeta.name
                                }
                            }
                            if (prevMedia.path != newMeta.path) {
                                if (!newMeta.path.isBlank()) {
                                    nPath = newMeta.path
                                }
                            }
                            if (nName != null || nPath != null) {
                                nMedia = Attachment2(
                                    name = if (nName == null || nName.isBlank()) prevMedia.name
                                    else nName,
                                    path = if (nPath == null || nPath.isBlank()) prevMedia.path
                                    else nPath,
                                    width = prevMedia.width,
                                    height = prevMedia.height,
                                    mimeType = prevMedia.mimeType
                                )
                                nMetaData = prevMetaData.apply {
                                    media = nMedia
                                }
                            }
                        } else if (prevMetaData.type == Message2.MessageType.DocumentType) {
                            val prevPdf = requireNotNull(prevMetaData.document)
                            val newPdf = requireNotNull(metaData.document)
                            var nId: String? = null
                            var nTitle: String? = null
                            var nDocument: FeedbackRecord? = null
                            if (prevPdf.id != newPdf.id) {
                                if (!newPdf.id.isBlank()) {
                                    nId = newPdf.id
                                }
                            }
                            if (prevPdf.title != newPdf.title) {
                                if (!newPdf.title.isBlank()) {
                                    nTitle = newPdf.title
                                }
                            }
                            if (nId != null || nTitle != null) {
                                nDocument = FeedbackRecord(
                                    id = if (nId == null || nId.isBlank()) prevPdf.id
                                    else nId,
                                    title = if (nTitle == null || nTitle.isBlank()) prevPdf.title
                                    else nTitle,
                                    content = prevPdf.content,
                                    timestamp = prevPdf.timestamp,
                                    extra = prevPdf.extra
                                )
                                nMetaData = prevMetaData.apply {
                                    document = nDocument
                                }
                            }
                        }
                    }
                    // Written only when the merged JSON differs from the stored text, so repeated
                    // syncs of the same comment return false.
                    val nMsg = (nMetaData ?: prevMetaData).toJson()
                    if (coverMetaData != nMsg) {
                        changed = true
                        supportEntity.bodyJson = nMsg
                    }
                }
            } else if (type == Message2.MessageType.RateType) {
                // Any non-zero retries value is copied and counts as a change, even when the
                // stored rateValue is already the same.
                val retries = metaData.retries
                if (retries != 0) {
                    changed = true
                    supportEntity.rateValue = retries
                }
                val nMsg: String = metaData.toJson()
                if (coverMetaData != nMsg) {
                    changed = true
                    supportEntity.bodyJson = nMsg
                }
            } else if (type == Message2.MessageType.FaqAnswerType) {
                // An unreadable stored FAQ answer stops the method and returns false, and nothing
                // is written.
                val prevMetaData = Message2.factory.fromJson(coverMetaData)
                if (prevMetaData == null) return false
                // Answers showing feedback are rewritten only on a state change. Others are
                // rewritten on every call.
                if (requireNotNull(metaData.faqAnswer).showFeedback) {
                    if (prevMetaData.state != metaData.state) {
                        supportEntity.bodyJson = metaData.toJson()
                        changed = true
                    }
                } else {
                    changed = true
                    supportEntity.bodyJson = metaData.toJson()
                }
            } else {
                val nMsg: String = metaData.toJson()
                if (coverMetaData != nMsg) {
                    changed = true
                    supportEntity.bodyJson = nMsg
                }
            }
        } else {
            // A new row takes the message's own time and retries and is always written.
            val time: Long = metaData.time
            val value: Int = metaData.retries
            val nMsg: String = metaData.toJson()
            supportEntity = SupportEntity(
                ticketId = ticketId,
                localId = localId,
                createTime = time,
                bodyJson = nMsg,
                rateValue = value
            )
            changed = true
        }
        // The row is written only when something changed, and that same flag is returned so
        // callers can tell whether the list needs a reload.
        if (changed) {
            SupportDao.put(supportEntity)
        }
        return changed
    }

    /**
     * 根据id更新数据库标志信息
     * */
    suspend fun putMetaDataExtrasStatus(id: String, status: Int) {
        // Looks up by local id, then by service id. A missing row or an unchanged status writes
        // nothing.
        var local = SupportDao.fetchByLocalId(id)
        if (local == null) {
            local = SupportDao.fetchByServiceId(id)
        }
        local ?: return
        if (local.extraStatus == status) return
        local.extraStatus = status
        SupportDao.put(local)
    }

    /**
     * 在IO线程中处理数据库条目
     * */
    suspend fun buildTicketSummary(list: List<SupportEntity>, checkJson: Boolean): QuestionSession =
        withContext(Dispatchers.IO) {
            // Switches to Dispatchers.IO and passes checkJson through as traverseTicketDatabase's
            // isRefresh flag.
            traverseTicketDatabase(list, checkJson)
        }

    /**
     * 拉取人工客服工作时间配置
     * */
    fun loadManualWorkTimeConfig() {
            // While a request is in flight, later calls return at once; configLoading is cleared
            // by the callback or by the cached branch below.
            if (configLoading) {
                return
            }
            configLoading = true

            // 每天更新一次
            val lastUpdateTime = NotificationPrefs.getLong(lastUpdateTimeKey, 0L)
            // 当天已更新时直接读取缓存
            if (lastUpdateTime != DateUtil.getStartOfToday()) {
                val service = ApiClient.Main[ResellerApi::class]
                val call = service.resellersInfo()
                val callback = ManualWorkTimeCallback()
                // enqueue returns immediately; the result arrives in ManualWorkTimeCallback, which
                // updates manualWorkTimeConfig and clears configLoading.
                call.enqueue(callback)
            } else {
                // Already updated today: the stored config is read synchronously and the flag
                // cleared in the same call.
                manualWorkTimeConfig =
                    StorageManager.getInstance().get<SupportManualWorkTimeConfig>("MANUAL_WORK_TIME_CONFIG_KEY")
                        as SupportManualWorkTimeConfig?
                configLoading = false
            }
    }

    /**
     * 用远程的id信息更新本地信息
     */
    suspend fun updateMetaDataServiceId(ticketId: String, metaData: Message2, serviceId: String) {
        // Upserts the row by local id. The body, time and retries are overwritten from the
        // message, so the stored row matches what the caller holds.
        var supportEntity = SupportDao.fetchByLocalId(metaData.msgId)
        if (supportEntity == null) {
            supportEntity = SupportEntity(
                ticketId = ticketId,
                localId = metaData.msgId,
                createTime = metaData.time,
                bodyJson = metaData.toJson(),
                netServiceId = serviceId,
                rateValue = metaData.retries
            )
        } else {
            supportEntity.apply {
                bodyJson = metaData.toJson()
                createTime = metaData.time
                rateValue = metaData.retries
            }
        }
        // Once the service id is set, fetchByServiceId lookups in saveMetaDataToDatabase,
        // putMetaDataExtrasStatus and getMetaDataById find this row by the server's id.
        supportEntity.netServiceId = serviceId
        SupportDao.put(supportEntity)
    }

    /**
     * 根据id从数据库中取得metaData
     * */
    suspend fun getMetaDataById(id: String) :Message2? {
        // Tries the local id first, then the service id. It returns null when neither row exists
        // or the stored JSON cannot be parsed.
        val local = SupportDao.fetchByLocalId(id) ?:
        SupportDao.fetchByServiceId(id) ?: return null
        val msgItem = local.bodyJson
        return Message2.factory.fromJson(msgItem)
    }

    /**
     * 将工单评论转换为消息并保存到数据库
     * */
    suspend fun buildCommentMetaData(
        ticketId: String,
        commentId: String,
        htmlText: String,
        attachmentId: SupportMessage
    ): Boolean {
        // A missing creation date falls back to the current time.
        val messageTime: Long = attachmentId.createdAt?.time ?: System.currentTimeMillis()
        val newTime: Message2.MessageState = Message2.MessageState.SuccessState.instance
        val isMySelf: Boolean
        val agent: User? = attachmentId.author
        // With an author present, any non-agent counts as the current user. Without one, the
        // comment's author id is compared with CommentRepository.currentUserId, and -1 stands in
        // for a missing id.
        if (agent != null) {
            isMySelf = !agent.isAgent
        } else {
            isMySelf = CommentRepository.currentUserId != null &&
                    CommentRepository.currentUserId == (attachmentId.comment?.let { it.authorId ?: -1L }
                        ?: attachmentId.commentResponse?.authorId
                        ?: -1L)
        }
        val sender = if (isMySelf) {
            HelpMessage(HelpMessage.SenderType.MySelfSender.instance, "")
        } else {
            val author: User? = attachmentId.author
            HelpMessage(
                HelpMessage.SenderType.ManualSender.instance,
                author?.name ?: "")
        }
        // Attachments are read only from commentResponse.
        val attachments = attachmentId.commentResponse?.attachments.orEmpty()

        // With no attachments, the comment is stored as one text entry under commentId, with
        // originalText shown when present. A blank htmlText stores nothing and returns false.
        if (attachments.isEmpty()) {
            val body: String = attachmentId.originalText ?: htmlText
            val textRecord: TextTriple? =
                if (htmlText.isBlank()) null
                else TextTriple(key = htmlText, label = body, value = null)
            val metaData = Message2.factory.newText(
                info = textRecord ?: return false,
                msgId = commentId,
                userInfo = sender,
                stateType = newTime,
                time = messageTime
            )
            return saveMetaDataToDatabase(ticketId, metaData)
        }
        // Another participant's comment with attachments gives its text under commentId, then each
        // attachment under "<commentId>_<index>". If the text is blank, the method returns false
        // before any attachment is handled.
        if (!isMySelf) {
            val body: String = attachmentId.originalText ?: htmlText
            val textRecord: TextTriple? =
                if (htmlText.isBlank()) null
                else TextTriple(key = htmlText, label = body, value = null)
            val metaData = Message2.factory.newText(
                info = textRecord ?: return false,
                msgId = commentId,
                userInfo = sender,
                stateType = newTime,
                time = messageTime
            )
            var saved = saveMetaDataToDatabase(ticketId, metaData)
            attachments.forEachIndexed { index, attachment ->
                val order = (index + 1) * 5
                // Each attachment is placed (index + 1) × 5 ms after the text, so it sorts after
                // it. Example: index 0 at +5 ms, index 1 at +10 ms.
                val attachmentMetaData = buildAttachmentMetaData(
                    sender = sender,
                    msgId = "${commentId}_${index}",
                    state = newTime,
                    time = messageTime + order,
                    attachment = attachment
                )
                // True when the text or any one attachment caused a write.
                if (attachmentMetaData != null && saveMetaDataToDatabase(ticketId, attachmentMetaData)) {
                    saved = true
                }
            }
            return saved
        }
        // The current user's own comment with attachments stores only the first attachment, under
        // commentId itself and with no text entry.
        val metaData = buildAttachmentMetaData(
            sender = sender,
            msgId = commentId,
            state = newTime,
            time = messageTime,
            attachment = attachments.first()
        ) ?: return false
        return saveMetaDataToDatabase(ticketId, metaData)
    }
}
