package com.zaldero

import android.content.Intent
import android.net.Uri
import com.fenreto.feature.common.CommonLauncherActivity
import com.fenreto.feature.login.login_wa.LoginWaActivity
import com.fenreto.feature.webview.web.MainWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The app starts: the launcher hands a new user to the WhatsApp login and a public link to the main web page. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(intent: Intent): Intent {
        val launcher = Robolectric.buildActivity(CommonLauncherActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(launcher.isFinishing)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun launcherOpensWhatsAppLoginForNewUser() {
        val started = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(LoginWaActivity::class.java.name, started.component!!.className)
        assertEquals("app_open", started.getStringExtra("entrance"))
    }

    @Test
    fun publicLinkOpensMainWebPage() {
        val link = "zaldero://shop.example/item/7?notNeedLogin=true"
        val started = launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, CommonLauncherActivity::class.java))
        assertEquals(MainWebViewActivity::class.java.name, started.component!!.className)
        assertEquals("https://shop.example/item/7?notNeedLogin=true", started.getStringExtra("web_url"))
    }
}
