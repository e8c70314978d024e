/*
 * Retrofit declarations of the reseller backend's support calls: the lookups are GETs, while the
 * ticket actions are form-encoded POSTs whose whole reply body comes back as a String.
 */
package api

import com.fenreto.feature.support.network.response.ResellersInfoForSupportExpression
import com.fenreto.feature.support.network.response.SupportManualWorkTimeConfig
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The reseller backend's support endpoints: the reseller's orders and products for support, the
 * manual service's work time, and the ticket actions the app asks it to carry out on the support
 * service (state, rating, hand-over to a person). The ticket actions answer "200" when done.
 */
interface ResellerApi {
    @GET("support/resellers_info")
    fun resellersInfoForSupport(): Call<ResellersInfoForSupportExpression>

    /**
     * Despite the method name, the reply is the manual service's work-time configuration.
     */
    @GET("support/manual_work_time")
    fun resellersInfo(): Call<SupportManualWorkTimeConfig>

    /**
     * Both values go as form fields and are non-null Strings; the String reply is the body checked
     * for "200".
     */
    @FormUrlEncoded
    @POST("support/ticket/state")
    fun changeTicketState(@Field("ticket_id") ticketId: String, @Field("state") state: String): Call<String>

    /** The rating link comes with the rating message, its placeholders filled. */
    @GET
    fun rateTicket(@Url url: String): Call<ResponseBody>

    /**
     * All five fields are non-null Strings and are always sent, so a remark or contact the user
     * left out has to be passed as an empty string.
     */
    @FormUrlEncoded
    @POST("support/ticket/switch_to_manual")
    fun switchToManual(
        @Field("ticket_id") ticketId: String,
        @Field("session_id") sessionId: String,
        @Field("order_id") orderId: String,
        @Field("remark") remark: String,
        @Field("contact") contact: String,
    ): Call<String>
}
