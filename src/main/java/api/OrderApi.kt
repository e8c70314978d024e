package api

import com.fenreto.feature.support.network.response.OrderDataExpression
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The shop backend's order endpoints. */
interface OrderApi {
    @GET("order/detail")
    fun getOrder(@Query("order_id") orderId: String?): Call<OrderDataExpression>
}
