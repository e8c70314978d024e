package phoneinfo

import app.network2.ApiClient
import com.fenreto.feature.common.event.UserInfoOnServerSharePre
import com.fenreto.feature.common.network.response_data.UserPhoneResponseExpression
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONObject
import prefs.NotificationPrefs
import login.params.ClientInfo

/**
 * Fetches phone info once, stores it as JSON in NotificationPrefs, then hands the raw response
 * (null on any failure) to the callback.
 */
class FetchUserPhoneInfoFunction(private val callback: (UserPhoneResponseExpression?)->Unit) {

    suspend fun fetchUserPhoneInfo() {
        // Step 1: Define a flow to fetch data
        val flowFactory = flow<UserPhoneResponseExpression?> {
            // Every path emits exactly one value, so the collector below runs once and the
            // callback always fires.
            try {
                // Perform the network request
                val response = ApiClient.Main[UserPhoneInfoApi::class].getPhoneInfo().execute()

                if (response.isSuccessful) {
                    // Emit the response body if the request is successful
                    emit(response.body())
                } else {
                    // Emit null if the response is not successful
                    emit(null)
                }
            } catch (e: Exception) {
                // Emit null if the request fails
                emit(null)
            }
        }
            // Step 2: Handle any errors and complete the flow
            .catch {
                emit(null) // Emit null in case of errors
            }
            // Step 3: Run the flow on the IO dispatcher
            .flowOn(Dispatchers.IO)

        // Step 4: Collect the result from the flow
        flowFactory.collect { phoneInfo ->
            val phoneInfoChecked = phoneInfo?.data

            val phoneInfoResult = try {
                ClientInfo(
                        phoneInfoChecked?.reseller_name,
                        phoneInfoChecked?.reseller_phone_number,
                        phoneInfoChecked?.bound_reseller_phone_number,
                        phoneInfoChecked?.pic_whatsapp_id
                )
            } catch (e: Throwable) {
                null
            }


            // When phoneInfoResult is null, the !! throws and json becomes null.
            val json: JSONObject? = try {
                JSONObject().apply{
                    put("name", phoneInfoResult!!.id)
                    put("reseller_phone_number", phoneInfoResult.region)
                    put("bound_phone_number", phoneInfoResult.nickname)
                    put("pic_whatsapp_id", phoneInfoResult.phone)
                }
            } catch (e: Throwable) {
                null
            }

            // For a null json, Kotlin's nullable toString() gives the text "null", so that text is
            // stored, not an empty string.
            val jsonString = try {
                json.toString()
            } catch (e: Throwable) {
                ""
            }

            // Store the info as JSON when the request answered, then hand the response to the callback
            if (phoneInfo != null) NotificationPrefs.coPut(
                    type = UserInfoOnServerSharePre::class.java,
                    value = jsonString
            )
            // Runs after the pref write and receives the response, not the ClientInfo.
            callback.invoke(phoneInfo)
        }
    }
}
