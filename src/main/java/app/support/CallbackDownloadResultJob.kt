/*
 * Applies the outcome of a download batch to its chat messages, then tells event-bus listeners
 * which tickets changed. Each download's message gets a status update. When isEnabled is true, its
 * stored document or media record is also rebuilt with the local path and saved. Ticket ids go
 * into a set so each ticket receives one TicketFetchEvent, delivered on the main thread either
 * directly or through DownloadResultNotifier.
 */
package app.support

import android.os.Looper
import app.chat.Attachment2
import app.chat.FeedbackRecord
import app.chat.Message2.MessageType
import app.solraren.getMainHandler
import app.ticket.TicketFetchEvent
import app.download.EventBus as EventBusHelper

class CallbackDownloadResultJob(
    private val set: HashSet<SupportUtil.DownloadObject>, private val isEnabled: Boolean, private val groupId: String,
) {
    suspend operator fun invoke() {
        // All message updates finish before any event is sent. A missing document or media object
        // makes requireNotNull throw, which ends the job before any notification.
        hashSetOf<String>().let { ticketIds ->
            for (item in set) {
                ticketIds.add(item.ticketId)
                // Takes status 0 plus the record rewrite, or status 2 with the stored records left
                // as they are.
                if (this.isEnabled) {
                    SupportUtil.launchMessageStatusUpdate(item.msgId, 0)
                    // The job's groupId (the local file path) wins; a blank one falls back to the
                    // path already on the document or media.
                    var groupIdLocal = this.groupId
                    SupportUtil.getMetaDataById(item.msgId)?.let { msgMetaLocal ->
                        if (msgMetaLocal.type == MessageType.DocumentType) {
                            requireNotNull(msgMetaLocal.document).let { doc ->
                                if (groupIdLocal.isNullOrBlank()) {
                                    groupIdLocal = doc.title
                                }

                                msgMetaLocal.document = FeedbackRecord(doc.id, groupIdLocal, doc.content, doc.timestamp, doc.extra)
                            }
                        } else if (msgMetaLocal.type == MessageType.MediaType) {
                            requireNotNull(msgMetaLocal.media).let { media ->
                                if (groupIdLocal.isNullOrBlank()) {
                                    groupIdLocal = media.path
                                }

                                msgMetaLocal.media = Attachment2(media.name, groupIdLocal, media.width, media.height, media.mimeType)
                            }
                        } else {
                            // Only document and media messages are stored again
                            return@let
                        }

                        SupportUtil.saveMetaDataToDatabase(item.ticketId, msgMetaLocal)
                    }
                } else {
                    SupportUtil.launchMessageStatusUpdate(item.msgId, 2)
                }
            }

            for (ticketId in ticketIds) {
                TicketFetchEvent(myTicketId = ticketId).let { ticketFetchEvent ->
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        getMainHandler().post(DownloadResultNotifier(ticketFetchEvent))
                    } else {
                        EventBusHelper.listeners[TicketFetchEvent::class.java.name]?.let { listenerList ->
                            for (listener in listenerList) {
                                listener.invoke(ticketFetchEvent)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posted form of the listener loop below; it reads the listener list when run() executes, not
     * when it is posted.
     */
    class DownloadResultNotifier(
        private val event: TicketFetchEvent
    ) : Runnable {
        override fun run() {
            requireNotNull(event)
            EventBusHelper.listeners[TicketFetchEvent::class.java.name]?.let { listenerList ->
                for (listener in listenerList) {
                    listener.invoke(event)
                }
            }
        }
    }
}
