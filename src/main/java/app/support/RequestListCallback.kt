package app.support

import callback.CallbackError
import callback.RequestsCallback
import zendesk.support.Request

/**
 * Same update order as RequestTypeListCallback, but with no tab check and false as the second
 * updateRequests argument.
 */
class RequestListCallback : RequestsCallback() {
    override fun onSuccess(result: Any?) {
        val rq = result as List<Request>
        // 首先更新缓存
        ZendeskSupportManager.instance.updateRequestStates(rq)
        ZendeskSupportManager.instance.pruneSupportCache(rq)
        ZendeskSupportManager.instance.pruneFaqCache(rq)
        // 然后更新请求列表
        ZendeskSupportManager.instance.updateRequests(rq, false, null)
    }

    override fun onError(error: CallbackError?) {
        ZendeskSupportManager.instance.initZendesk()
    }
}
