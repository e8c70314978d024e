/*
 * Declares a Retrofit service with one call that posts a push-token registration request.
 */
package app.push

import com.fenreto.feature.push.network.request_data.PushRegisterFcmTokenRequest
import com.fenreto.feature.push.network.response_data.PushRegisterFcmTokenServiceExpression
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PushTokenApi {
    /**
     * The leading slash resolves the path from the base URL's host root. The Call does nothing
     * until executed or enqueued.
     */
    @POST("/api/v1/fcm/token")
    fun registerFcmToken(
        @Body request: PushRegisterFcmTokenRequest
    ): Call<PushRegisterFcmTokenServiceExpression>

}
