/*
 * Asks ResellerApi to switch a ticket to manual service and blocks on the call with execute(). It
 * returns a TypedResult of Boolean. A Firebase start event is logged first. Each path through the
 * method then reports exactly once through tracker.logSwitchManualEnd. A null orderId, remark or
 * contact is sent as an empty string.
 */
package support.ui

import android.os.Bundle
import api.ResellerApi
import app.chat.TypedResult
import support.ui.SupportTicketRequests as SupportModel
import app.network2.ApiClient
import app.statistics.StatisticsReporter
import kotlinx.coroutines.CoroutineScope

class SwitchToManualCoroutine(
    private val ticketId: String,
    private val sessionId: String,
    private val orderId: String?,
    private val remark: String?,
    private val contact: String?,
    private val tracker: SupportModel
) : suspend (CoroutineScope) -> TypedResult<Boolean> {

    override suspend fun invoke(scope: CoroutineScope): TypedResult<Boolean> {
        try {
            val logParams = Bundle().apply {
                putString("ticket_id", ticketId)
            }
            StatisticsReporter.logFirebaseEvent("switch_manual_start", logParams)
            val service = ApiClient.Main[ResellerApi::class]
            val response = service.switchToManual(ticketId, sessionId, orderId ?: "", remark ?: "", contact ?: "").execute()
            if (response.isSuccessful) {
                // Success needs a 2xx response whose body is exactly the text "200". Any other
                // body yields false with -99999.
                val success = response.body() == "200"
                tracker.logSwitchManualEnd(ticketId, success, response.raw().code.toString())
                return TypedResult(success, if (success) 200 else -99999, "")
            } else {
                tracker.logSwitchManualEnd(ticketId, false, response.raw().code.toString())
                // A non-2xx response returns false with the HTTP status code.
                return TypedResult(false, response.raw().code, "")
            }
        } catch (e: Throwable) {
            // For any exception, the class name is logged in place of a status code, and the
            // message, or toString when there is none, is returned.
            tracker.logSwitchManualEnd(ticketId, false, e.javaClass.name)
            return TypedResult(false, -99999, (e.message ?: e.toString()))
        }
    }
}
