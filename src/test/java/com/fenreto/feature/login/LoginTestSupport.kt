/*
 * Helpers shared by the login tests. LoginServer is a MockWebServer backend that the app's API
 * base points at between start and shutdown, and it records every request. The other helpers poll
 * the main looper through idleMainUntil: they wait for the next activity of a class and open it as
 * a live activity, read the SMS code from the last notification, and build unsigned custom tokens.
 * Because nextStarted consumes started intents, callers must ask for activities in the order the
 * app starts them.
 */
package com.fenreto.feature.login

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Base64
import app.network2.ApiClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import services.idleMainUntil

/** The backend on this machine (the API base setting points at it): answers by path prefix and keeps "METHOD path" of each request. */
class LoginServer(private val answers: Map<String, String>) {
    val server = MockWebServer()
    /**
     * A synchronized list, because the dispatcher adds to it on server threads while tests read
     * it.
     */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                requests.add(request.method + " " + path)
                // The first entry in map order wins, and a key may match either the start or the
                // end of the path. A path that matches no key gets a 404.
                val body = answers.entries.firstOrNull { path.startsWith(it.key) || path.endsWith(it.key) }?.value
                return if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
            }
        }
    }

    fun start() {
        // server.url starts the server if it is not already running.
        ApiClient.apiBaseUrl = server.url("/").toString()
    }

    fun shutdown() {
        // Puts back the API base from the system property set for the test run.
        ApiClient.apiBaseUrl = System.getProperty("zaldero.apiBaseUrl")
        server.shutdown()
    }
}

/** The next activity the app starts whose class is named className. */
fun nextStarted(className: String): Intent = nextStartedWhere { it.component?.className == className }

fun nextStartedWhere(match: (Intent) -> Boolean): Intent {
    val app = RuntimeEnvironment.getApplication()
    var found: Intent? = null
    idleMainUntil {
        // Pulls started intents until one matches. Intents started before the match are dropped.
        found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)
        found != null
    }
    return found!!
}

@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The code in the last SMS the phone sign-in stand-in delivered. */
fun smsCode(): String {
    val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    idleMainUntil { shadowOf(nm).allNotifications.isNotEmpty() }
    // The code is the first six characters of the last notification's text.
    return shadowOf(shadowOf(nm).allNotifications.last()).contentText.toString().take(6)
}

/** An unsigned token naming uid, as the backend hands out for the custom-token sign-in. */
fun customToken(uid: String): String {
    fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    // The header names alg none and the signature segment is empty. Each part is URL-safe base64
    // without padding or line breaks.
    return part("{\"alg\":\"none\"}") + "." + part("{\"uid\":\"$uid\"}") + "."
}

const val MAIN_WEB_PAGE = "com.fenreto.feature.webview.web.MainWebViewActivity"
