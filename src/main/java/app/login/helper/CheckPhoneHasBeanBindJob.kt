/*
 * Asks the account API whether a phone number is already bound and reports the outcome through a
 * CheckPhoneHasBeanBindResult rather than through exceptions. The request URL is captured from the
 * original call and the clone is executed. Failures at the HTTP, body or data level each set
 * errorCode and errReason before an early return. Any exception, including IOException, is reduced
 * to its simple class name.
 */
package app.login.helper

import app.account.api.AccountApi
import app.network2.ApiClient
import java.io.IOException

class CheckPhoneHasBeanBindJob (
    private val phone: String,
){

    suspend fun execute(): LoginHelper.CheckPhoneHasBeanBindResult {
        val result = LoginHelper.CheckPhoneHasBeanBindResult()
        try {
            val apiService = ApiClient.Main[AccountApi::class]
            val call = apiService.checkPhoneBound(phone)
            val cloneCall = call.clone()
            // 记录使用的地址
            try {
                result.url = call.request().url.toString()
            } catch (ignore: Throwable) {
            }
            val resp = cloneCall.execute()
            if (!resp.isSuccessful) {
                result.errorCode = resp.raw().code
                // A non-success response carries the HTTP status as the code and its text as the
                // reason.
                result.errReason = "${result.errorCode}"
                return result
            }
            val expression = resp.body()
            if (expression == null) {
                result.errReason = "null expression"
                return result
            }
            val data = expression.data
            if (data == null) {
                result.errReason = "null data"
                kotlin.run results@{
                    val xCode = expression.code
                    if (xCode != null) {
                        // The server code replaces the default -1 even when the message turns out
                        // blank.
                        result.errorCode = xCode.toInt()
                    }
                    val xMsg = expression.msg
                    if (xMsg.isNullOrBlank()) {
                        return@results
                    }
                    result.errReason = xMsg
                }
                return result
            }
            // Zero marks the only successful outcome, and the body is kept for the caller.
            result.errorCode = 0
            result.accountExistsExpression = expression
            return result

        } catch (e: IOException) {
            result.errReason = e::class.java.simpleName
            return result
        } catch (t: Throwable) {
            result.errReason = t::class.java.simpleName
            return result
        }
    }

}
