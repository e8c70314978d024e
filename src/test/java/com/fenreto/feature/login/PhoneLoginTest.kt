/*
 * Phone sign-in against the local backend. Entering a number and asking for a code sends an SMS,
 * and the test reads the code from the notification. A wrong code shows the error hint and leaves
 * the user signed out. The right code logs in, opens the main page and finishes the phone page.
 */
package com.fenreto.feature.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.login.login_phone.LoginPhoneActivity
import com.fenreto.lib.account.AccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import prefs.NotificationPrefs
import java.time.Duration
import services.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {
    /**
     * "/status" matches the phone status path by suffix. Used and bound both false mean the number
     * is free for a new login.
     */
    private val backend = LoginServer(mapOf(
        "/status" to """{"success":true,"code":0,"data":{"used":false,"bound":false}}""",
        "/api/v1/login" to """{"success":true,"code":0,"data":{}}""",
        "/api/v1/account/renew" to """{"success":true,"code":0}""",
    ))

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aWrongCodeIsRefusedAndTheRightOneLogsIn() {
        backend.start()
        val page = open<LoginPhoneActivity>(Intent(RuntimeEnvironment.getApplication(), LoginPhoneActivity::class.java)
            .putExtra("page_type", "phone_login"))
        page.findViewById<EditText>(login.R.id.phone_number_edit_text).setText("081234567890")
        page.findViewById<View>(login.R.id.phone_verification_send).performClick()
        val code = smsCode()
        // The local number 081234567890 reaches the server as 6281234567890: the leading 0 is
        // replaced by 62.
        assertTrue(backend.requests.contains("GET /api/v1/phone/6281234567890/status"))

        val codeField = page.findViewById<EditText>(login.R.id.phone_verification_edit_text)
        // Chooses a code that is sure to differ from the one sent.
        codeField.setText(if (code == "000000") "111111" else "000000")
        page.findViewById<View>(login.R.id.phone_login_confirm).performClick()
        val tip = page.findViewById<TextView>(login.R.id.phone_verification_error_hint)
        // The check runs asynchronously, so the test waits for the hint to become visible.
        idleMainUntil { tip.visibility == View.VISIBLE }
        assertEquals(page.getString(login.R.string.phone_login_wrong_verification), tip.text.toString())
        assertFalse(AccountManager.currentUser().hasLogin)

        codeField.setText(code)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        page.findViewById<View>(login.R.id.phone_login_confirm).performClick()
        nextStarted(MAIN_WEB_PAGE)
        assertTrue(backend.requests.contains("POST /api/v1/login"))
        assertTrue(NotificationPrefs.get<Boolean>(HasLoginServer::class.java))
        // The stored number carries a leading plus.
        assertEquals("+6281234567890", AccountManager.currentUser().phoneNumber)
        assertEquals("phone", AccountManager.preferences!!.getString("login_type", ""))
        assertTrue(page.isFinishing)
    }
}
