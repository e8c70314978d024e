/*
 * Asks the account service for the status of a phone number and folds each outcome into one
 * LoginHelper.CheckPhoneNumStatusResult instead of throwing. The original call is only read for
 * its request URL while a clone of it is executed. HTTP failures, a missing body, a body without
 * data and exceptions each leave their own errorCode and errReason. Only a body with data sets
 * errorCode to 0 and carries the parsed expression.
 */
package app.login.helper

import app.account.api.AccountApi
import app.network2.ApiClient
import com.fenreto.feature.login.network.response_data.PhoneNumStatusExpression
import java.io.IOException

internal object CheckPhoneNumStatusCoroutine {

    suspend fun run(phoneNumber: String): LoginHelper.CheckPhoneNumStatusResult {
        val result = LoginHelper.CheckPhoneNumStatusResult()
        try {
            val call = ApiClient.Main[AccountApi::class].getPhoneStatus(phoneNumber)
            // Executing the clone leaves the original call unexecuted, so its request can still be
            // read below just to record the URL.
            val callForLog = call.clone()

            try {
                // Recording the URL is best effort: any failure here is swallowed and result.url
                // keeps whatever value the result started with.
                var request = call.request()
                if (null == request) {
                    throw NullPointerException("null cannot be cast to non-null type okhttp3.Request")
                }
                result.url = request.url.toString()
            } catch (ignored: Throwable) {
            }
            val response = callForLog.execute()
            if (!response.isSuccessful) {
                // A non-successful HTTP response records its status, e.g. 404 gives errorCode 404
                // and errReason "404".
                result.errorCode = response.raw().code
                result.errReason = result.errorCode.toString()
                return result
            }
            val phoneNumStatusExpression: PhoneNumStatusExpression? = response.body()
            if (null == phoneNumStatusExpression) {
                result.errReason = "null expression"
                return result
            }
            val data = phoneNumStatusExpression.data
            if (null == data) {
                result.errReason = "null data"
                // With no data, the server's own code is kept, and its msg replaces the generic
                // "null data" reason only when it is non-blank.
                result.errorCode = phoneNumStatusExpression.code
                val errorMessage = phoneNumStatusExpression.msg
                if (null == errorMessage || errorMessage.isBlank()) {
                    return result
                }
                result.errReason = errorMessage
                return result
            } else {
                result.errorCode = 0
                result.phoneNumStatusExpression = phoneNumStatusExpression
                return result
            }
        } catch (e: IOException) {
            // Exceptions leave errorCode untouched and use the exception's simple class name as
            // the reason, e.g. "SocketTimeoutException".
            result.errReason = e.javaClass.getSimpleName()
        } catch (e: Throwable) {
            result.errReason = e.javaClass.getSimpleName()
        }

        return result
    }
}
