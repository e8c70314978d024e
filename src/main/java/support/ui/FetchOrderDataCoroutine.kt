package support.ui

import api.OrderApi
import app.chat.TypedResult
import app.network2.ApiClient
import com.fenreto.feature.support.network.response.OrderData

internal class FetchOrderDataCoroutine(private val orderId: String) {

    suspend operator fun invoke(): TypedResult<OrderData> {
        return try {
            val service = ApiClient.MainApiClient.instance.getService(OrderApi::class)
            val response = service.fetchOrderData(orderId).g()

            val body = response.b

            // A body without data passes on its own code and msg; a failed response.b() check uses
            // response.a.t.
            if (response.b() && body != null) {
                val data = body.data
                if (data != null) {
                    TypedResult(data, 200, "")
                } else {
                    TypedResult(null, body.code, body.msg ?: "")
                }
            } else {
                TypedResult(null, response.a.t, "")
            }
        } catch (e: Throwable) {
            // Any thrown error becomes code -99999 with its message text.
            TypedResult(null, -99999, e.message ?: e.toString())
        }
    }
}
