/*
 * Receives the result of a request-list load and turns it into list rows. On error it
 * reinitializes Zendesk, logs a failure event and reports failure with code -1. On success, and
 * only if its key is still RequestListHelper.activeKey, it launches a coroutine on
 * ExecutorHolder.dispatcher that updates states and prunes caches, filters out unwanted requests,
 * builds rows through RequestListHelper.addLocalData, then delivers them on the main thread and
 * logs success.
 */
package app.support.requests

import android.os.Bundle
import android.os.Looper
import app.support.database.ExecutorHolder
import app.solraren.getMainHandler
import kotlinx.coroutines.launch
import app.statistics.StatisticsReporter
import app.support.ZendeskSupportManager
import app.support.ticket.TicketRequestComment
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.support.Request
import zendesk.support.RequestStatus

internal class RequestListLoadCallback(private val key: String, private val clearCache: Boolean, private val helper: RequestListHelper,
                                       private val callback: (Boolean, Int, String, List<TicketRequestComment>?) -> Unit) : ZendeskCallback<List<Request>>() {
    override fun onError(error: ErrorResponse?) {
        ZendeskSupportManager.initZendesk()
        val bundle = Bundle().apply {
            putString("about", "end")
            putString("result", "fail")
            putString("message", error?.reason ?: error.toString())
        }
        StatisticsReporter.logFirebaseEvent("load_request_list", bundle = bundle)
        // An error without a reason is reported with an empty message.
        callback(false, -1, error?.reason ?: "", null)
    }

    override fun onSuccess(result: List<Request>?) {
        val requests = result as List<Request>?
        if (RequestListHelper.activeKey == key) {
            ZendeskSupportManager.apply {
                ExecutorHolder.dispatcher.launch {
                    updateRequestStates(requests)
                    pruneSupportCache(requests)
                    pruneFaqCache(requests)
                    // Only a load that asked to clear the cache rewrites the stored requests.
                    if (clearCache) updateRequests(requests, true, null)
                    val filterList = arrayListOf<Request>()
                    requests?.forEach {
                        if (it == null) return@forEach
                        val r1 = it.subject?.contains("within_3_days") ?: false
                        // Drops requests whose subject contain "within_3_days",
                        // requests listed as closed, and requests with Closed status.
                        if (!r1 && !getClosedTicketIds().containsKey(it.id) && it.status != RequestStatus.Closed) filterList.add(it)
                    }
                    val list = helper.addLocalData(filterList)
                    // The callback always runs on the main thread: posted when the coroutine is on
                    // another looper, called directly otherwise.
                    if (Looper.myLooper() != Looper.getMainLooper()) getMainHandler().post {
                        callback(true, 0, "", list)
                    } else callback(true, 0, "", list)
                    val bundle = Bundle().apply {
                        putString("about", "end")
                        putString("result", "success")
                    }
                    StatisticsReporter.logFirebaseEvent("load_request_list", bundle = bundle)
                }
            }
        }
    }
}
