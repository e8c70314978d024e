/*
 * Requests a WhatsApp login custom token and hands back a result object on every path instead of
 * throwing: each outcome is written into errorCode, eventErrorCode and eventErrorReason, and
 * cstomToken is set only on success. The HTTP call runs synchronously through execute on the
 * caller's thread, and every Throwable is caught.
 */
package app.login

import app.account.api.AccountApi
import app.network2.ApiClient
import java.io.IOException
import phoneinfo.ResultStatus

suspend fun getWhatsappLoginCustomTokenCoroutine(
    code: String?,
    deviceId: String?,
): LoginConfigProvider.GetWhatsappLoginCustomTokenResult {
    val result = LoginConfigProvider.GetWhatsappLoginCustomTokenResult()

    try {
        val callForUrl =
            ApiClient.Main[AccountApi::class].loginWithWhatsappToken(
                code ?: "",
                deviceId ?: "",
            )
        // the copy is executed, the original call is only read for its URL
        val call = callForUrl.clone()

        // debug URL
        run {
            try {
                // Any failure building the request only leaves requestUrl empty.
                val request = callForUrl.request()
                result.requestUrl = request.url.toString()
            } catch (ignore: Throwable) {
            }
        }

        val response = call.execute()
        // Example: an HTTP 503 gives NetworkError, eventErrorCode 503 and eventErrorReason "503".
        if (!response.isSuccessful) {
            result.errorCode = ResultStatus.NetworkError
            result.eventErrorCode = response.raw().code
            result.eventErrorReason = result.eventErrorCode.toString()
            return result
        }

        val expression = response.body()
        if (expression == null) {
            result.errorCode = ResultStatus.ServerDataInvalid
            result.eventErrorCode = -2
            result.eventErrorReason = "null expression"
            return result
        }

        val data = expression.data
        if (data == null) {
            result.errorCode = ResultStatus.ServerDataInvalid
            result.eventErrorCode = -2
            result.eventErrorReason = "null data"

            // The reported code replaces -2, and a non-blank msg then replaces "null data" in the
            // reason and fills errorMessage. Example: code 1001 with a blank msg leaves the reason
            // "null data".
            val code = expression.code
            result.errorCode = ResultStatus.ServerDataInvalid
            result.eventErrorCode = code
            result.eventErrorReason = "null data"

            val msg = expression.msg
            if (!msg.isNullOrBlank()) {
                result.errorCode = ResultStatus.ServerDataInvalid
                result.errorMessage = msg
                result.eventErrorReason = msg
            }
            return result
        }

        result.cstomToken = data


    } catch (e: IOException) {
        // -1 marks an exception, and the reason keeps only the exception's class name, such as
        // SocketTimeoutException.
        result.errorCode = ResultStatus.NetworkError
        result.eventErrorCode = -1
        result.eventErrorReason = e.javaClass.simpleName
        return result
    } catch (e: Throwable) {
        // Any other throwable is reported exactly like an IOException, as NetworkError with -1.
        result.errorCode = ResultStatus.NetworkError
        result.eventErrorCode = -1
        result.eventErrorReason = e.javaClass.simpleName
        return result
    }

    return result
}
