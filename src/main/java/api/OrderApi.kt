/*
 * Retrofit declarations of the order endpoints: each method returns a Call that the caller
 * enqueues or executes, and the reply body is parsed into the given expression type.
 */
package api

import com.fenreto.feature.support.network.response.OrderDataExpression
import com.fenreto.feature.support.network.response.OrderListExpression
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The shop backend's order endpoints. */
interface OrderApi {
    /**
     * A null orderId leaves order_id out of the query string, since Retrofit skips null query
     * values.
     */
    @GET("order/detail")
    fun getOrder(@Query("order_id") orderId: String?): Call<OrderDataExpression>

    // one page of the user's orders in a status (0 = all); a null page id asks for the first page
    @GET("order/list")
    fun getOrders(
        @Query("next_page_id") nextPageId: Long?,
        @Query("status") status: Long,
    ): Call<OrderListExpression>
}
