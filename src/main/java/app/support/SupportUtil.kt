package app.support

import android.os.Looper
import app.chat.Message2
import app.core.AppContext
import app.solraren.MediaHelper
import app.solraren.executeNetwork
import app.solraren.getMainHandler
import app.download.EventBus
import app.message.SupportMessage
import app.network2.ApiClient
import app.reseller.ResellerApi
import app.ticket.TicketFetchEvent
import com.fenreto.feature.support.network.response.ResellersInfoForSupportExpression
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SupportUtil {

    /**
     * Директория для сохранения файлов поддержки.
     */
    private val mSupportDir by lazy {
        val baseDir = AppContext.context().getExternalFilesDir(null)
        val privateDir = File(baseDir, "support")
        privateDir.mkdirs()
        privateDir.absolutePath
    }

    /**
     * Директория для документов поддержки.
     */
    private val mSupportDocumentDir by lazy {
        val privateDir = File(mSupportDir, "document")
        privateDir.mkdirs()
        privateDir.absolutePath
    }

    /**
     * Ожидающие загрузки документов по URL.
     */
    private val pendingDownloads by lazy { HashMap<String, HashSet<DownloadObject>>() }

    /**
     * URL, загрузка которых уже запущена.
     */
    private val pendingUrls by lazy { HashSet<String>() }

    // Преобразование сообщений Zendesk в метаданные; возвращает true, если что-то было добавлено
    suspend fun convertZendeskToMetaData(zendeskMessages: List<SupportMessage>, ticketId: String): Boolean =
        withContext(Dispatchers.IO) {
            var isMessageAdded = false
            zendeskMessages.forEach { message ->
                val messageTimestamp = (message.timestamp ?: 0L).toString()
                val comment = message.comment
                // A present comment with a null body yields "" and is skipped; the response body
                // is read only when there is no comment.
                val messageBody = (if (comment != null) comment.body else message.commentResponse?.body)
                    ?: ""
                if (messageBody.isBlank() || messageBody == "nip_create_ticket_desc") return@forEach
                val mTRuleResult = parseAutomatMessage(messageBody, message)
                // A matched rule without a message drops the message instead of storing it as a
                // plain comment.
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
            // True if at least one message was saved.
            isMessageAdded
        }

    fun putMetaDataExtrasStatus(messageId: String, status: Int) {
        // Fire-and-forget: the caller neither waits for nor sees the result of the update.
        CoroutineScope(Dispatchers.IO).launch {
            updateMetaDataExtrasStatus(messageId, status)
        }
    }

    class RegisterDocumentRunnable(
        private val messageId: String,
        private val ticketId: String,
        private val url: String,
        private val fileName: String
    ) : Runnable {
        override fun run() {
            // A blank id or URL cannot be downloaded: the message gets status 2 and listeners are
            // told to refetch the ticket.
            if (messageId.isBlank() || ticketId.isBlank() || url.isBlank()) {
                SupportUtil.putMetaDataExtrasStatus(messageId, 2)
                val event = TicketFetchEvent(ticketId)
                // Listeners always run on the main thread, either directly or via the main
                // handler.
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
            val pendingDownloadTicketMetaData = SupportUtil.pendingDownloads[url] ?: HashSet()
            pendingDownloadTicketMetaData.add(SupportUtil.DownloadObject(ticketId, messageId))
            SupportUtil.pendingDownloads[url] = pendingDownloadTicketMetaData
            // add() returns false once a URL has started, so each URL is downloaded at most once
            // while every ticket/message pair still queues under it.
            if (SupportUtil.pendingUrls.add(url)) {
                executeNetwork(DocumentDownloadTask(fileName, url))
            }
        }
    }

    /**
     * Вспомогательный класс для скачивания документов.
     */
    private class DocumentDownloadTask(private val fileName: String, private val url: String) : () -> Unit {

        override fun invoke() {
            val baseDir = File(mSupportDocumentDir)
            val file = File(baseDir, fileName)
            val filePath = file.absolutePath
            if (!isInsideDir(baseDir, file)) {
                notifyDownloadFinished(url, false, filePath)
                return
            }
            // An existing file counts as a successful download and is not fetched again.
            if (file.exists()) {
                notifyDownloadFinished(url, true, filePath)
            } else {
                // Пытаемся скачать файл в определенное место
                val savedFile = MediaHelper.downloadIn(url, file.absolutePath, null).file
                notifyDownloadFinished(url, savedFile != null, filePath)
            }
        }

        private fun isInsideDir(dir: File, file: File): Boolean {
            return try {
                val basePath = dir.canonicalPath
                // The separator is appended so a sibling such as "document2" does not pass the
                // prefix test; canonical paths resolve ".." in fileName, and any IOException
                // counts as outside.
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
        override fun run() {
            // Throws IllegalArgumentException if the event is null.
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
        override fun invoke() {
            val info = ResellersInfoForSupport()
            var error: Throwable? = null
            try {
                val response: ResellersInfoForSupportExpression? = ApiClient.instance
                    .create(ResellerApi::class)
                    .resellersInfoForSupport()
                    .execute()
                    .body
                val ordersCount = response?.data?.relatedOrderCount ?: 0
                info.ordersCount = ordersCount
                info.hasOrders = ordersCount > 0
                // A missing flag counts as having products, while a missing count gives
                // ordersCount 0 and hasOrders false.
                info.hasProducts = response?.data?.hasRelatedProducts ?: true
            } catch (e: Throwable) {
                error = e
            }
            // Результат всегда передаётся в главном потоке, ошибка пробрасывается после этого
            if (Looper.myLooper() != Looper.getMainLooper()) {
                getMainHandler().post(CallbackRunnable(callback, info))
            } else {
                callback(info)
            }
            if (error != null) {
                throw RuntimeException(error)
            }
        }
    }
}
