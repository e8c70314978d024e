/*
 * Marks the Zendesk FCM token as set when the cached token equals this task's token; on a mismatch
 * nothing is written.
 */
package app.support

import com.zaldero.sharedpref.ZendeskFcmToken
import com.zaldero.sharedpref.ZendeskFcmTokenHasSet
import prefs.NotificationPrefs

internal class FcmTokenResetTask(
    private val fcmToken: String,
) : Runnable {
    override fun run() {
        val cache = NotificationPrefs.get(ZendeskFcmToken::class.java) as String?
        if (cache == fcmToken) {
            NotificationPrefs.put(ZendeskFcmTokenHasSet::class.java, true)
        }
    }
}
