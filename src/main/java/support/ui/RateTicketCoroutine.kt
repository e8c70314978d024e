package support.ui

import api.ResellerApi
import app.chat.TypedResult
import app.network2.ApiClient

/**
 * Sends the rating request for a ticket to the reseller backend.
 *
 * Returns [TypedResult]: code 200 on success, the HTTP status code on
 * failure, and -99999 with the error text when the request throws.
 */
internal class RateTicketCoroutine(
    private val ticketId: String
) {
    suspend operator fun invoke(): TypedResult<Boolean> {
        return try {
            val response = ApiClient.Main[ResellerApi::class]
                .rateTicket(ticketId)
                .execute()
            when {
                // Every successful response is reported as 200, whatever the actual status.
                response.isSuccessful ->
                    TypedResult(true, 200, "")
                else ->
                    TypedResult(false, response.code(), "")
            }
        } catch (error: Throwable) {
            // -99999 marks a thrown error rather than an HTTP status; toString() is used when the
            // message is null.
            TypedResult(false, -99999, error.message ?: error.toString())
        }
    }
}
