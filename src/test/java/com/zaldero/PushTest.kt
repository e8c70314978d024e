/*
 * Drives the push messaging service under Robolectric and checks what it leaves behind:
 * notifications posted to the shadow NotificationManager, the launcher Intent behind a tap, and
 * token registration against a MockWebServer. Each test builds the service with
 * Robolectric.setupService, feeds it RemoteMessages or a new token, then calls settle so that work
 * finished off the main thread can post back to the main looper before anything is asserted. The
 * token test signs in to FirebaseAuth, sets HasLoginServer and points ApiClient.apiBaseUrl at the
 * mock server, and all three must happen before onNewToken is called.
 */
package com.zaldero

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.util.Base64
import app.network2.ApiClient
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.zaldero.sharedpref.FcmToken
import com.zaldero.sharedpref.FcmTokenHasSet
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import prefs.NotificationPrefs
import com.fenreto.feature.common.CommonLauncherActivity
import com.fenreto.feature.push.NipFirebaseMessageService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Push messages handed to the messaging service become notifications whose tap opens the launcher. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * A getter, so every access asks RuntimeEnvironment again rather than holding an application
     * from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-read on every access, so a settle condition sees notifications posted since its last
     * check.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Builds a RemoteMessage from a message ID and data pairs; if a key repeats, mapOf keeps its
     * last value.
     */
    private fun message(id: String, vararg data: Pair<String, String>) =
        RemoteMessage.Builder("app").setMessageId(id).setData(mapOf(*data)).build()

    /**
     * A marker default that settle compares by identity, so a caller's own lambda never matches
     * it, even one that also returns false.
     */
    private val NEVER: () -> Boolean = { false }

    /**
     * Idles the main looper until the condition holds: de-duplication runs on the support thread. Up to ~40 s:
     * each request first waits for the ID token on the app's "common" pool, which earlier tests' waits (their
     * main-thread step dropped when Robolectric reset the looper) can hold for 15 s each.
     */
    private fun settle(condition: () -> Boolean = NEVER) {
        // With NEVER the loop runs 25 times (about 0.5 s of 20 ms sleeps plus idling) and just
        // waits; with a condition it runs up to 2000 times (about 40 s) and returns once the
        // condition holds. Running out of time is not a failure: the assertion that follows
        // decides.
        repeat(if (condition === NEVER) 25 else 2000) {
            // Runs tasks that background work has posted to the main looper before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    /**
     * Order matters: each push waits for its own notification, so the final count of 2 comes only
     * from the repeat being dropped.
     */
    @Test
    fun `two pushes show two notifications, a repeat shows none, and a tap opens the launcher`() {
        val service = Robolectric.setupService(NipFirebaseMessageService::class.java)
        service.onMessageReceived(message("m1", "type" to "direct_noti", "title" to "Sale", "content" to "Today only", "unique_id" to "u1"))
        settle { notifications.size == 1 }
        service.onMessageReceived(message("m2", "type" to "link_push", "content" to "New stock", "unique_id" to "u2",
            "notification_style" to "three_line", "target_url" to "https://app.example/new"))
        settle { notifications.size == 2 }
        // Same data as m1, including unique_id u1, but under a new message ID m3.
        service.onMessageReceived(message("m3", "type" to "direct_noti", "title" to "Sale", "content" to "Today only", "unique_id" to "u1"))
        // Nothing new should appear, so there is no condition to wait on and only the short fixed
        // run is used.
        settle()
        assertEquals(2, notifications.size)

        // Picks the notification by its android.title extra and unwraps the Intent saved in its
        // PendingIntent.
        val tap = shadowOf(notifications.first { it.extras.getCharSequence("android.title")?.toString() == "Sale" }.contentIntent).savedIntent
        assertEquals(CommonLauncherActivity::class.java.name, tap.component?.className)
        assertEquals("direct_noti", tap.getStringExtra("type"))
        // The tap Intent carries the original message ID under nip.message_id.
        assertEquals("m1", tap.getStringExtra("nip.message_id"))
        assertEquals("u1", tap.getStringExtra("unique_id"))
    }

    @Test
    fun `a push for another user or of an unknown type is dropped`() {
        val service = Robolectric.setupService(NipFirebaseMessageService::class.java)
        // This push names a user_id that no sign-in in this test matches.
        service.onMessageReceived(message("m4", "type" to "direct_noti", "title" to "Hi", "user_id" to "someone-else"))
        // A type other than direct_noti or link_push.
        service.onMessageReceived(message("m5", "type" to "survey", "title" to "Hi"))
        settle()
        assertEquals(0, notifications.size)
    }

    @Test
    fun `a new token is registered with the server and then marked as set`() {
        // Encodes a string as unpadded, URL-safe Base64 without line breaks, the form a JWT
        // segment takes.
        fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // Joins an alg none header and a uid user7 payload with an empty signature into
        // header.payload. and signs in with it, so a current user exists before the token is sent.
        FirebaseAuth.getInstance().signInWithCustomToken(part("{\"alg\":\"none\"}") + "." + part("{\"uid\":\"user7\"}") + ".")
        NotificationPrefs.put(HasLoginServer::class.java, true)
        val server = MockWebServer()
        // the app's own start requests (user info ...) reach the same server: only the token call is answered
        server.dispatcher = object : Dispatcher() {
            // Every path except the token endpoint gets a 404; the token call gets a success JSON
            // body.
            override fun dispatch(request: RecordedRequest) = if (request.path != "/api/v1/fcm/token") MockResponse().setResponseCode(404)
                else MockResponse().setBody("""{"success":true,"code":0,"msg":"ok"}""")
        }
        // Must be set before onNewToken so that the registration request reaches the mock server.
        ApiClient.apiBaseUrl = server.url("/").toString()
        try {
            // The argument is never asserted; the checks compare against FirebaseMessaging's own
            // token.
            Robolectric.setupService(NipFirebaseMessageService::class.java).onNewToken("ignored")
            // Waits until FcmTokenHasSet reads true, which is the last step of registration.
            settle { NotificationPrefs.get<Boolean>(FcmTokenHasSet::class.java) }

            // Reads the Task's result directly; settle has already waited for registration.
            val token = FirebaseMessaging.getInstance().token.result
            // Takes recorded requests one at a time, each waited for up to 5 s, skipping the app's
            // other start requests. A timeout returns null, which ends the sequence, and first
            // then throws.
            val request = generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.first { it.path == "/api/v1/fcm/token" }
            // The request body is JSON whose token field must equal the current FCM token, which
            // is also the value stored in FcmToken.
            assertEquals(token, JSONObject(request.body.readUtf8()).getString("token"))
            assertEquals(token, NotificationPrefs.get<String>(FcmToken::class.java))
            assertTrue(NotificationPrefs.get<Boolean>(FcmTokenHasSet::class.java))
        } finally {
            // Inside finally, so the server stops even when an assertion fails;
            // ApiClient.apiBaseUrl is left pointing at it.
            server.shutdown()
        }
    }
}
