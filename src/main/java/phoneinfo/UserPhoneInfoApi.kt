/*
 * Retrofit interface with one GET call, parsed into UserPhoneResponseExpression.
 */
package phoneinfo

import com.fenreto.feature.common.network.response_data.UserPhoneResponseExpression
import retrofit2.Call
import retrofit2.http.GET

interface UserPhoneInfoApi {
    @GET("/api/v1/private/info")
    fun getPhoneInfo(): Call<UserPhoneResponseExpression>

}
