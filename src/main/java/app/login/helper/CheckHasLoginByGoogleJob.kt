/*
 * Asks the account API whether an account exists for a login ID and packs the outcome into a
 * CheckHasLoginByGoogleResult instead of throwing. The call is built and cloned, its URL is
 * recorded, then the clone is executed synchronously. Each failure path fills errorCode and
 * errReason and returns early. Only a non-null body with non-null data yields errorCode 0 with the
 * expression stored.
 */
package app.login.helper

import app.account.api.AccountApi
import app.network2.ApiClient
import java.io.IOException

class CheckHasLoginByGoogleJob (
    private val loginId: String,
) {
    suspend fun execute(): LoginHelper.CheckHasLoginByGoogleResult {
        val result = LoginHelper.CheckHasLoginByGoogleResult()
        try {
            val apiService = ApiClient.Main[AccountApi::class]
            val call = apiService.checkAccountExists(loginId)
            // The clone is what runs; the original is only read for its request URL.
            val cloneCall = call.clone()
            // 记录使用的地址
            try {
                result.url = call.request().url.toString()
            } catch (ignore: Throwable) {
            }
            val resp = cloneCall.execute()
            if (!resp.isSuccessful) {
                // The HTTP status becomes both code and reason, e.g. 404 gives errorCode 404 and
                // errReason "404".
                result.errorCode = resp.raw().code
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
                // The labelled block lets a blank server message keep the "null data" reason while
                // the server code is still copied.
                kotlin.run results@{
                    val xCode = expression.code
                    if (xCode != null) {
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
