/*
 * Keeps one shared repository that fetches WhatsApp login verify codes from the account API and
 * holds one fetched code in memory, with an absolute expiry on the elapsed-realtime clock.
 * fetchVerifyCode folds every outcome, including thrown errors, into a
 * GetWhatsappLoginVerifyCodeResult. cacheResult stores a usable result. The extension functions
 * preloadData and fetchWhatsappLoginVerifyCode read and write cachedData and cacheValid while
 * holding mutex.
 */
package app.login

import app.account.api.AccountApi
import android.os.SystemClock
import com.fenreto.feature.login.network.request_data.WhatsappLoginVerifyCodeRequest
import com.fenreto.feature.login.network.response_data.WhatsappLoginVerifyCodeExpression
import app.download.DeviceInfo
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import app.network2.ApiClient
import phoneinfo.ResultStatus

internal class LoginWaRepository {
    /**
     * eventErrorCode is -1 for thrown exceptions, -2 for a missing body, the body's code when data
     * is missing, or else the HTTP status.
     */
    data class GetWhatsappLoginVerifyCodeResult(
        var verifyCode: WhatsappLoginVerifyCodeExpression? = null,
        var errorCode: ResultStatus = ResultStatus.Ok,
        var errorMessage: String = "",
        var eventErrorCode: Int = 0,
        var eventErrorReason: String = "",
        var requestUrl: String = ""
    )

    /**
     * expired_time is an absolute SystemClock.elapsedRealtime() timestamp in milliseconds, not a
     * duration.
     */
    data class WhatsappLoginVerifyCodeData(
        val url: String,
        val session_id: String,
        val expired_time: Long,
        val request_url: String,
        val ab_key: String
    )

    companion object {
        /**
         * lazy's default synchronized mode creates the instance once, even under concurrent get()
         * calls.
         */
        private val lazyInstance = lazy {
            LoginWaRepository()
        }

        fun get(): LoginWaRepository = lazyInstance.value
    }

    /**
     * cacheResult writes this, and the fetch extension reads it. Both happen under mutex.
     */
    var cachedData: WhatsappLoginVerifyCodeData? = null

    // Cached data is handed out at most once.
    var cacheValid = true

    val mutex = Mutex(false)

    /**
     * Blocks on the network, so the callers run it on Dispatchers.IO.
     */
    fun fetchVerifyCode(sessionId: String): GetWhatsappLoginVerifyCodeResult {
        val result = GetWhatsappLoginVerifyCodeResult()
        try {
            val request = WhatsappLoginVerifyCodeRequest(DeviceInfo.getOrCreateUuid(), sessionId)
            val call = ApiClient.Main[AccountApi::class].verifyWhatsappCode(request)

            // The clone is executed, and the original call is used only to read its request URL.
            val internalCall = call.clone()
            // If reading the URL fails, requestUrl stays empty and the fetch continues.
            runCatching {
                result.requestUrl = call.request().url.toString()
            }

            val response = internalCall.execute()
            if (response.isSuccessful) {
                val body = response.body()
                if (body == null) {
                    result.errorCode = ResultStatus.ServerDataInvalid
                    result.eventErrorCode = -2
                    result.eventErrorReason = "null expression"
                } else if (body.data == null) {
                    result.errorCode = ResultStatus.ServerDataInvalid
                    result.eventErrorCode = -2
                    result.eventErrorReason = "null data"

                    result.errorCode = ResultStatus.ServerDataInvalid
                    result.eventErrorCode = body.code
                    result.eventErrorReason = "null data"

                    // A non-blank server message replaces the "null data" reason and also becomes
                    // the user-facing errorMessage.
                    if (!body.msg.isNullOrBlank()) {
                        result.errorCode = ResultStatus.ServerDataInvalid
                        result.errorMessage = body.msg!!
                        result.eventErrorReason = body.msg!!
                    }
                } else {
                    result.verifyCode = body.data
                }
            } else {
                // A non-2xx reply is reported by its status, e.g. 503 gives eventErrorCode 503 and
                // reason "503".
                result.errorCode = ResultStatus.NetworkError
                result.eventErrorCode = response.raw().code
                result.eventErrorReason = result.eventErrorCode.toString()
            }
        } catch (e: IOException) {
            result.errorCode = ResultStatus.NetworkError
            result.eventErrorCode = -1
            result.eventErrorReason = e.javaClass.simpleName
        } catch (e: Throwable) {
            result.errorCode = ResultStatus.NetworkError
            result.eventErrorCode = -1
            result.eventErrorReason = e.javaClass.simpleName
        }
        return result
    }

    /**
     * The cache is written only when both url and sessionId are non-blank. Otherwise any earlier
     * cachedData is kept.
     */
    fun cacheResult(result: GetWhatsappLoginVerifyCodeResult) {
        result.verifyCode?.let { verifyCode ->
            val url = verifyCode.url
            val sessionId = verifyCode.sessionId
            if (!url.isNullOrBlank() && !sessionId.isNullOrBlank()) {
                val expiredTime = verifyCode.expiredDuration.let {
                    // A missing or negative duration falls back to nine minutes (540000 ms). A
                    // duration of 300000 at elapsed time 1000000 gives expired_time 1300000.
                    if (it == null || it < 0) {
                        1000L * 60 * 9
                    } else {
                        it
                    }
                }
                cachedData = WhatsappLoginVerifyCodeData(
                    url = url,
                    session_id = sessionId,
                    expired_time = expiredTime + SystemClock.elapsedRealtime(),
                    ab_key = verifyCode.abKey ?: "none",
                    request_url = result.requestUrl
                )
            }
        }
    }
}
