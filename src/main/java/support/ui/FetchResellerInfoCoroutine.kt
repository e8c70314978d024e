/*
 * Loads the reseller support info through the ResellerApi service and turns every outcome into a
 * TypedResult, so callers never see an exception.
 */
package support.ui

import api.ResellerApi
import app.chat.TypedResult
import app.network2.ApiClient
import com.fenreto.feature.support.network.response.ResellersInfoForSupportDataExpression

internal class FetchResellerInfoCoroutine {

    suspend operator fun invoke(): TypedResult<ResellersInfoForSupportDataExpression?> {
        return try {
            val service = ApiClient.Main[ResellerApi::class]
            val response = service.resellersInfoForSupport().execute()

            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    val data = body.data
                    // A successful response whose data is null is reported as -99999, the same
                    // code used for a missing body and for a caught throwable.
                    TypedResult(data, if (data != null) 200 else -99999, "")
                } else {
                    TypedResult(null, -99999, "")
                }
            } else {
                TypedResult(null, response.code(), "")
            }
        } catch (e: Throwable) {
            TypedResult(null, -99999, e.message ?: e.toString())
        }
    }
}
