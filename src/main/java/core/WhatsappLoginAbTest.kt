/*
 * Reads the stored test group and reports it to Firebase Analytics.
 */
package core

import appcontext.AppContextHolder
import com.fenreto.feature.common.sharedpref.WhatsappLoginABTestTagSharePref
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.NotificationPrefs

/** The WhatsApp-login A/B test: its group, once assigned, is reported as an analytics user property. */
object WhatsappLoginAbTest {
    @JvmStatic
    fun setup() {
        val tag = NotificationPrefs.get<Number>(WhatsappLoginABTestTagSharePref::class.java).toInt()
        // Zero means no group yet, so nothing is sent. For example, tag 2 sets
        // whatsapp_login_ab_test to "2".
        if (tag != 0) {
            FirebaseAnalytics.getInstance(AppContextHolder.instance()).setUserProperty("whatsapp_login_ab_test", tag.toString())
        }
    }
}
