/*
 * Applies a request list fetched for one tab. It makes the same cache updates as
 * RequestListCallback but passes true to updateRequests.
 */
package app.support

import app.support.requests.RequestListHelper
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.support.Request

internal class RequestTypeListCallback(
    private val requestType: String,
) : ZendeskCallback<List<Request>>() {
    override fun onSuccess(result: List<Request>?) {
        val rq = result as List<Request>
        // A response for a tab that is no longer active is dropped, so a late reply cannot
        // overwrite the list of the tab now shown.
        val isSameTab = RequestListHelper.activeKey == requestType
        if (isSameTab) {
            // 首先更新缓存
            ZendeskSupportManager.instance.updateRequestStates(rq)
            ZendeskSupportManager.instance.pruneSupportCache(rq)
            ZendeskSupportManager.instance.pruneFaqCache(rq)
            // 然后更新请求列表
            ZendeskSupportManager.instance.updateRequests(rq, true, null)
        }
    }

    override fun onError(error: ErrorResponse?) {
        ZendeskSupportManager.instance.initZendesk()
    }
}
