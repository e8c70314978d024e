/*
 * Fetches the user's info from the account service, stores a JSON copy of its reseller and
 * WhatsApp fields in NotificationPrefs under UserInfoOnServerSharePre, then hands the response to
 * the caller. The flow emits the body on success and null for an unsuccessful response or a
 * failure. flowOn moves the blocking request onto the IO dispatcher. Building the JSON, saving it
 * and calling onResult all happen in the collector, in the context of the coroutine that called
 * run.
 */
package app.login.helper

import app.account.api.AccountApi
import app.network2.ApiClient
import com.fenreto.feature.common.event.UserInfoOnServerSharePre
import com.fenreto.feature.common.network.response_data.UserPhoneInfoExpression
import com.fenreto.feature.common.network.response_data.UserPhoneResponseExpression
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import login.params.ClientInfo
import prefs.NotificationPrefs
import org.json.JSONObject

internal object FetchUserPhoneInfoCoroutine {

    suspend fun run(onResult: (UserPhoneResponseExpression?) -> Unit) {
        // The request is executed synchronously inside the flow, which flowOn(Dispatchers.IO)
        // keeps off the caller's thread.
        flow<UserPhoneResponseExpression?> {
            try {
                val response =
                    ApiClient.Main[AccountApi::class].getUserInfo().execute()
                if (response.isSuccessful) {
                    emit(response.body())
                } else {
                    emit(null)
                }
            } catch (e: Exception) {
                emit(null)
            }
        }.catch {
            emit(null)
        }.flowOn(Dispatchers.IO)
            .collect { expression: UserPhoneResponseExpression? ->
                val clientInfoData: UserPhoneInfoExpression? = expression?.data
                // If the constructor throws, clientInfo stays null, the first !! below fails
                // inside the inner catch, and the string "null" is what gets saved.
                var clientInfo: ClientInfo? = null
                try {
                    // The JSON below reads these four values back through id, region, nickname and
                    // phone under the keys name, reseller_phone_number, bound_phone_number and
                    // pic_whatsapp_id.
                    clientInfo = ClientInfo(
                        clientInfoData?.reseller_name,
                        clientInfoData?.reseller_phone_number,
                        clientInfoData?.bound_reseller_phone_number,
                        clientInfoData?.pic_whatsapp_id
                    )
                } catch (ignore: Throwable) {
                }

                // This save is skipped for a null expression. If data is missing, ClientInfo gets all-null fields,
                // and org.json's put with a null value removes the key, so "{}" is stored.
                if (expression != null) NotificationPrefs
                    .save(
                        UserInfoOnServerSharePre::class.java,
                        try {
                            var configObject: JSONObject? = null
                            try {
                                val jsonObject = JSONObject()

                                jsonObject.put(
                                    "name",
                                    clientInfo!!.id
                                )

                                jsonObject.put(
                                    "reseller_phone_number",
                                    clientInfo!!.region
                                )
                                jsonObject.put(
                                    "bound_phone_number",
                                    clientInfo!!.nickname
                                )
                                jsonObject.put(
                                    "pic_whatsapp_id",
                                    clientInfo!!.phone
                                )
                                configObject = jsonObject

                            } catch (ignore: Throwable) {
                            }
                            // Calling toString on a nullable reference yields "null" rather than
                            // throwing when configObject was never assigned.
                            configObject.toString()
                        } catch (e: Throwable) {
                            ""
                        }
                    )
                // onResult receives the raw expression, including null, and runs only after any
                // save above.
                onResult(
                    expression
                )
            }
    }
}
