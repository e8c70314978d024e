package app.login

import app.account.api.AccountApi
import app.network2.ApiClient
import java.io.IOException
import phoneinfo.ResultStatus

/**
 * Request and parse failures never escape; every failure returns a result whose errorCode is not
 * Ok and whose cstomToken stays null.
 */
suspend fun getWhatsappLoginCustomTokenCoroutine(
    userId: String?,
    token: String?,
): LoginConfigProvider.GetWhatsappLoginCustomTokenResult {
    val result = LoginConfigProvider.GetWhatsappLoginCustomTokenResult()

    try {
        val callForUrl =
            ApiClient.MainApiClient.instance.getService(AccountApi::class).loginWithWhatsappToken(
                token,
                userId,
            )
        // the copy is executed, the original call is only read for its URL
        val call = callForUrl.f0_4()

        // debug URL
        run {
            // A failure while reading the URL is ignored, so it cannot affect the request.
            try {
                val request = callForUrl.h()
                result.requestUrl = request.b.j
            } catch (ignore: Throwable) {
            }
        }

        val response = call.g()
        // A failed response uses its code as text for the reason, for example 404 gives "404".
        if (!response.b()) {
            result.errorCode = ResultStatus.NetworkError
            result.eventErrorCode = response.a.t
            result.eventErrorReason = result.eventErrorCode.toString()
            return result
        }

        val expression = response.b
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

            // The final eventErrorCode is the server's code, not -2; a non-blank msg also replaces
            // the reason.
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
        result.errorCode = ResultStatus.NetworkError
        result.eventErrorCode = -1
        result.eventErrorReason = e.javaClass.simpleName
        return result
    } catch (e: Throwable) {
        result.errorCode = ResultStatus.NetworkError
        result.eventErrorCode = -1
        result.eventErrorReason = e.javaClass.simpleName
        return result
    }

    return result
}
