/*
 * Saves a new FCM token and asks the server to register it until FcmTokenCallback marks it as
 * registered.
 */
package app.resources2

import com.zaldero.sharedpref.FcmToken
import com.zaldero.sharedpref.FcmTokenHasSet
import com.fenreto.feature.push.PushUtil
import prefs.NotificationPrefs
import app.support.ZendeskSupportManager

class SaveFcmTokenTask(val token: String?) : Runnable {
    override fun run() {
        // A null or blank token does nothing, not even the support registration.
        if (token.isNullOrBlank()) {
            return
        }
        ZendeskSupportManager.registerFcmToken(token)

        val oldToken = NotificationPrefs.get<String>(FcmToken::class.java)
        // A changed token first resets the registered flag and then stores the token, so the check
        // below sends it to the server.
        if (token != oldToken) {
            NotificationPrefs.put(FcmTokenHasSet::class.java, false)
            NotificationPrefs.put(FcmToken::class.java, token)
        }

        val hasSet = NotificationPrefs.get<Boolean>(FcmTokenHasSet::class.java)
        // If the same token is already registered, no network call is made.
        if (!hasSet) {
            PushUtil.registerFcmToken(token)
        }
    }
}
