/*
 * Applies a fetched Zendesk request list: it updates request states, prunes the support and FAQ
 * caches against the list, then updates the request list with the flag false.
 */
package app.support

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.support.Request

class RequestListCallback : ZendeskCallback<List<Request>>() {
    override fun onSuccess(result: List<Request>?) {
        val rq = result as List<Request>
        // 首先更新缓存
        ZendeskSupportManager.instance.updateRequestStates(rq)
        ZendeskSupportManager.instance.pruneSupportCache(rq)
        ZendeskSupportManager.instance.pruneFaqCache(rq)
        // 然后更新请求列表
        ZendeskSupportManager.instance.updateRequests(rq, false, null)
    }

    /**
     * A failed fetch only reinitializes Zendesk and leaves cached state unchanged.
     */
    override fun onError(error: ErrorResponse?) {
        ZendeskSupportManager.instance.initZendesk()
    }
}
