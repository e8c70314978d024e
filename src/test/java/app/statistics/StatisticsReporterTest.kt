/*
 * Checks how the reporter routes events to Firebase Analytics and Adjust under the remote allow
 * and block lists. The @Before step puts a Firebase block list, an Adjust allow list and an
 * event-name-to-token map into the remote config defaults. It then clears the reporter's cached
 * lists so the next call reads them again. Each test calls the reporter and reads back what the
 * analytics and Adjust libraries recorded.
 */
package app.statistics

import android.os.Bundle
import android.util.Base64
import com.adjust.sdk.Adjust
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import faq.config.RemoteConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsReporterTest {

    @Before
    fun remoteLists() {
        // The config stand-in has no server: the values the app reads are the defaults it holds
        // (the app's own defaults stay: other tests in this JVM read them).
        val config = RemoteConfigHelper.remoteConfig
        // With these values, Firebase drops only noisy_event. Adjust passes only tok_login, so
        // share maps to tok_share and is then filtered out.
        config.setDefaultsAsync(config.all.mapValues { it.value.asString() } + mapOf(
            "event_white_black_list" to """{"firebase":{"blacklist":["noisy_event"]},"adjust":{"whitelist":["tok_login"]}}""",
            "adjust_event_map" to """{"login_success":"tok_login","share":"tok_share"}"""
        ))
        // The reporter keeps parsed lists and the map in these fields. Setting them to null makes
        // the next event parse the defaults above rather than reuse what an earlier test left.
        StatisticsReporter.firebaseWhiteList = null
        StatisticsReporter.firebaseBlackList = null
        StatisticsReporter.adjustWhiteList = null
        StatisticsReporter.adjustBlackList = null
        StatisticsReporter.adjustEventMap = null
    }

    @Test
    fun firebaseEventsPassTheListAndCarryTheSignedInUser() {
        // Builds an unsigned token naming uid user42, so that the reporter has a signed-in user
        // whose id it can attach as local_id.
        fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        FirebaseAuth.getInstance().signInWithCustomToken(part("{\"alg\":\"none\"}") + "." + part("{\"uid\":\"user42\"}") + ".")

        StatisticsReporter.logEvent("noisy_event", Bundle())
        StatisticsReporter.logFirebaseEvent("page_open", Bundle().apply { putString("title", "t".repeat(120)) })

        val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents
        assertTrue(events.none { it.name == "noisy_event" })
        val pageOpen = events.single { it.name == "page_open" }.params!!
        // A 120-character title comes back 95 characters long.
        assertEquals(95, pageOpen.getString("title")!!.length)
        assertEquals("user42", pageOpen.getString("local_id"))
    }

    @Test
    fun adjustEventsAreMappedThenFilteredByTheList() {
        // The recorded events list outlives a single test, so it is emptied before counting.
        Adjust.trackedEvents.clear()

        // The revenue is passed as the string "4.99" and read back as the double 4.99, together
        // with order1 and the currency.
        StatisticsReporter.trackEvent("login_success", Bundle().apply { putString("login_type", "wa") }, true, "4.99", "order1", "USD")
        StatisticsReporter.adjustEvent("share", null, true, null, null, null)
        // Of these three calls only login_success gets a token that the allow list passes;
        // not_mapped has no token at all. That is why single() expects exactly one tracked event.
        StatisticsReporter.trackAdjustEvent("not_mapped", null, true, null, null, null)

        val event = Adjust.trackedEvents.single()
        assertEquals("tok_login", event.eventToken)
        assertEquals("wa", event.callbackParameters["login_type"])
        assertEquals(4.99, event.getRevenue()!!, 0.0)
        assertEquals("order1", event.getOrderId())
    }
}
