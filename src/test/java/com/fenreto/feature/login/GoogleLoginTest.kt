/*
 * Follows a Google sign-in for an account that has no phone yet, against a local backend. Tapping
 * login on the second login page starts the Google activity, and the test answers it with an
 * account result. The account-exists check then leads to the phone bind page, filled with a masked
 * form of the number from the login response. After an SMS code and a tap on the confirm dialog,
 * the main web page opens. Along the way the test checks which endpoints were called and what
 * login state was stored.
 */
package com.fenreto.feature.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.login.login.LoginSecondActivity
import com.fenreto.feature.login.login_phone.LoginPhoneActivity
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.google.GoogleLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.NotificationPrefs
import services.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest {
    /**
     * Keys match the start or end of a request path. "/bound" catches
     * /api/v1/phone/<number>/bound, and its false data means the number is not yet bound.
     */
    private val backend = LoginServer(mapOf(
        "/api/v1/account/exists" to """{"success":true,"code":0,"data":true}""",
        "/api/v1/login" to """{"success":true,"code":0,"data":{"reseller_name":"Ana","reseller_phone_number":"6281234567890"}}""",
        "/bound" to """{"success":true,"code":0,"data":false}""",
        "/api/v1/account/renew" to """{"success":true,"code":0}""",
    ))

    /**
     * Restores the API base and stops the server even when the test fails.
     */
    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun googleAccountWithoutPhoneIsBoundToTheNumberThenOpensTheMainPage() {
        // Must run before any screen makes a request, so that the API base already points at this
        // server.
        backend.start()
        val app = RuntimeEnvironment.getApplication()
        val second = Robolectric.buildActivity(LoginSecondActivity::class.java,
            Intent(app, LoginSecondActivity::class.java)).setup().get()
        second.findViewById<View>(login.R.id.login_tv_login).performClick()

        // Google answers the sign-in with the account.
        val google = open<GoogleLoginActivity>(nextStarted(GoogleLoginActivity::class.java.name))
        val signIn = shadowOf(google).nextStartedActivityForResult.intent
        // The result echoes the serverClientId the sign-in request carried, next to the account id
        // and email.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("id", "g-1")
            .putExtra("email", "ana@example.com").putExtra("serverClientId", signIn.getStringExtra("serverClientId")))

        // No phone on the account yet: the bind page, with the number the server knows.
        val bindIntent = nextStarted(LoginPhoneActivity::class.java.name)
        // The page_type extra puts the phone page into bind mode.
        assertEquals("phone_login_bind", bindIntent.getStringExtra("page_type"))
        // The '@' of the email is percent-encoded as %40 in the query.
        assertTrue(backend.requests.contains("GET /api/v1/account/exists?email=ana%40example.com"))
        val bind = open<LoginPhoneActivity>(bindIntent)
        // The reseller_phone_number from the login response is shown masked on the bind page.
        assertEquals("8*******7890", bind.findViewById<EditText>(login.R.id.phone_number_edit_text).text.toString())

        bind.findViewById<View>(login.R.id.phone_verification_send).performClick()
        bind.findViewById<EditText>(login.R.id.phone_verification_edit_text).setText(smsCode())
        bind.findViewById<View>(login.R.id.phone_login_confirm).performClick()
        // The confirm dialog appears only after the code check, so the test waits until it has an
        // action_text view before tapping it.
        idleMainUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(login.R.id.action_text) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(login.R.id.action_text).performClick()

        nextStarted(MAIN_WEB_PAGE)
        assertTrue(backend.requests.contains("GET /api/v1/phone/6281234567890/bound"))
        assertTrue(backend.requests.contains("POST /api/v1/account/renew"))
        assertTrue(NotificationPrefs.get<Boolean>(HasLoginServer::class.java))
        // The stored number carries a leading plus.
        assertEquals("+6281234567890", AccountManager.currentUser().phoneNumber)
        assertEquals("google", AccountManager.preferences!!.getString("login_type", ""))
    }
}
