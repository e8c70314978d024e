/*
 * WhatsApp login from the launcher to the main page. With WhatsApp installed, the launcher opens
 * the login page, whose splash hides after three seconds. The page fetches the verify-code link,
 * and the WhatsApp button opens that link in WhatsApp. The reply link comes back as a VIEW intent
 * to the launcher, which passes through the login page to the wait page. The wait page exchanges
 * the code and device id for a custom token and signs in. A second test covers a user who is
 * already signed in and goes from the splash straight to the main page.
 */
package com.fenreto.feature.login

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import app.download.DeviceInfo
import com.fenreto.feature.common.CommonLauncherActivity
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.login.login_wa.LoginWaActivity
import com.fenreto.feature.login.login_wa.LoginWaitActivity
import com.fenreto.lib.account.AccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.NotificationPrefs
import java.time.Duration
import services.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class WhatsAppLoginTest {
    private val backend = LoginServer(mapOf(
        "/api/v1/whatsapp/verify-code" to """{"success":true,"code":0,"data":{"url":"https://wa.me/620000?text=login","session_id":"s-1","expired_duration":60000,"ab_key":"a"}}""",
        "/api/v1/wa_login" to """{"success":true,"code":0,"data":{"user_id":"u-1","token":"${customToken("wa-user")}"}}""",
    ))

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun theLinkWhatsAppSendsBackLogsInAndOpensTheMainPage() {
        backend.start()
        val app = RuntimeEnvironment.getApplication()
        // Registers a package named com.whatsapp, so the app finds WhatsApp installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })

        // A new user opens the app: the splash, then the login page.
        Robolectric.buildActivity(CommonLauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        val page = open<LoginWaActivity>(nextStarted(LoginWaActivity::class.java.name))
        val splash = page.findViewById<View>(login.R.id.login_splash)
        assertEquals(View.VISIBLE, splash.visibility)
        // Three seconds of looper time run the splash's delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, splash.visibility)

        // The WhatsApp button fetches the bot's link and opens it in WhatsApp.
        idleMainUntil { backend.requests.any { it.startsWith("POST /api/v1/whatsapp/verify-code") } }
        page.findViewById<View>(login.R.id.login_ll_login_wa).performClick()
        // Matched by package rather than class, because this intent is aimed at WhatsApp.
        val whatsApp = nextStartedWhere { it.`package` == "com.whatsapp" }
        assertEquals(Uri.parse("https://wa.me/620000?text=login"), whatsApp.data)

        // The bot's reply links back into the app.
        Robolectric.buildActivity(CommonLauncherActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("zaldero://app.example/app/login/native/code123?sId=s-1&ab_key=a&remind=1"))).setup()
        open<LoginWaActivity>(nextStarted(LoginWaActivity::class.java.name))
        val wait = open<LoginWaitActivity>(nextStarted(LoginWaitActivity::class.java.name))
        nextStarted(MAIN_WEB_PAGE)

        val deviceId = DeviceInfo.getOrCreateUuid()
        // The wait page sends the code and this device's id as query parameters.
        assertTrue(backend.requests.contains("GET /api/v1/wa_login?code=code123&deviceId=$deviceId"))
        assertTrue(NotificationPrefs.get<Boolean>(HasLoginServer::class.java))
        assertEquals("wa-user", AccountManager.currentUser().userId)
        assertTrue(wait.isFinishing)
    }

    @Test
    fun aLoggedInUserLeavesTheSplashForTheMainPage() {
        // Both the Firebase user and the server-login flag are set, so the launch counts as logged
        // in.
        com.google.firebase.auth.FirebaseAuth.getInstance().signInWithCustomToken(customToken("wa-user"))
        NotificationPrefs.put(HasLoginServer::class.java, true)

        Robolectric.buildActivity(CommonLauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        val page = open<LoginWaActivity>(nextStarted(LoginWaActivity::class.java.name))
        // Lets the splash delay pass before looking for the main page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        nextStarted(MAIN_WEB_PAGE)
        assertTrue(page.isFinishing)
    }
}
