/*
 * Callback for a Zendesk FCM token upload. On success on the main thread, it marks the token as
 * set only when the stored token still equals this callback's token, so a token that was replaced
 * meanwhile is not marked. Off the main thread, it posts FcmTokenResetTask with the token instead.
 * Errors are ignored.
 */
package app.support

import android.os.Looper
import app.solraren.getMainHandler
import prefs.NotificationPrefs
import com.zaldero.sharedpref.ZendeskFcmToken
import com.zaldero.sharedpref.ZendeskFcmTokenHasSet
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

class FcmTokenUploadCallback(
    private val token: String
) : ZendeskCallback<String>() {


    override fun onSuccess(response: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(FcmTokenResetTask(token))
        } else {
            val preTag = NotificationPrefs.get(ZendeskFcmToken::class.java) as String?
            if (preTag == token) {
                NotificationPrefs.put(ZendeskFcmTokenHasSet::class.java, true)
            }
        }

    }

    override fun onError(error: ErrorResponse) {
    }


}
