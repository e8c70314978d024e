/*
 * Drives the install-referrer listener with a client that answers with one fixed referrer string.
 * The test calls the setup callback with OK directly, as the Play library would once it connects.
 * It then checks four results: the referrer's utm fields are stored in prefs as JSON, an event is
 * posted on the bus to the page that asked for it, the install-event flag is set, and the raw
 * referrer is logged to Firebase Analytics.
 */
package app.support2

import android.os.Bundle
import app.download.EventBus
import app.event.CallbackJsGooglePlayInstallReferrerEvent
import app.resources3.ShopCache
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.fenreto.feature.common.sharedpref.HaveInstallEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.zaldero.ZalderoApp
import com.zaldero.sharedpref.InstallReferrer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.NotificationPrefs
import services.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class InstallReferrerListenerTest {

    /** Play's referrer service as it answers on a device: one referrer string. */
    private class PlayReferrer(private val referrer: String) : InstallReferrerClient() {
        /**
         * Marked volatile because the listener may end the connection on another thread while the
         * test polls this flag.
         */
        @Volatile var ended = false
        /**
         * After endConnection the client reports not ready.
         */
        override fun isReady() = !ended
        /**
         * Does nothing, because the test calls onInstallReferrerSetupFinished itself.
         */
        override fun startConnection(listener: InstallReferrerStateListener) = Unit
        override fun endConnection() { ended = true }
        override fun getInstallReferrer() = ReferrerDetails(Bundle().apply { putString("install_referrer", referrer) })
    }

    @Test
    fun theReferrerIsStoredReportedAndHandedToTheWaitingPage() {
        val app = RuntimeEnvironment.getApplication() as ZalderoApp
        val client = PlayReferrer("utm_source=google-play&utm_medium=organic&utm_campaign=summer")
        // The page asked for the referrer before it was known (WebJsBridge.setGooglePlayReferrerCallback).
        ShopCache.shopCacheDir = "onReferrer"
        // Collects every referrer event posted on the bus, so the test can check that exactly one
        // was posted and with which name.
        val posted = ArrayList<CallbackJsGooglePlayInstallReferrerEvent>()
        EventBus.subscribe(CallbackJsGooglePlayInstallReferrerEvent::class.java) { posted.add(it) }

        InstallReferrerListener(client, app).onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
        // The listener works asynchronously, so the test waits until it has both closed the client
        // and posted the event.
        idleMainUntil { client.ended && posted.isNotEmpty() }

        val stored = JSONObject(NotificationPrefs.get<String>(InstallReferrer::class.java))
        assertEquals("google-play", stored.getString("utm_source"))
        assertEquals("organic", stored.getString("utm_medium"))
        assertEquals("summer", stored.getString("utm_campaign"))
        // The posted event carries the value set in ShopCache.shopCacheDir above.
        assertEquals(listOf(CallbackJsGooglePlayInstallReferrerEvent("onReferrer")), posted)
        assertTrue(NotificationPrefs.get<Boolean>(HaveInstallEvent::class.java))
        val event = FirebaseAnalytics.getInstance(app).loggedEvents.single { it.name == "install_referrer_app" }
        // The untouched referrer string is logged under install_referrer_0.
        assertEquals(client.installReferrer.installReferrer, event.params!!.getString("install_referrer_0"))
    }
}
