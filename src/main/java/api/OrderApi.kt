package api

import com.fenreto.feature.support.network.response.OrderDataExpression
import com.fenreto.feature.support.network.response.OrderListExpression
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The user's orders. Paths start with a slash, so they resolve from the host root.
 */
interface OrderApi {
    // one page of orders in a status (0 = all); a null page id asks for the first page
    @GET("/api/v1/orders")
    fun getOrders(
        @Query("next_page_id") nextPageId: Long?,
        @Query("status") status: Long,
    ): Call<OrderListExpression>

    // one order by its id
    @GET("/api/v1/orders/{order_id}")
    fun getOrder(@Path("order_id") orderId: String?): Call<OrderDataExpression>
}
