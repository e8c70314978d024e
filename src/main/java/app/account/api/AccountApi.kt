/*
 * Declares the Retrofit endpoints for logging in, fetching the signed-in user, WhatsApp login and
 * code verification, renewing the account, and checking whether a phone or email is already in
 * use. Each method only builds a Call; nothing is sent until the caller executes or enqueues it,
 * and the response body is converted into the named expression type. Every path starts with "/",
 * so Retrofit resolves it from the host root of the base URL rather than appending it to a path in
 * that URL.
 */
package app.account.api

import com.fenreto.feature.common.network.response_data.UserPhoneResponseExpression
import com.fenreto.feature.login.network.request_data.LoginRequest
import com.fenreto.feature.login.network.request_data.WhatsappLoginVerifyCodeRequest
import com.fenreto.feature.login.network.response_data.AccountExistsExpression
import com.fenreto.feature.login.network.response_data.CommonExpression
import com.fenreto.feature.login.network.response_data.PhoneNumStatusExpression
import com.fenreto.feature.login.network.response_data.WhatsappLoginCustomTokenResultExpression
import com.fenreto.feature.login.network.response_data.WhatsappLoginVerifyCodeResultExpression
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Path values such as phone are URL-encoded into the path segment, and query values are appended
 * as query parameters. The two POST methods that take a request object send it as the body, while
 * renewAccount sends no parameters at all. The two methods that check the phone and the email
 * share AccountExistsExpression as their result type.
 */
interface AccountApi {
    //login
    @POST("/api/v1/login")
    fun login(@Body request: LoginRequest): Call<UserPhoneResponseExpression>

    // get user info details
    @GET("/api/v1/private/info")
    fun getUserInfo(): Call<UserPhoneResponseExpression>

    // whatsapp login
    @GET("/api/v1/wa_login")
    fun loginWithWhatsappToken(
            @Query("code") code: String,
            @Query("deviceId") deviceId: String
    ): Call<WhatsappLoginCustomTokenResultExpression>

    // whatsapp verify code
    @POST("/api/v1/whatsapp/verify-code")
    fun verifyWhatsappCode(
            @Body request: WhatsappLoginVerifyCodeRequest
    ): Call<WhatsappLoginVerifyCodeResultExpression>

    // renew account
    @POST("/api/v1/account/renew")
    fun renewAccount(): Call<CommonExpression>

    //phone state check
    @GET("/api/v1/phone/{phone}/bound")
    fun checkPhoneBound(@Path("phone") phone: String): Call<AccountExistsExpression>

    //signup state check
    @GET("/api/v1/account/exists")
    fun checkAccountExists(@Query("email") email: String): Call<AccountExistsExpression>

    //account phone status
    @GET("/api/v1/phone/{phone}/status")
    fun getPhoneStatus(@Path("phone") phone: String): Call<PhoneNumStatusExpression>
}
