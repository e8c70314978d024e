/*
 * Checks the work the application does at start and how the launcher routes onward. Robolectric
 * runs the application's onCreate before any test, so the first test only reads its results:
 * StorageManager, PushUtil's icon, ShopCache's path and the FCM topics. The launch helper
 * retargets any Intent at CommonLauncherActivity, creates it, idles the main looper and returns
 * the next Intent started, so each routing test only asserts which activity class came next.
 */
package com.zaldero

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.resources3.ShopCache
import app.support.database.StorageManager
import com.fenreto.feature.common.CommonLauncherActivity
import com.fenreto.feature.login.login_wa.LoginWaActivity
import com.fenreto.feature.push.PushUtil
import com.fenreto.feature.webview.web.MainWebViewActivity
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start: ZalderoApp.onCreate, then the launcher handing on to login or the main web view. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(intent: Intent): Intent {
        // setClass replaces any component the Intent had, so an ACTION_MAIN start, an ACTION_VIEW
        // link and a bare push Intent all reach the launcher.
        Robolectric.buildActivity(CommonLauncherActivity::class.java, intent.setClass(app, CommonLauncherActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun `onCreate sets up storage, push and the album name`() {
        // Long round trip through the store that onCreate set up.
        StorageManager.getInstance().putLong("opened", 3L)
        assertEquals(3L, StorageManager.getInstance().getLong("opened"))
        // A value of another type, or none, reads as the default.
        assertEquals(false, StorageManager.getInstance().getBoolean("opened"))
        assertEquals(R.mipmap.ic_launcher, PushUtil.iconRes)
        assertEquals(app.getString(R.string.app_name), ShopCache.getCachedPath())
        // onCreate subscribed this device to the KeepTick topic.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("KeepTick"))
    }

    @Test
    fun `the launcher opens the WhatsApp login for a new user`() {
        // A fresh Robolectric run has no stored login, so a plain launcher start goes to
        // LoginWaActivity.
        val next = launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(LoginWaActivity::class.java.name, next.component?.className)
    }

    @Test
    fun `a zaldero link that needs no login opens the main web view`() {
        // With notNeedLogin=true in the query, the link skips login and opens the main web view.
        val next = launch(Intent(Intent.ACTION_VIEW, Uri.parse("zaldero://app.example/shop?notNeedLogin=true")))
        assertEquals(MainWebViewActivity::class.java.name, next.component?.className)
    }

    @Test
    fun `a push tap hands its target on with the message id`() {
        val next = launch(
            Intent().putExtra("type", "link_push").putExtra("nip.message_id", "m-7")
                .putExtra("target_url", "https://app.example/promo?notNeedLogin=true")
        )
        assertEquals(MainWebViewActivity::class.java.name, next.component?.className)
        // The test does not fix the extra's key, so it scans every extra's string form for
        // fcmMsgId=m-7, the message ID added to the target.
        assertTrue(next.extras!!.keySet().any { next.extras!!.get(it).toString().contains("fcmMsgId=m-7") })
    }
}
