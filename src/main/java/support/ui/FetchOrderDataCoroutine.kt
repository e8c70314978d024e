/*
 * Fetches one order by id through the OrderApi service and wraps the outcome in a TypedResult, so
 * callers get a nullable OrderData plus a status code and message instead of an exception.
 */
package support.ui

import api.OrderApi
import app.chat.TypedResult
import app.network2.ApiClient
import com.fenreto.feature.support.network.response.OrderData

internal class FetchOrderDataCoroutine(private val orderId: String) {

    suspend operator fun invoke(): TypedResult<OrderData?> {
        return try {
            val service = ApiClient.Main[OrderApi::class]
            val response = service.getOrder(orderId).execute()

            val body = response.body()

            // A body without data passes on its own code and msg; a failed response uses its HTTP
            // code.
            if (response.isSuccessful && body != null) {
                val data = body.data
                if (data != null) {
                    // A successful response that carries data is always reported as 200 with an
                    // empty message, whatever code the body itself holds.
                    TypedResult(data, 200, "")
                } else {
                    TypedResult(null, body.code, body.msg ?: "")
                }
            } else {
                TypedResult(null, response.code(), "")
            }
        } catch (e: Throwable) {
            // Any throwable, including network errors from execute, becomes -99999 with the
            // exception message.
            TypedResult(null, -99999, e.message ?: e.toString())
        }
    }
}
