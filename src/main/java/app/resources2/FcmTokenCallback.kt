package app.resources2

import com.zaldero.sharedpref.FcmToken
import com.zaldero.sharedpref.FcmTokenHasSet
import com.fenreto.feature.push.network.response_data.PushRegisterFcmTokenServiceExpression
import hk.b_2
import hk.d_2
import hk.y_2
import kotlinx.coroutines.launch
import prefs.NotificationPrefs

/**
 * Marks the token as registered, but only on a successful response.
 */
class FcmTokenCallback(val token: String) : d_2<PushRegisterFcmTokenServiceExpression> {
    override fun b(call: b_2<PushRegisterFcmTokenServiceExpression>, response: y_2<PushRegisterFcmTokenServiceExpression>) {
        val body = response.b
        // success may be null; only an explicit true counts.
        if (body != null && body.success == true) {
            sh.f_2.b().launch {
                // mark the token as registered only if it is still the stored one
                if(NotificationPrefs.get(FcmToken::class.java) == token) {
                    NotificationPrefs.put(FcmTokenHasSet::class.java, true)
                }
            }
        }
    }

    /**
     * Failures are ignored, so FcmTokenHasSet stays false and SaveFcmTokenTask registers the token
     * again on its next run.
     */
    override fun a(call: b_2<PushRegisterFcmTokenServiceExpression>, t: Throwable) {}
}
