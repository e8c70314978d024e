/*
 * For each login type, the test signs in, records that type, sets the server-login flag, and then
 * posts a logout event. It checks that the login page opens with entrance logout, that the user is
 * no longer signed in and that the flag is cleared. All three types run in one loop, so each round
 * also starts from the state the previous logout left.
 */
package com.fenreto.feature.login

import app.download.EventBus
import app.event.StartLogoutEvent
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.login.login_wa.LoginWaActivity
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.LoginEvent
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.NotificationPrefs

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    /** Each way in records its login type; logout finds the provider that signs that type out. */
    @Test
    fun logoutEndsEveryKindOfLoginOnTheLoginPage() {
        for (loginType in listOf("firebase_custom_token", "google", "phone")) {
            FirebaseAuth.getInstance().signInWithCustomToken(customToken("user-$loginType"))
            // The dispatched type is what the logout path uses to choose the provider that signs
            // out.
            LoginEvent.LOGIN_EVENT.dispatchLogin(loginType)
            NotificationPrefs.put(HasLoginServer::class.java, true)

            EventBus.post(StartLogoutEvent::class.java, StartLogoutEvent(""))

            val loginPage = nextStarted(LoginWaActivity::class.java.name)
            // The login type is the assertion message, so a failure names the type that broke.
            assertEquals(loginType, "logout", loginPage.getStringExtra("entrance"))
            assertFalse(loginType, AccountManager.currentUser().hasLogin)
            assertFalse(loginType, NotificationPrefs.get<Boolean>(HasLoginServer::class.java))
        }
    }
}
