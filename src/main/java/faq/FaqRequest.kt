/*
 * Per-session FAQ state: flow type, params JSON, the shared resolver, a random session id and a
 * loading flag.
 */
package faq

import java.util.UUID

class FaqRequest(
    val faqType: String,
    val paramsJsonString: String
) {
    val manager = FaqFlowResolver.instance
    var sessionId: String = UUID.randomUUID().toString()
    var loading = false
}
