/*
 * Handles the server's reply to an FCM token registration and, when the body reports success,
 * records in NotificationPrefs that the token is registered. The flag is set only if the stored
 * token still equals the token this callback was built with, and that check runs in a coroutine on
 * MainScope. A failed call changes nothing, so the flag stays false.
 */
package app.resources2

import com.zaldero.sharedpref.FcmToken
import com.zaldero.sharedpref.FcmTokenHasSet
import com.fenreto.feature.push.network.response_data.PushRegisterFcmTokenServiceExpression
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import prefs.NotificationPrefs

class FcmTokenCallback(val token: String) : Callback<PushRegisterFcmTokenServiceExpression> {
    override fun onResponse(call: Call<PushRegisterFcmTokenServiceExpression>, response: Response<PushRegisterFcmTokenServiceExpression>) {
        val body = response.body()
        // A null body, or a success value that is null or false, counts as not registered.
        if (body != null && body.success == true) {
            MainScope().launch {
                // mark the token as registered only if it is still the stored one
                if(NotificationPrefs.get<String>(FcmToken::class.java) == token) {
                    NotificationPrefs.put(FcmTokenHasSet::class.java, true)
                }
            }
        }
    }

    /**
     * Failures leave FcmTokenHasSet as it was, so SaveFcmTokenTask registers the token again on
     * its next run.
     */
    override fun onFailure(call: Call<PushRegisterFcmTokenServiceExpression>, t: Throwable) {}
}
