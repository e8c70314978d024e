/*
 * Receives the Firebase instance id and stores the A/B group. A null or empty id leaves the stored
 * value unchanged.
 */
package callbacks

import com.fenreto.feature.common.sharedpref.WhatsappLoginABTestTagSharePref
import com.google.android.gms.tasks.OnSuccessListener
import prefs.NotificationPrefs

/**
 * Puts this install into group 1 or 2 of the WhatsApp-login A/B test, by the parity of its Firebase
 * app instance id, and stores the group as WhatsappLoginABTestTagSharePref (0 = not yet assigned).
 */
object AppInstanceIdListener : OnSuccessListener<String> {
    override fun onSuccess(instanceId: String?) {
        if (!instanceId.isNullOrEmpty()) {
            // and 1 keeps the low bit even for a negative hash: -3 gives 1, so group 2. The same
            // id always gets the same group.
            NotificationPrefs.put(WhatsappLoginABTestTagSharePref::class.java, (instanceId.hashCode() and 1) + 1)
        }
    }
}
