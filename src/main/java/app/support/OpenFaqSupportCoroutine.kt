/*
 * Opens the support ticket for a target id, or creates one. It validates the inputs, derives
 * default params JSON and a sub-flow list, then guards against concurrent opens with
 * ZendeskSupportManager.isPolling. It first looks for a known request id in two caches and
 * navigates straight to the request screen on a hit. Otherwise it shows the loading page, fetches
 * the user's requests, and either opens a matching ticket or hands off to submitFaqSupportTicket.
 * Each outcome calls the listener with success, a flag and a request id, and is also tracked.
 */
package app.support

import android.os.Looper
import bundles.BundleFactory
import common.LoadingPage
import app.download.EventBus
import appcontext.AppContextHolder
import app.solraren.getMainHandler
import app.event.DismissLoadingActivityEvent
import app.resources.R
import app.statistics.StatisticsReporter
import popup.PopupDialog
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import faq.FaqFlowResolver
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import nav.routes.RouteNavigator
import org.activiti.bpmn.model.FlowNode
import org.json.JSONObject
import zendesk.support.Request
import zendesk.support.RequestStatus
import zendesk.support.Support

suspend fun openFaqSupport(
    fromWeb: Boolean,
    ticketTitle: String?,
    targetId: String?,
    ticketType: String?,
    ticketSub: java.util.ArrayList<String>?,
    paramsJson: String?,
    extrasJson: String?,
    from: String?,
    openSupportList: Boolean? = true,
    needBackToHome: Boolean? = false,
    listener: ((Boolean, Boolean, String) -> Unit)?
) {
    // Both a target id and a ticket type are required, and this failure returns before isPolling
    // is touched.
    if( targetId.isNullOrBlank() || ticketType.isNullOrBlank()){
        listener?.invoke(false, false, "")
        ZendeskSupportManager.trackOpenTicketResult(false, "none", false, "param is null")
        return
    }


    var newParamsJson = paramsJson
    // Only order and product types get a default params JSON. For example, type "order" with
    // target "123" gives {"order_id":"123"}, while other types keep the null or blank value.
    if(newParamsJson.isNullOrBlank()){
        if(ticketType == "order"){
            newParamsJson = "{\"order_id\":\"${targetId}\"}"
        }
        if( ticketType == "product"){
            newParamsJson = "{\"product_id\":\"${targetId}\"}"
        }
    }



    // Copies the caller's list so the additions below never change it.
    val newSubList = ArrayList<String>()
    if (ticketSub != null){
        newSubList.addAll(ticketSub)
    }
    if(newSubList.isEmpty()){
        // Sub flows configured on the start event of the ticket type's flow
        val subList = suspendCoroutine<List<String>> { continuation ->
            val resolver = FaqFlowResolver.getInstance()
            val subFlows = ArrayList<String>()
            val startEvent = resolver.findStartEvent(ticketType ?: "")
            // The first item of the property result is the comma-separated text, and a start event
            // that is not a FlowNode is passed as null.
            val subFlowText = resolver.getPropertyResult(startEvent as? FlowNode, "sub_flows").first
            // "a,,b" splits into a, an empty part and b, and the empty part is dropped to give [a,
            // b]. Parts are not trimmed, so " b" stays as written.
            val parts = subFlowText?.split(",")
            for (part in parts ?: emptyList()) {
                if (!part.isBlank()) {
                    subFlows.add(part)
                }
            }
            // The continuation is resumed inside the block, so suspendCoroutine returns the list
            // at once without a real suspension.
            continuation.resume(subFlows)
        }
        // With no configured sub flows, only order tickets fall back to "order_everytime", and
        // other types keep an empty list.
        if(subList.isEmpty()){
            if(ticketType == "order") {
                newSubList.add("order_everytime")
            }
        }else{
            newSubList.addAll(subList)
        }
    }


    // A call made while another open is running fails without changing the flag, because the
    // running call is the one that clears it.
    if(ZendeskSupportManager.isPolling){
        listener?.invoke(false, false, "")
        ZendeskSupportManager.trackOpenTicketResult(false, "none", false, "is opening")
        return

    }else{
        ZendeskSupportManager.isPolling = true
    }

    ZendeskSupportManager.setupJwtIdentity(false)

    val provider = Support.INSTANCE.provider()?.requestProvider()
    // Without a request provider, initZendesk is called, an error toast is shown, and the guard is
    // cleared. Showing the toast is wrapped, so a failure there does not skip the reset.
    if (provider == null) {
        ZendeskSupportManager.initZendesk()
        val weakContext = AppContextHolder.getContext()
        val dialog = PopupDialog.create(weakContext, weakContext.getString(R.string.zendesk_my_tickets_error_action), 1)
        runCatching {
            dialog.toast.show()
        }
        ZendeskSupportManager.isPolling = false
        listener?.invoke(false, false, "")
        ZendeskSupportManager.trackOpenTicketResult(false, "none", false, "provider is null")

        return
    }
    // Analytics bundle of type "cs" that is logged only on web-originated paths below.
    val eventPostcard = BundleFactory.create("type", "cs")
    eventPostcard.putString("from_web", fromWeb.toString())

    // Each key of the extras object is copied as a string value, and malformed JSON throws in the
    // constructor, so no extras are added.
    if(extrasJson.isNullOrBlank() == false){
        runCatching {

            val jsonObject = JSONObject(extrasJson)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                eventPostcard.putString(key, jsonObject.optString(key))
            }
        }
    }
    // The request id cache is checked before the FAQ cache, and the first entry whose key equals
    // the target id and whose value is non-blank wins, skipping the fetch and the loading page.
    val entries = ZendeskSupportManager.getRequestIdCache()
    for (entry in entries) {
        val aa = entry.key
        val bb = entry.value
        if (aa == targetId &&
            !bb.isNullOrBlank() ) {
            val routerNavigator = RouteNavigator.buildPostcard("/zendesk/request")
                .withString("requestId", bb)
                .withString("from", from)
                .withBoolean("open_support_list_first", openSupportList ?: true)
                .withBoolean("need_back_to_home", needBackToHome ?: false)
                .withString("ticket_type", ticketType)
                .withStringArrayList("ticket_sub", newSubList)
                .withString("ticket_target_id", targetId)
                .withString("params_json", newParamsJson)

            routerNavigator.navigation()
            ZendeskSupportManager.isPolling = false
            // The event is logged only for web opens and never for within_3_days tickets;
            // is_create "false" marks an existing ticket.
            if (fromWeb && ticketType != "within_3_days") {
                eventPostcard.putString("is_create", "false")
                eventPostcard.putString("wo_id", bb)


                StatisticsReporter.logFirebaseEvent("button_click", eventPostcard)
            }
            listener?.invoke(true, false, bb)
            ZendeskSupportManager.trackOpenTicketResult(true, bb, false, "")

            return
        }
    }
    // Same lookup and navigation as above, used only when the request id cache has no usable
    // entry.
    val faqEntries = ZendeskSupportManager.getFaqRequestIdCache()
    for (entry in faqEntries) {
        val aa = entry.key
        val bb = entry.value
        if (aa == targetId &&
            !bb.isNullOrBlank() ) {
            val routerNavigator = RouteNavigator.buildPostcard("/zendesk/request")
                .withString("requestId", bb)
                .withString("from", from)
                .withBoolean("open_support_list_first", openSupportList ?: true)
                .withBoolean("need_back_to_home", needBackToHome ?: false)
                .withString("ticket_type", ticketType)
                .withStringArrayList("ticket_sub", newSubList)
                .withString("ticket_target_id", targetId)
                .withString("params_json", newParamsJson)


            routerNavigator.navigation()
            ZendeskSupportManager.isPolling = false
            if (fromWeb && ticketType != "within_3_days") {
                eventPostcard.putString("is_create", "false")
                eventPostcard.putString("wo_id", bb)

                StatisticsReporter.logFirebaseEvent("button_click", eventPostcard)
            }
            listener?.invoke(true, false, bb)
            ZendeskSupportManager.trackOpenTicketResult(true, bb, false, "")

            return
        }
    }
    // The loading page is shown only on the path that goes to the network.
    val postcard = RouteNavigator.buildPostcard("/common/loading")
    if (!"".isNullOrEmpty()) {
        postcard.withString("loading_text", "")
    }
    postcard.navigation()



    // The status filter lists five RequestStatus names and leaves out Closed.
    provider.getRequests(
        "${RequestStatus.New.name},${RequestStatus.Open.name},${RequestStatus.Hold.name},${RequestStatus.Pending.name},${RequestStatus.Solved.name}",
        object : ZendeskCallback<List<Request>>() {

            // On a fetch failure, the guard is cleared, an error toast is shown, the loading page
            // is closed, and web opens log is_create "unknown" with success "false".
            override fun onError(errorInfo: ErrorResponse?) {
                ZendeskSupportManager.isPolling = false
                val weakContext = AppContextHolder.getContext()
                val dialog = PopupDialog.create(weakContext, weakContext.getString(R.string.zendesk_my_tickets_error_action), 1)
                runCatching {
                    dialog.toast.show()
                }
                if (Looper.myLooper() == Looper.getMainLooper() && 500L <= 0L) {
                    EventBus.post(DismissLoadingActivityEvent::class.java, DismissLoadingActivityEvent(true))
                } else {
                    LoadingPage.close(getMainHandler(), 500L)
                }
                listener?.invoke(false, false, "")
                ZendeskSupportManager.trackOpenTicketResult(
                    false,
                    "none",
                    false,
                    "get list error ${errorInfo?.reason}"
                )
                if (fromWeb  && ticketType != "within_3_days") {
                    eventPostcard.putString("is_create", "unknown")
                    eventPostcard.putString("wo_id", "")
                    eventPostcard.putString("success", "false")
                    StatisticsReporter.logFirebaseEvent("button_click", eventPostcard)
                }
            }

            override fun onSuccess(requests: List<Request>?) {
                // Request states are updated from the raw result, including a null or empty list,
                // before any matching.
                ZendeskSupportManager.updateRequestStates(requests)

                if (!requests.isNullOrEmpty()) {
                    var validTicket: Request? = null
                    // The last space-separated word of the subject is compared with the target id,
                    // so "Order help 123" matches "123". The loop does not stop at a match, so the
                    // last matching non-closed request in list order wins.
                    for (request in requests) {
                        if (request.subject?.substringAfterLast(" ") == targetId &&
                            request.status != RequestStatus.Closed
                        ) {
                            validTicket = request
                        }
                    }

                    // A match without an id is treated like no match and leads to creating a
                    // ticket.
                    if (validTicket != null && validTicket.id != null) {
                        RouteNavigator.buildPostcard("/zendesk/request")
                            .withString("requestId", validTicket.id)
                            .withString("from", from)
                            .withBoolean("open_support_list_first", openSupportList ?: true)
                            .withBoolean("need_back_to_home", needBackToHome ?: false)
                            .withString("ticket_type", ticketType)
                            .withStringArrayList("ticket_sub", newSubList)
                            .withString("ticket_target_id", targetId)
                            .withString("params_json", newParamsJson)
                            .navigation()
                        ZendeskSupportManager.isPolling = false
                        // The loading page is closed with a 500 ms delay after navigation starts.
                        LoadingPage.close(getMainHandler(), 500L)
                        val reqId = validTicket.id!!

                        // The found id is passed to cacheRequestId together with the ticket and
                        // the target id.
                        ZendeskSupportManager.cacheRequestId(validTicket, targetId, reqId)
                        if (fromWeb && ticketType != "within_3_days" ) {
                            eventPostcard.putString("is_create", "false")
                            eventPostcard.putString("wo_id", validTicket.id!!)

                            StatisticsReporter.logFirebaseEvent("button_click", eventPostcard)
                        }
                        listener?.invoke(true, false, validTicket.id ?: "")
                        ZendeskSupportManager.trackOpenTicketResult(true, validTicket.id ?: "", false, "")
                    } else {
                        // With no usable existing ticket, a new one is submitted with the derived
                        // params and sub list, and isPolling and the loading page are not reset in
                        // this function.
                        ZendeskSupportManager.submitFaqSupportTicket(
                            fromWeb,
                            targetId,
                            ticketType,
                            newSubList,
                            newParamsJson,
                            from,
                            eventPostcard,
                            openSupportList,
                            needBackToHome,
                            ticketTitle,
                            listener
                        )
                    }
                } else {
                    // A null or empty request list also leads straight to creating a new ticket.
                    ZendeskSupportManager.submitFaqSupportTicket(
                        fromWeb,
                        targetId,
                        ticketType,
                        newSubList,
                        newParamsJson,
                        from,
                        eventPostcard,
                        openSupportList,
                        needBackToHome,
                        ticketTitle,
                        listener
                    )
                }
            }
        })
}
