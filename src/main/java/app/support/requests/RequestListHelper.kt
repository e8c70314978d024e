/*
 * Builds rows for the support request list by pairing each remote request with either its latest
 * remote comment or the newest local message that has displayable text. addLocalData drives the
 * loop and calls checkLocalDataTextIsEmpty, which steps back through older local messages.
 * Database lookups run on SupportDao.dispatcher. Rows are grouped by requestDataCache, sorted
 * newest first within each group, and end with two filler rows.
 */
package app.support.requests

import android.text.TextUtils
import base.BaseAction
import app.chat.Message2
import com.fenreto.feature.database.data.SupportEntity
import app.support.database.SupportDao
import java.util.Date
import kotlinx.coroutines.withContext
import app.support.ZendeskSupportManager
import app.support.ticket.TicketRequestComment
import zendesk.support.Comment
import zendesk.support.Request

class RequestListHelper : BaseAction() {
    companion object {
        /**
         * Shared by all instances; RequestListLoadCallback only handles a response whose key still
         * equals this value, so stale loads are dropped.
         */
        var activeKey = ""
    }

    suspend fun addLocalData(sourceList: ArrayList<Request>): ArrayList<TicketRequestComment> {
        val requestList = ArrayList<TicketRequestComment>()
        sourceList.forEach { r ->
            if (r == null) return@forEach
            // Starting offset for the backward search of local messages; each recursive step adds
            // one, so lookups use 2, 3, 4 and so on.
            val offset = 2L
            val ticketId = r.id.toString()
            var data: SupportEntity? = withContext(SupportDao.dispatcher) { ZendeskSupportManager.fetchLastMsgByTicketId(ticketId) }
            if (data != null) {
                val lastCommentId = r.lastComment?.id.toString()
                val hasSid = withContext(SupportDao.dispatcher) { ZendeskSupportManager.checkSuport(lastCommentId) }
                // True when checkSuport does not find the remote last comment id and that comment
                // is at or after the local message; a missing comment counts as time 0.
                val p0 = !hasSid && (r.lastComment?.createdAt?.time ?: 0L) >= data.createTime
                // a newer remote comment with text is shown instead of the local data
                if (p0 && !TextUtils.isEmpty(ZendeskSupportManager.formatCommentText(r.lastComment))) {
                    requestList.add(TicketRequestComment(r, r.lastComment))
                    return@forEach
                }
                // Otherwise data becomes the newest local message with non-empty text; null falls
                // through to the remote comment below.
                data = checkLocalDataTextIsEmpty(data, r, offset)
            }
            if (data == null) {
                requestList.add(TicketRequestComment(r, r.lastComment))
            } else {
                val message = Message2.factory.fromJson(data.bodyJson)
                //message warning
                val state = if (message?.state == Message2.MessageState.SendingState) {
                    2
                } else if (message?.state == Message2.MessageState.FailState) {
                    1
                } else 0
                val tempComment = Comment()
                // Structured types keep the raw JSON body; other types show display text only when
                // needsReply is true.
                tempComment.body = if (message?.type == Message2.MessageType.RateType ||
                        message?.type == Message2.MessageType.ProductType ||
                        message?.type == Message2.MessageType.OrderType ||
                        message?.type == Message2.MessageType.MediaType ||
                        message?.type == Message2.MessageType.DocumentType ||
                        message?.type == Message2.MessageType.TextType)
                    data.bodyJson
                else if (message != null && message.needsReply()) message.getDisplayText() else ""
                tempComment.createdAt = Date(data.createTime)
                requestList.add(TicketRequestComment(r, tempComment, state))
            }
        }
        val hasDataList = ArrayList<TicketRequestComment>()
        val noDataList = ArrayList<TicketRequestComment>()
        requestList.forEach { item ->
            val cache = ZendeskSupportManager.requestDataCache[item.request.id]
            // Rows are split by the request's requestDataCache entry; the first group is always
            // emitted before the second, whatever the dates.
            if (cache?.size ?: 0 > cache?.page ?: 0) hasDataList.add(item)
            else noDataList.add(item)
        }
        val results = ArrayList<TicketRequestComment>()
        // Swapping the arguments to compareValues gives newest first, with null dates last.
        results.addAll(hasDataList.sortedWith(Comparator { o1, o2 ->
            compareValues(o2.comment?.createdAt, o1.comment?.createdAt)
        }))
        results.addAll(noDataList.sortedWith(Comparator { o1, o2 ->
            compareValues(o2.comment?.createdAt, o1.comment?.createdAt)
        }))
        // Appended after sorting, so the two filler rows always end the list.
        repeat(2) { results.add(TicketRequestComment(Request(), null, null, true)) }
        return results
    }

    /**
     * Returns q when its message yields text, otherwise recurses on the older entity fetched with
     * offset, adding one each step; returns null when a newer remote comment with text wins or no
     * older entity exists.
     */
    suspend fun checkLocalDataTextIsEmpty(q: SupportEntity, r: Request, offset: Long?): SupportEntity? {
        val lastCommentId = r.lastComment?.id.toString()
        val hasSid = withContext(SupportDao.dispatcher) { ZendeskSupportManager.checkSuport(lastCommentId) }
        val p0 = !hasSid && (r.lastComment?.createdAt?.time ?: 0L) >= q.createTime
        if (p0) if (!TextUtils.isEmpty(ZendeskSupportManager.formatCommentText(r.lastComment))) return null
        val message = Message2.factory.fromJson(q.bodyJson)
        val lastComment = Comment().apply {
            this.body = if (message?.type == Message2.MessageType.RateType ||
                    message?.type == Message2.MessageType.ProductType ||
                    message?.type == Message2.MessageType.OrderType ||
                    message?.type == Message2.MessageType.MediaType ||
                    message?.type == Message2.MessageType.DocumentType ||
                    message?.type == Message2.MessageType.TextType)
                q.bodyJson
            else if (message != null && message.needsReply()) message.getDisplayText() else ""

        }
        return if (!TextUtils.isEmpty(ZendeskSupportManager.formatCommentText(lastComment))) q else {
            val entity = withContext(SupportDao.dispatcher) { ZendeskSupportManager.fetchLastMsgByOffsetCacheKey(q, offset ?: 2L) }
            if (entity == null) return null
            return checkLocalDataTextIsEmpty(entity, r, (offset ?: 2L) + 1)
        }
    }
}
