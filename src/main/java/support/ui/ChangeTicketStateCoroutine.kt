/*
 * Sets a ticket's state through the reseller API and turns every outcome, thrown errors included,
 * into a TypedResult.
 */
package support.ui

import api.ResellerApi
import app.chat.TypedResult
import app.network2.ApiClient

internal suspend fun changeTicketState(ticketId: String, state: String): TypedResult<Boolean> = try {
    ApiClient.Main[ResellerApi::class].changeTicketState(ticketId, state).execute().run {
        if (isSuccessful()) {
            // True only when the HTTP body is exactly "200".
            TypedResult(body() == "200", -99999, "")
        } else {
            TypedResult(false, code(), "")
        }
    }
} catch (e: Throwable) {
    TypedResult(false, -99999, e.message ?: e.toString())
}
